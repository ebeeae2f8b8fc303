/*
 * Binds the activity_change_pin layout, rooted in a ConstraintLayout, to typed final fields for
 * its buttons, content area, pin entry fields and included footer. Each inflate overload ends in
 * bind, which checks the children by id in a fixed order and turns the footer into a
 * FooterBinding. It calls the private constructor only when none is missing; a missing one makes
 * bind throw a NullPointerException with that id's resource name.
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

public final class ActivityChangePinBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final TextInputEditText etConfirmpin;

  @NonNull
  public final TextInputEditText etNewpin;

  @NonNull
  public final TextInputEditText etOldpin;

  @NonNull
  public final FooterBinding footerRl;

  /**
   * Private, so a binding exists only after bind has found every view.
   */
  private ActivityChangePinBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull RelativeLayout content, @NonNull TextInputEditText etConfirmpin,
      @NonNull TextInputEditText etNewpin, @NonNull TextInputEditText etOldpin,
      @NonNull FooterBinding footerRl) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.content = content;
    this.etConfirmpin = etConfirmpin;
    this.etNewpin = etNewpin;
    this.etOldpin = etOldpin;
    this.footerRl = footerRl;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePinBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_change_pin, parent, false);
    // With attachToParent true the parent must be non-null, as the view is added to it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePinBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id.
    int id;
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

      id = R.id.content;
      RelativeLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      // Each pin field is required; e.g. a layout holding et_newpin and et_oldpin but not
      // et_confirmpin fails here, before those two are searched.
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

      id = R.id.footer_rl;
      View footerRl = rootView.findViewById(id);
      if (footerRl == null) {
        break missingId;
      }
      // The footer view is wrapped by FooterBinding.bind, and that binding, not the view, is
      // stored.
      FooterBinding binding_footerRl = FooterBinding.bind(footerRl);

      return new ActivityChangePinBinding((ConstraintLayout) rootView, btnCancel, btnOk, content,
          etConfirmpin, etNewpin, etOldpin, binding_footerRl);
    }
    // id still holds the id whose lookup returned null, and getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
