/*
 * Gives typed access to the dialog_unblock_pin layout: cancel and OK buttons and the three text
 * inputs etPuk, etNewpin and etConfirmpin. inflate builds the tree, and bind resolves the five
 * children by id before the private constructor runs, so no field of an instance is null. A
 * missing child makes bind throw NullPointerException with that child's id.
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

public final class DialogUnblockPinBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot. The cast in bind requires it to be a ConstraintLayout.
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
  public final TextInputEditText etPuk;

  private DialogUnblockPinBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull TextInputEditText etConfirmpin, @NonNull TextInputEditText etNewpin,
      @NonNull TextInputEditText etPuk) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etConfirmpin = etConfirmpin;
    this.etNewpin = etNewpin;
    this.etPuk = etPuk;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnblockPinBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from XML are not turned into layout params
    // here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnblockPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's root, which bind needs. The
    // parent still supplies matching layout params.
    View root = inflater.inflate(R.layout.dialog_unblock_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnblockPinBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break carries out the id last assigned, so the error names the first missing child in this
    // order. For example, it reports btn_ok when btn_cancel exists but btn_ok does not.
    missingId: {
      id = R.id.btn_cancel;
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

      id = R.id.et_puk;
      TextInputEditText etPuk = rootView.findViewById(id);
      if (etPuk == null) {
        break missingId;
      }

      return new DialogUnblockPinBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          etConfirmpin, etNewpin, etPuk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
