/*
 * Binds the activity_unblock_pin layout: a ConstraintLayout root with OK and cancel buttons, a
 * RelativeLayout content area, the three TextInputEditText fields etPuk, etNewpin and
 * etConfirmpin, and an included footer. inflate builds the view tree and returns bind's result.
 * bind finds each child once, wraps the footer include in FooterBinding, and creates the object
 * only when all seven lookups succeed; otherwise it throws.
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
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class ActivityUnblockPinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  /**
   * Typed as RelativeLayout, so the view with ID content must be a RelativeLayout, or the lookup
   * in bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final TextInputEditText etConfirmpin;

  @NonNull
  public final TextInputEditText etNewpin;

  @NonNull
  public final TextInputEditText etPuk;

  /**
   * A FooterBinding built from the view with ID footer_rl, rather than the view itself.
   */
  @NonNull
  public final FooterBinding footerRl;

  private ActivityUnblockPinBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull RelativeLayout content, @NonNull TextInputEditText etConfirmpin,
      @NonNull TextInputEditText etNewpin, @NonNull TextInputEditText etPuk,
      @NonNull FooterBinding footerRl) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.content = content;
    this.etConfirmpin = etConfirmpin;
    this.etNewpin = etNewpin;
    this.etPuk = etPuk;
    this.footerRl = footerRl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnblockPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnblockPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding afterwards keeps the returned view as the
    // layout root. Passing true for attachToParent with a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_unblock_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnblockPinBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and the first miss breaks out with id set to its ID, so later
    // views are not searched.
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

      id = R.id.footer_rl;
      // The footer is checked last, so it is reported missing only when the six views before it
      // were all found.
      View footerRl = rootView.findViewById(id);
      if (footerRl == null) {
        break missingId;
      }
      FooterBinding binding_footerRl = FooterBinding.bind(footerRl);

      return new ActivityUnblockPinBinding((ConstraintLayout) rootView, btnCancel, btnOk, content,
          etConfirmpin, etNewpin, etPuk, binding_footerRl);
    }
    // For example, a missing et_puk gives a message ending in :id/et_puk, which is the resource
    // name, not the field name etPuk.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
