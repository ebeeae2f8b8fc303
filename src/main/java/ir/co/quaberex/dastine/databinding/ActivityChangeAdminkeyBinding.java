/*
 * Binds the activity_change_adminkey layout, rooted in a ConstraintLayout, to typed final fields
 * for its buttons, entry fields, content area and footer. inflate builds the tree and passes it to
 * bind, which finds each required child by id in order and wraps the footer include with
 * FooterBinding.bind. It builds the instance through the private constructor only once all are
 * found; otherwise it throws a NullPointerException naming the first missing id.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class ActivityChangeAdminkeyBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final TextInputEditText etConfirmAdminKey;

  @NonNull
  public final TextInputEditText etNewAdminKey;

  @NonNull
  public final TextInputEditText etOldAdminKey;

  /**
   * A FooterBinding over the included footer view rather than the view itself.
   */
  @NonNull
  public final FooterBinding footerRl;

  private ActivityChangeAdminkeyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull RelativeLayout content, @NonNull TextInputEditText etConfirmAdminKey,
      @NonNull TextInputEditText etNewAdminKey, @NonNull TextInputEditText etOldAdminKey,
      @NonNull FooterBinding footerRl) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.content = content;
    this.etConfirmAdminKey = etConfirmAdminKey;
    this.etNewAdminKey = etNewAdminKey;
    this.etOldAdminKey = etOldAdminKey;
    this.footerRl = footerRl;
  }

  /**
   * Returns the root typed as View; getRoot_2 gives the same object as ConstraintLayout.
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
  public static ActivityChangeAdminkeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeAdminkeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's root instead of the parent, which bind
    // needs; a given parent still sets that root's layout params, and attaching happens on the
    // next lines.
    View root = inflater.inflate(R.layout.activity_change_adminkey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeAdminkeyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // Lookups stop at the first miss; e.g. if btn_cancel is found but btn_ok is not, btn_ok is
      // reported and content and the later ids are never searched.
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

      id = R.id.content;
      RelativeLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.et_confirmAdminKey;
      // The result is cast to the declared type, so a view with this id but another class throws
      // ClassCastException instead.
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

      id = R.id.footer_rl;
      View footerRl = rootView.findViewById(id);
      if (footerRl == null) {
        break missingId;
      }
      FooterBinding binding_footerRl = FooterBinding.bind(footerRl);

      // The root cast runs only after every child is found, so a non-ConstraintLayout root with
      // all children present fails here with ClassCastException.
      return new ActivityChangeAdminkeyBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          content, etConfirmAdminKey, etNewAdminKey, etOldAdminKey, binding_footerRl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
