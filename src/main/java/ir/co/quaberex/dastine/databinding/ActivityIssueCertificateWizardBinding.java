/*
 * Wraps the activity_issue_certificate_wizard layout, whose root is a DrawerLayout containing a
 * content area, a FrameLayout placeholder, an image view, a NavigationView and an included side
 * menu. bind looks up each child by id in order, wraps the side menu in a LayoutSideMenuBinding,
 * and builds the binding. inflate only creates the tree and delegates to bind.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ir.co.quaberex.dastine.R;

public final class ActivityIssueCertificateWizardBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final RelativeLayout content;

  /**
   * Same object as rootView, exposed publicly under its own name.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout issueCertPlaceholder;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final LayoutSideMenuBinding layoutSideMenu;

  @NonNull
  public final NavigationView navigationView;

  private ActivityIssueCertificateWizardBinding(@NonNull DrawerLayout rootView,
      @NonNull RelativeLayout content, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout issueCertPlaceholder, @NonNull AppCompatImageView ivPlayHint,
      @NonNull LayoutSideMenuBinding layoutSideMenu, @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.content = content;
    this.drawerLayout = drawerLayout;
    this.issueCertPlaceholder = issueCertPlaceholder;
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
  public static ActivityIssueCertificateWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for layout parameters at inflation; the root is added to it only when
   * attachToParent is true, and a null parent in that case throws at addView.
   */
  @NonNull
  public static ActivityIssueCertificateWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_issue_certificate_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must itself be a DrawerLayout, since it is cast without any lookup. Otherwise a
   * ClassCastException is thrown after content has been checked but before issueCertPlaceholder
   * is.
   */
  @NonNull
  public static ActivityIssueCertificateWizardBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.content;
      RelativeLayout content = (RelativeLayout) rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      // No findViewById here, and id is left unchanged, because the drawer is the root itself.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.issueCertPlaceholder;
      FrameLayout issueCertPlaceholder = (FrameLayout) rootView.findViewById(id);
      if (issueCertPlaceholder == null) {
        break missingId;
      }

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = (AppCompatImageView) rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.layout_side_menu;
      View layoutSideMenu = rootView.findViewById(id);
      if (layoutSideMenu == null) {
        break missingId;
      }
      // The side menu subtree is handed to LayoutSideMenuBinding.bind, whose exceptions propagate
      // out of this method.
      LayoutSideMenuBinding binding_layoutSideMenu = LayoutSideMenuBinding.bind(layoutSideMenu);

      id = R.id.navigationView;
      NavigationView navigationView = (NavigationView) rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      return new ActivityIssueCertificateWizardBinding((DrawerLayout) rootView, content,
          drawerLayout, issueCertPlaceholder, ivPlayHint, binding_layoutSideMenu, navigationView);
    }
    // id holds whichever lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
