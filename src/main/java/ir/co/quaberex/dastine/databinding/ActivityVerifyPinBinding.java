/*
 * Binds the activity_verify_pin layout into final fields: a LinearLayout root with OK and cancel
 * buttons, a text input field and an icon. inflate builds the tree and passes its root to bind.
 * bind looks up the four children once and creates the object only if all are found.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class ActivityVerifyPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final TextInputEditText etPinToVerify;

  @NonNull
  public final AppCompatImageView icon;

  private ActivityVerifyPinBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull TextInputEditText etPinToVerify, @NonNull AppCompatImageView icon) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etPinToVerify = etPinToVerify;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached and added afterwards so that bind receives the layout root;
    // inflating with attachToRoot true would return parent instead.
    View root = inflater.inflate(R.layout.activity_verify_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyPinBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block gives a single exit for every failed lookup, and id keeps the ID of the
    // view that broke out.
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

      id = R.id.et_pinToVerify;
      TextInputEditText etPinToVerify = rootView.findViewById(id);
      if (etPinToVerify == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // The cast requires the root of activity_verify_pin to be a LinearLayout; otherwise
      // ClassCastException is thrown here, after all four lookups have succeeded.
      return new ActivityVerifyPinBinding((LinearLayout) rootView, btnCancel, btnOk, etPinToVerify,
          icon);
    }
    // For example, a layout without et_pinToVerify produces a message ending with
    // :id/et_pinToVerify.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
