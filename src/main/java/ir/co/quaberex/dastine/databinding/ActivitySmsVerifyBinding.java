/*
 * Binds the activity_sms_verify layout, whose ConstraintLayout root holds two buttons, a
 * confirmation-code entry field, a label, a hint image and two included layouts. The included
 * layouts are exposed as FooterBinding and HeaderCenterBinding objects built from the found
 * include views. So bind both looks up plain children and calls those classes' bind. inflate
 * creates the tree and returns bind's result for it.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ActivitySmsVerifyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnRegister;

  @NonNull
  public final AppCompatButton btnResend;

  /**
   * Its type is FooterBinding, while its name comes from the ID include2; include3 below is the
   * HeaderCenterBinding.
   */
  @NonNull
  public final FooterBinding include2;

  @NonNull
  public final HeaderCenterBinding include3;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final TextView lblEnterCode;

  @NonNull
  public final AppCompatEditText txtConfirmationCode2;

  private ActivitySmsVerifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnRegister, @NonNull AppCompatButton btnResend,
      @NonNull FooterBinding include2, @NonNull HeaderCenterBinding include3,
      @NonNull AppCompatImageView ivPlayHint, @NonNull TextView lblEnterCode,
      @NonNull AppCompatEditText txtConfirmationCode2) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.btnResend = btnResend;
    this.include2 = include2;
    this.include3 = include3;
    this.ivPlayHint = ivPlayHint;
    this.lblEnterCode = lblEnterCode;
    this.txtConfirmationCode2 = txtConfirmationCode2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmsVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmsVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is added to parent only through addView, so the view that gets bound is
    // the layout root, never parent.
    View root = inflater.inflate(R.layout.activity_sms_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmsVerifyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is overwritten before each lookup, so on a break it names the first view, in the order
    // written, that was not found.
    missingId: {
      id = R.id.btnRegister;
      AppCompatButton btnRegister = rootView.findViewById(id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btn_resend;
      AppCompatButton btnResend = rootView.findViewById(id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.include2;
      View include2 = rootView.findViewById(id);
      if (include2 == null) {
        break missingId;
      }
      // Wrapping happens right after the null check and before the later lookups. So a missing
      // include3 still throws after include2 was already wrapped, and nothing from that partial
      // work is kept.
      FooterBinding binding_include2 = FooterBinding.bind(include2);

      id = R.id.include3;
      View include3 = rootView.findViewById(id);
      if (include3 == null) {
        break missingId;
      }
      HeaderCenterBinding binding_include3 = HeaderCenterBinding.bind(include3);

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.lblEnterCode;
      TextView lblEnterCode = rootView.findViewById(id);
      if (lblEnterCode == null) {
        break missingId;
      }

      id = R.id.txtConfirmationCode2;
      AppCompatEditText txtConfirmationCode2 = rootView.findViewById(id);
      if (txtConfirmationCode2 == null) {
        break missingId;
      }

      return new ActivitySmsVerifyBinding((ConstraintLayout) rootView, btnRegister, btnResend,
          binding_include2, binding_include3, ivPlayHint, lblEnterCode, txtConfirmationCode2);
    }
    // For example, a layout lacking txtConfirmationCode2 reaches here with id set to that ID, and
    // the exception message ends with :id/txtConfirmationCode2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
