/*
 * Binds the dialog_change_adminkey layout: two buttons and three text inputs whose fields are
 * named for the old, new and confirmed admin key. Callers inflate the layout, optionally adding it
 * to a parent, or pass an existing tree to bind. bind returns only when all five views resolve and
 * otherwise throws a NullPointerException naming the first absent id. Only view references are
 * held; reading or comparing the entered text happens elsewhere.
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

public final class DialogChangeAdminkeyBinding implements ViewBinding {
  /**
   * bind casts the incoming view to ConstraintLayout, so the layout root must be that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final TextInputEditText etConfirmAdminKey;

  @NonNull
  public final TextInputEditText etNewAdminKey;

  @NonNull
  public final TextInputEditText etOldAdminKey;

  /**
   * Private, so every instance comes from bind with all five views already resolved.
   */
  private DialogChangeAdminkeyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull TextInputEditText etConfirmAdminKey, @NonNull TextInputEditText etNewAdminKey,
      @NonNull TextInputEditText etOldAdminKey) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etConfirmAdminKey = etConfirmAdminKey;
    this.etNewAdminKey = etNewAdminKey;
    this.etOldAdminKey = etOldAdminKey;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeAdminkeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeAdminkeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so parent only supplies layout params; adding to parent happens
    // below on request and then needs parent non-null.
    View root = inflater.inflate(R.layout.dialog_change_adminkey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the freshly inflated root, so lookups stay inside this dialog's tree.
    return bind(root);
  }

  @NonNull
  public static DialogChangeAdminkeyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // The first null lookup breaks to the throw; e.g. if btn_cancel and btn_ok are found but
    // et_confirmAdminKey is not, the message names et_confirmAdminKey and the last two ids are
    // never searched.
    missingId: {
      id = R.id.btn_cancel;
      // The typed assignment casts the found view, so a view of another class under this id throws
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

      id = R.id.et_confirmAdminKey;
      TextInputEditText etConfirmAdminKey = rootView.findViewById(id);
      if (etConfirmAdminKey == null) {
        break missingId;
      }

      id = R.id.et_newAdminKey;
      TextInputEditText etNewAdminKey = rootView.findViewById(id);
      if (etNewAdminKey == null) {
        break missingId;
      }

      id = R.id.et_oldAdminKey;
      TextInputEditText etOldAdminKey = rootView.findViewById(id);
      if (etOldAdminKey == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast fails with ClassCastException for a
      // non-ConstraintLayout root.
      return new DialogChangeAdminkeyBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          etConfirmAdminKey, etNewAdminKey, etOldAdminKey);
    }
    // Converts the remembered id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
