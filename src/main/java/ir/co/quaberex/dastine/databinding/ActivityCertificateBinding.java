/*
 * Binds the activity_certificate layout, rooted in a DrawerLayout, to typed final view fields.
 * Both inflate overloads build the view tree and hand its root to bind. bind finds each required
 * child by id in a fixed order and wraps the side-menu include in a LayoutSideMenuBinding. It
 * calls the private constructor only when every lookup succeeds; the first absent child instead
 * raises a NullPointerException naming its id.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import ir.co.quaberex.dastine.R;

public final class ActivityCertificateBinding {
  /**
   * Same object as drawerLayout, since bind takes the drawer from the root by cast rather than by
   * lookup.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton certFab;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout fullFrame;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  /**
   * Holds a LayoutSideMenuBinding over the included side-menu view, not the view itself.
   */
  @NonNull
  public final LayoutSideMenuBinding layoutSideMenu;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RecyclerView recycleView;

  private ActivityCertificateBinding(@NonNull DrawerLayout rootView,
      @NonNull ExtendedFloatingActionButton certFab, @NonNull DrawerLayout drawerLayout,
      @NonNull RelativeLayout fullFrame, @NonNull AppCompatImageView ivPlayHint,
      @NonNull LayoutSideMenuBinding layoutSideMenu, @NonNull NavigationView navigationView,
      @NonNull RecyclerView recycleView) {
    this.rootView = rootView;
    this.certFab = certFab;
    this.drawerLayout = drawerLayout;
    this.fullFrame = fullFrame;
    this.ivPlayHint = ivPlayHint;
    this.layoutSideMenu = layoutSideMenu;
    this.navigationView = navigationView;
    this.recycleView = recycleView;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public DrawerLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityCertificateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCertificateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root, which bind needs, while a
    // non-null parent still supplies its layout params; attachToParent true then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCertificateBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      id = R.id.certFab;
      ExtendedFloatingActionButton certFab = rootView.findViewById(id);
      if (certFab == null) {
        break missingId;
      }

      // The root itself is the drawer, so a root of another class fails here with
      // ClassCastException, not the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.full_frame;
      RelativeLayout fullFrame = rootView.findViewById(id);
      if (fullFrame == null) {
        break missingId;
      }

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.layout_side_menu;
      View layoutSideMenu = rootView.findViewById(id);
      if (layoutSideMenu == null) {
        break missingId;
      }
      LayoutSideMenuBinding binding_layoutSideMenu = LayoutSideMenuBinding.bind(layoutSideMenu);

      id = R.id.navigationView;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.recycleView;
      RecyclerView recycleView = rootView.findViewById(id);
      if (recycleView == null) {
        break missingId;
      }

      return new ActivityCertificateBinding((DrawerLayout) rootView, certFab, drawerLayout,
          fullFrame, ivPlayHint, binding_layoutSideMenu, navigationView, recycleView);
    }
    // id holds the last id tried, so the message names the first absent view in the order above;
    // e.g. with certFab present but no full_frame, it names full_frame in the package:type/entry
    // form of Resources.getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
