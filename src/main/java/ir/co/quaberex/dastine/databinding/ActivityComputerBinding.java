/*
 * Binds the activity_computer layout, rooted in a DrawerLayout, to typed final fields for its
 * cable and wifi buttons, hint image, side menu and navigation view. inflate passes the new tree
 * to bind, which finds each child by id in order, reuses the root as the drawer and wraps the
 * side-menu include with LayoutSideMenuBinding.bind. Only then does it call the private
 * constructor; a missing child makes it throw a NullPointerException naming that id.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ir.co.quaberex.dastine.R;

public final class ActivityComputerBinding {
  /**
   * Same object as drawerLayout; getRoot returns it as View and getRoot_2 as DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppCompatButton btnCable;

  @NonNull
  public final AppCompatButton btnWifi;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  /**
   * Holds the side menu's own binding, not the included view.
   */
  @NonNull
  public final LayoutSideMenuBinding layoutSideMenu;

  @NonNull
  public final NavigationView navigationView;

  private ActivityComputerBinding(@NonNull DrawerLayout rootView,
      @NonNull AppCompatButton btnCable, @NonNull AppCompatButton btnWifi,
      @NonNull DrawerLayout drawerLayout, @NonNull AppCompatImageView ivPlayHint,
      @NonNull LayoutSideMenuBinding layoutSideMenu, @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.btnCable = btnCable;
    this.btnWifi = btnWifi;
    this.drawerLayout = drawerLayout;
    this.ivPlayHint = ivPlayHint;
    this.layoutSideMenu = layoutSideMenu;
    this.navigationView = navigationView;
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
  public static ActivityComputerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComputerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false inflate returns the layout root itself, which bind needs; a non-null
    // parent still sets its layout params, and attaching is done below instead.
    View root = inflater.inflate(R.layout.activity_computer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComputerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      id = R.id.btnCable;
      AppCompatButton btnCable = rootView.findViewById(id);
      if (btnCable == null) {
        break missingId;
      }

      id = R.id.btnWifi;
      AppCompatButton btnWifi = rootView.findViewById(id);
      if (btnWifi == null) {
        break missingId;
      }

      // No id is searched: the root is the drawer, and a root of another class throws
      // ClassCastException here rather than the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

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

      return new ActivityComputerBinding((DrawerLayout) rootView, btnCable, btnWifi, drawerLayout,
          ivPlayHint, binding_layoutSideMenu, navigationView);
    }
    // id is the last id tried, so e.g. a layout with btnCable but no btnWifi reports btnWifi and
    // skips every later lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
