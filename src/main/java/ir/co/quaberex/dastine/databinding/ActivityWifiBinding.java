/*
 * Holds typed references to the views of the activity_wifi layout so callers avoid repeated
 * lookups. A caller either inflates the layout through one of the two inflate overloads, which
 * both end in bind, or passes an existing view tree straight to bind. bind resolves nine views by
 * id and returns a binding only when every one is present. Otherwise it throws a
 * NullPointerException naming the first absent id. The fields are final, so the binding never
 * changes after construction.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class ActivityWifiBinding implements ViewBinding {
  /**
   * Top of the bound tree, exposed through getRoot; bind casts the given view to RelativeLayout,
   * so the layout root must be of that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnPair;

  @NonNull
  public final AppCompatButton btnRequestConnection;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextInputEditText edPairingCode;

  @NonNull
  public final ImageView imLedTransmit;

  @NonNull
  public final ImageView imgConnectionStatus;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final TextView txtIpAd;

  @NonNull
  public final TextView txtTransmit;

  /**
   * Private so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityWifiBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton btnPair,
      @NonNull AppCompatButton btnRequestConnection, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextInputEditText edPairingCode, @NonNull ImageView imLedTransmit,
      @NonNull ImageView imgConnectionStatus, @NonNull AppCompatImageView ivPlayHint,
      @NonNull TextView txtIpAd, @NonNull TextView txtTransmit) {
    this.rootView = rootView;
    this.btnPair = btnPair;
    this.btnRequestConnection = btnRequestConnection;
    this.constraintLayout = constraintLayout;
    this.edPairingCode = edPairingCode;
    this.imLedTransmit = imLedTransmit;
    this.imgConnectionStatus = imgConnectionStatus;
    this.ivPlayHint = ivPlayHint;
    this.txtIpAd = txtIpAd;
    this.txtTransmit = txtTransmit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's XML layout attributes have no container to resolve against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent without adding it; attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_wifi, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs on the new root, not on parent, so the lookups cover only this layout's tree.
    return bind(root);
  }

  @NonNull
  public static ActivityWifiBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // Any failed lookup breaks out of this block past the constructor to the throw, with id still
    // holding that lookup's id; e.g. if btnPair is found but btnRequestConnection is not, the
    // message names btnRequestConnection and the later seven are never searched.
    missingId: {
      id = R.id.btnPair;
      // findViewById checks rootView itself and then its descendants; assigning the result to a
      // typed local casts it, so a view of another class under this id throws ClassCastException
      // here.
      AppCompatButton btnPair = rootView.findViewById(id);
      if (btnPair == null) {
        break missingId;
      }

      id = R.id.btnRequestConnection;
      AppCompatButton btnRequestConnection = rootView.findViewById(id);
      if (btnRequestConnection == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.edPairingCode;
      TextInputEditText edPairingCode = rootView.findViewById(id);
      if (edPairingCode == null) {
        break missingId;
      }

      id = R.id.imLedTransmit;
      ImageView imLedTransmit = rootView.findViewById(id);
      if (imLedTransmit == null) {
        break missingId;
      }

      id = R.id.imgConnectionStatus;
      ImageView imgConnectionStatus = rootView.findViewById(id);
      if (imgConnectionStatus == null) {
        break missingId;
      }

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.txtIpAd;
      TextView txtIpAd = rootView.findViewById(id);
      if (txtIpAd == null) {
        break missingId;
      }

      id = R.id.txtTransmit;
      TextView txtTransmit = rootView.findViewById(id);
      if (txtTransmit == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new ActivityWifiBinding((RelativeLayout) rootView, btnPair, btnRequestConnection,
          constraintLayout, edPairingCode, imLedTransmit, imgConnectionStatus, ivPlayHint, txtIpAd,
          txtTransmit);
    }
    // Turns the numeric id back into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
