/*
 * Wraps the activity_mkeyone layout, a DrawerLayout root carrying seven buttons, a footer, an
 * included header and an included side menu. It also carries a version label, four
 * LinearLayoutCompat containers, a NavigationView and an image view. inflate builds the tree and
 * delegates to bind, which resolves the children in a fixed order, wraps the two included layouts
 * in HeaderBinding and LayoutSideMenuBinding, and passes everything to the private constructor.
 * The drawer is the root itself, so drawerLayout and the view returned by getRoot are one object.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ir.co.quaberex.dastine.R;

/**
 * Every field is final and set once in the constructor, so an instance cannot be pointed at
 * another tree; bind a new root to get a new instance.
 */
public final class ActivityMkeyoneBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppCompatButton btnCerts;

  @NonNull
  public final AppCompatButton btnComputerConnection;

  @NonNull
  public final AppCompatButton btnIdin;

  @NonNull
  public final AppCompatButton btnPDFSign;

  @NonNull
  public final AppCompatButton btnQRConnection;

  @NonNull
  public final AppCompatButton btnSafte;

  @NonNull
  public final AppCompatButton btnSignQueue;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout footer;

  /**
   * Holds the binding built from the header subtree, not the raw View found at header1.
   */
  @NonNull
  public final HeaderBinding header1;

  /**
   * Like header1, a nested binding around the view found at layout_side_menu.
   */
  @NonNull
  public final LayoutSideMenuBinding layoutSideMenu;

  @NonNull
  public final TextView lblVersion;

  @NonNull
  public final LinearLayoutCompat linearLayoutCompat1;

  @NonNull
  public final LinearLayoutCompat linearLayoutCompat2;

  @NonNull
  public final LinearLayoutCompat linearLayoutCompat3;

  @NonNull
  public final LinearLayoutCompat linearLayoutCompat4;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ImageView roundedImageView;

  private ActivityMkeyoneBinding(@NonNull DrawerLayout rootView,
      @NonNull AppCompatButton btnCerts, @NonNull AppCompatButton btnComputerConnection,
      @NonNull AppCompatButton btnIdin, @NonNull AppCompatButton btnPDFSign,
      @NonNull AppCompatButton btnQRConnection, @NonNull AppCompatButton btnSafte,
      @NonNull AppCompatButton btnSignQueue, @NonNull DrawerLayout drawerLayout,
      @NonNull RelativeLayout footer, @NonNull HeaderBinding header1,
      @NonNull LayoutSideMenuBinding layoutSideMenu, @NonNull TextView lblVersion,
      @NonNull LinearLayoutCompat linearLayoutCompat1,
      @NonNull LinearLayoutCompat linearLayoutCompat2,
      @NonNull LinearLayoutCompat linearLayoutCompat3,
      @NonNull LinearLayoutCompat linearLayoutCompat4, @NonNull NavigationView navigationView,
      @NonNull ImageView roundedImageView) {
    this.rootView = rootView;
    this.btnCerts = btnCerts;
    this.btnComputerConnection = btnComputerConnection;
    this.btnIdin = btnIdin;
    this.btnPDFSign = btnPDFSign;
    this.btnQRConnection = btnQRConnection;
    this.btnSafte = btnSafte;
    this.btnSignQueue = btnSignQueue;
    this.drawerLayout = drawerLayout;
    this.footer = footer;
    this.header1 = header1;
    this.layoutSideMenu = layoutSideMenu;
    this.lblVersion = lblVersion;
    this.linearLayoutCompat1 = linearLayoutCompat1;
    this.linearLayoutCompat2 = linearLayoutCompat2;
    this.linearLayoutCompat3 = linearLayoutCompat3;
    this.linearLayoutCompat4 = linearLayoutCompat4;
    this.navigationView = navigationView;
    this.roundedImageView = roundedImageView;
  }

  /**
   * Returns the DrawerLayout root typed as View; use getRoot_2 when DrawerLayout methods are
   * needed.
   */
  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public DrawerLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityMkeyoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with a parent but attachToParent false still applies parent's layout parameters to
   * the root while leaving it detached. With true, the root is appended after parent's existing
   * children, and this happens before bind runs, so a failing bind leaves it attached.
   */
  @NonNull
  public static ActivityMkeyoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_mkeyone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order the constructor takes its arguments, skipping drawerLayout, so the
   * reported id is the first absent one in that order. For instance, if btnIdin and lblVersion are
   * both absent, the message names btnIdin and lblVersion is never looked up.
   */
  @NonNull
  public static ActivityMkeyoneBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnCerts;
      AppCompatButton btnCerts = (AppCompatButton) rootView.findViewById(id);
      if (btnCerts == null) {
        break missingId;
      }

      id = R.id.btnComputerConnection;
      AppCompatButton btnComputerConnection = (AppCompatButton) rootView.findViewById(id);
      if (btnComputerConnection == null) {
        break missingId;
      }

      id = R.id.btnIdin;
      AppCompatButton btnIdin = (AppCompatButton) rootView.findViewById(id);
      if (btnIdin == null) {
        break missingId;
      }

      id = R.id.btnPDFSign;
      AppCompatButton btnPDFSign = (AppCompatButton) rootView.findViewById(id);
      if (btnPDFSign == null) {
        break missingId;
      }

      id = R.id.btnQRConnection;
      AppCompatButton btnQRConnection = (AppCompatButton) rootView.findViewById(id);
      if (btnQRConnection == null) {
        break missingId;
      }

      id = R.id.btnSafte;
      AppCompatButton btnSafte = (AppCompatButton) rootView.findViewById(id);
      if (btnSafte == null) {
        break missingId;
      }

      id = R.id.btnSignQueue;
      AppCompatButton btnSignQueue = (AppCompatButton) rootView.findViewById(id);
      if (btnSignQueue == null) {
        break missingId;
      }

      // Taken from the root with no lookup, so id still holds R.id.btnSignQueue here. A root that
      // is not a DrawerLayout fails with a ClassCastException at this cast.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.footer;
      RelativeLayout footer = (RelativeLayout) rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      // Fetched as a plain View and checked only for presence; its children are handled by the
      // nested binding.
      id = R.id.header1;
      View header1 = rootView.findViewById(id);
      if (header1 == null) {
        break missingId;
      }
      // Any exception from HeaderBinding.bind passes straight out, since nothing here catches it.
      HeaderBinding binding_header1 = HeaderBinding.bind(header1);

      id = R.id.layout_side_menu;
      View layoutSideMenu = rootView.findViewById(id);
      if (layoutSideMenu == null) {
        break missingId;
      }
      // The side menu is bound after the header, so a header problem surfaces before any side-menu
      // problem.
      LayoutSideMenuBinding binding_layoutSideMenu = LayoutSideMenuBinding.bind(layoutSideMenu);

      id = R.id.lblVersion;
      TextView lblVersion = (TextView) rootView.findViewById(id);
      if (lblVersion == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat1;
      LinearLayoutCompat linearLayoutCompat1 = (LinearLayoutCompat) rootView.findViewById(id);
      if (linearLayoutCompat1 == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat2;
      LinearLayoutCompat linearLayoutCompat2 = (LinearLayoutCompat) rootView.findViewById(id);
      if (linearLayoutCompat2 == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat3;
      LinearLayoutCompat linearLayoutCompat3 = (LinearLayoutCompat) rootView.findViewById(id);
      if (linearLayoutCompat3 == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat4;
      LinearLayoutCompat linearLayoutCompat4 = (LinearLayoutCompat) rootView.findViewById(id);
      if (linearLayoutCompat4 == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = (NavigationView) rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.roundedImageView;
      ImageView roundedImageView = (ImageView) rootView.findViewById(id);
      if (roundedImageView == null) {
        break missingId;
      }

      // The root is cast to DrawerLayout again for the private constructor; it is the same object
      // as drawerLayout.
      return new ActivityMkeyoneBinding((DrawerLayout) rootView, btnCerts, btnComputerConnection,
          btnIdin, btnPDFSign, btnQRConnection, btnSafte, btnSignQueue, drawerLayout, footer,
          binding_header1, binding_layoutSideMenu, lblVersion, linearLayoutCompat1,
          linearLayoutCompat2, linearLayoutCompat3, linearLayoutCompat4, navigationView,
          roundedImageView);
    }
    // Only reached by a break, which leaves id at the failed lookup's id, never at the last
    // successful one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
