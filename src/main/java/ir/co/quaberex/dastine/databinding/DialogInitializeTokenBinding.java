/*
 * Binds the dialog_initialize_token layout to typed fields: two buttons, four text inputs (admin
 * key and PIN, each with a repeat field), a hint image and three labels. Both inflate overloads
 * build the layout and pass its root to bind; bind can also take an existing tree. bind resolves
 * all ten views in field order, and a binding exists only when every one is present. Otherwise
 * bind throws a NullPointerException naming the first absent id.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class DialogInitializeTokenBinding implements ViewBinding {
  /**
   * Must be a ConstraintLayout, since bind casts the incoming view to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnInitCancel;

  @NonNull
  public final AppCompatButton btnInitok;

  @NonNull
  public final TextInputEditText etInitAdminKey;

  @NonNull
  public final TextInputEditText etInitPin;

  @NonNull
  public final TextInputEditText etInitReAdminKey;

  @NonNull
  public final TextInputEditText etInitRePin;

  /**
   * Uses the same R.id.ivPlayHint constant as ActivityWifiBinding; each bind searches only the
   * tree it is given, so the two lookups do not meet.
   */
  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final TextView lblFirstActivateMessage;

  @NonNull
  public final TextView lblFirstActivateMessageDesc1;

  @NonNull
  public final TextView lblFirstActivateMessageDesc2;

  /**
   * Private, so instances come only from bind after all ten lookups succeed.
   */
  private DialogInitializeTokenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnInitCancel, @NonNull AppCompatButton btnInitok,
      @NonNull TextInputEditText etInitAdminKey, @NonNull TextInputEditText etInitPin,
      @NonNull TextInputEditText etInitReAdminKey, @NonNull TextInputEditText etInitRePin,
      @NonNull AppCompatImageView ivPlayHint, @NonNull TextView lblFirstActivateMessage,
      @NonNull TextView lblFirstActivateMessageDesc1, @NonNull TextView lblFirstActivateMessageDesc2) {
    this.rootView = rootView;
    this.btnInitCancel = btnInitCancel;
    this.btnInitok = btnInitok;
    this.etInitAdminKey = etInitAdminKey;
    this.etInitPin = etInitPin;
    this.etInitReAdminKey = etInitReAdminKey;
    this.etInitRePin = etInitRePin;
    this.ivPlayHint = ivPlayHint;
    this.lblFirstActivateMessage = lblFirstActivateMessage;
    this.lblFirstActivateMessageDesc1 = lblFirstActivateMessageDesc1;
    this.lblFirstActivateMessageDesc2 = lblFirstActivateMessageDesc2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInitializeTokenBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching, so the root's XML layout
    // attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInitializeTokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so parent only provides layout params; the optional attach is done
    // explicitly below.
    View root = inflater.inflate(R.layout.dialog_initialize_token, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    // Binds the new root rather than parent, keeping lookups inside this dialog's own tree.
    return bind(root);
  }

  @NonNull
  public static DialogInitializeTokenBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // The first null lookup breaks to the throw with id still holding that lookup's id; e.g. if
    // the buttons and et_InitAdminKey resolve but et_InitPin does not, the message names
    // et_InitPin and the remaining six ids are never searched.
    missingId: {
      id = R.id.btn_InitCancel;
      AppCompatButton btnInitCancel = rootView.findViewById(id);
      if (btnInitCancel == null) {
        break missingId;
      }

      id = R.id.btn_Initok;
      AppCompatButton btnInitok = rootView.findViewById(id);
      if (btnInitok == null) {
        break missingId;
      }

      id = R.id.et_InitAdminKey;
      TextInputEditText etInitAdminKey = rootView.findViewById(id);
      if (etInitAdminKey == null) {
        break missingId;
      }

      id = R.id.et_InitPin;
      TextInputEditText etInitPin = rootView.findViewById(id);
      if (etInitPin == null) {
        break missingId;
      }

      id = R.id.et_InitReAdminKey;
      TextInputEditText etInitReAdminKey = rootView.findViewById(id);
      if (etInitReAdminKey == null) {
        break missingId;
      }

      id = R.id.et_InitRePin;
      TextInputEditText etInitRePin = rootView.findViewById(id);
      if (etInitRePin == null) {
        break missingId;
      }

      id = R.id.ivPlayHint;
      // Declared as AppCompatImageView, so the typed assignment throws ClassCastException if the
      // view under this id is some other ImageView class.
      AppCompatImageView ivPlayHint = rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.lblFirstActivateMessage;
      TextView lblFirstActivateMessage = rootView.findViewById(id);
      if (lblFirstActivateMessage == null) {
        break missingId;
      }

      id = R.id.lblFirstActivateMessageDesc1;
      TextView lblFirstActivateMessageDesc1 = rootView.findViewById(id);
      if (lblFirstActivateMessageDesc1 == null) {
        break missingId;
      }

      id = R.id.lblFirstActivateMessageDesc2;
      TextView lblFirstActivateMessageDesc2 = rootView.findViewById(id);
      if (lblFirstActivateMessageDesc2 == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast throws ClassCastException for a root
      // that is not a ConstraintLayout.
      return new DialogInitializeTokenBinding((ConstraintLayout) rootView, btnInitCancel, btnInitok,
          etInitAdminKey, etInitPin, etInitReAdminKey, etInitRePin, ivPlayHint,
          lblFirstActivateMessage, lblFirstActivateMessageDesc1, lblFirstActivateMessageDesc2);
    }
    // Converts the failing id into its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
