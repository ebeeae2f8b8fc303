/*
 * Binds the dialog_change_pin layout's two buttons and three text inputs, named for the old, new
 * and confirmed PIN, to typed fields. Both inflate overloads build the layout and hand its root to
 * bind; bind can also take an existing tree. bind resolves the views in field order and throws a
 * NullPointerException naming the first absent id.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class DialogChangePinBinding implements ViewBinding {
  /**
   * The root must be a ConstraintLayout, because bind casts to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final TextInputEditText etConfirmpin;

  @NonNull
  public final TextInputEditText etNewpin;

  @NonNull
  public final TextInputEditText etOldpin;

  private DialogChangePinBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull TextInputEditText etConfirmpin, @NonNull TextInputEditText etNewpin,
      @NonNull TextInputEditText etOldpin) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etConfirmpin = etConfirmpin;
    this.etNewpin = etNewpin;
    this.etOldpin = etOldpin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangePinBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangePinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching is requested; parent is used only for the
    // root's layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_change_pin, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangePinBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // A missing view breaks to the throw with id still set to it; e.g. a tree with every id except
    // et_newpin yields a message naming et_newpin.
    missingId: {
      id = R.id.btn_cancel;
      // The typed assignment casts the result, so a wrongly typed view under this id throws
      // ClassCastException.
      AppCompatButton btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      AppCompatButton btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.et_confirmpin;
      TextInputEditText etConfirmpin = rootView.findViewById(id);
      if (etConfirmpin == null) {
        break missingId;
      }

      id = R.id.et_newpin;
      TextInputEditText etNewpin = rootView.findViewById(id);
      if (etNewpin == null) {
        break missingId;
      }

      id = R.id.et_oldpin;
      TextInputEditText etOldpin = rootView.findViewById(id);
      if (etOldpin == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast requires a ConstraintLayout root.
      return new DialogChangePinBinding((ConstraintLayout) rootView, btnCancel, btnOk, etConfirmpin,
          etNewpin, etOldpin);
    }
    // Maps the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
