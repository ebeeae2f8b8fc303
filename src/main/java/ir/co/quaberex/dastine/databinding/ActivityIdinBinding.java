/*
 * Binds the activity_idin layout, rooted in a ConstraintLayout, to typed final fields for a
 * button, content and footer areas, a floating button, a status image and several text views.
 * inflate builds the tree and passes it to bind, which finds each required child by id in a fixed
 * order. It calls the private constructor only when all eight are present; the first missing one
 * makes bind throw a NullPointerException naming its id.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.co.quaberex.dastine.R;

import uk.co.talnonia.android_fab.FloatingActionButton;

public final class ActivityIdinBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnIdinCerts;

  @NonNull
  public final RelativeLayout content;

  /**
   * A plain RelativeLayout found by id; no nested binding is built for it.
   */
  @NonNull
  public final RelativeLayout footer;

  @NonNull
  public final FloatingActionButton iDinFab;

  @NonNull
  public final ImageView imNfcStatus;

  @NonNull
  public final TextView lblVersion;

  /**
   * nfcDescription and nfcNotSupportedDescription are both required, so bind fails unless the
   * layout contains both.
   */
  @NonNull
  public final TextView nfcDescription;

  @NonNull
  public final TextView nfcNotSupportedDescription;

  private ActivityIdinBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnIdinCerts, @NonNull RelativeLayout content,
      @NonNull RelativeLayout footer, @NonNull FloatingActionButton iDinFab,
      @NonNull ImageView imNfcStatus, @NonNull TextView lblVersion,
      @NonNull TextView nfcDescription, @NonNull TextView nfcNotSupportedDescription) {
    this.rootView = rootView;
    this.btnIdinCerts = btnIdinCerts;
    this.content = content;
    this.footer = footer;
    this.iDinFab = iDinFab;
    this.imNfcStatus = imNfcStatus;
    this.lblVersion = lblVersion;
    this.nfcDescription = nfcDescription;
    this.nfcNotSupportedDescription = nfcNotSupportedDescription;
  }

  /**
   * Returns the root as View; getRoot_2 returns the same object as ConstraintLayout.
   */
  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityIdinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's root rather than the parent, which
    // bind needs; a non-null parent still sets the root's layout params.
    View root = inflater.inflate(R.layout.activity_idin, parent, false);
    // true requires a non-null parent, since the view is then added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIdinBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // Order decides the reported id; e.g. a layout lacking both footer and lblVersion reports
      // footer, since it is searched first.
      id = R.id.btnIdinCerts;
      AppCompatButton btnIdinCerts = rootView.findViewById(id);
      if (btnIdinCerts == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.footer;
      RelativeLayout footer = rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.iDinFab;
      // This is the FloatingActionButton from uk.co.talnonia.android_fab, not the Material
      // one. If the layout declares another class, this assignment throws ClassCastException
      // rather than reporting a missing view.
      FloatingActionButton iDinFab = rootView.findViewById(id);
      if (iDinFab == null) {
        break missingId;
      }

      id = R.id.imNfcStatus;
      ImageView imNfcStatus = rootView.findViewById(id);
      if (imNfcStatus == null) {
        break missingId;
      }

      id = R.id.lblVersion;
      TextView lblVersion = rootView.findViewById(id);
      if (lblVersion == null) {
        break missingId;
      }

      id = R.id.nfcDescription;
      TextView nfcDescription = rootView.findViewById(id);
      if (nfcDescription == null) {
        break missingId;
      }

      id = R.id.nfcNotSupportedDescription;
      // Last lookup; reaching the constructor means all eight views were found.
      TextView nfcNotSupportedDescription = rootView.findViewById(id);
      if (nfcNotSupportedDescription == null) {
        break missingId;
      }

      return new ActivityIdinBinding((ConstraintLayout) rootView, btnIdinCerts, content, footer,
          iDinFab, imNfcStatus, lblVersion, nfcDescription, nfcNotSupportedDescription);
    }
    // id still holds the id whose lookup returned null, and getResourceName turns it into the name
    // placed in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
