/*
 * Holds typed references to the views of the activity_activation layout. These are the
 * ConstraintLayout root, a register button, edit texts for national id and mobile number, an image
 * view, two layouts, and two included layouts wrapped in FooterBinding and HeaderCenterBinding.
 * bind looks each id up in a fixed order and stops at the first one missing, throwing
 * NullPointerException that names it. Each included view is bound as soon as it is found, so a
 * view missing inside it fails from that binding before later ids here are checked. inflate
 * creates the layout and hands it to bind.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ActivityActivationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnRegister;

  @NonNull
  public final ConstraintLayout content;

  /**
   * Binding for the layout included under id include, built by FooterBinding.bind from that
   * included view.
   */
  @NonNull
  public final FooterBinding include;

  /**
   * Binding for the header included under id include4.
   */
  @NonNull
  public final HeaderCenterBinding include4;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final AppCompatEditText txtNationalId;

  @NonNull
  public final AppCompatEditText txtmobileNo;

  private ActivityActivationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnRegister, @NonNull ConstraintLayout content,
      @NonNull FooterBinding include, @NonNull HeaderCenterBinding include4,
      @NonNull AppCompatImageView ivPlayHint, @NonNull LinearLayout linearLayout4,
      @NonNull AppCompatEditText txtNationalId, @NonNull AppCompatEditText txtmobileNo) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.content = content;
    this.include = include;
    this.include4 = include4;
    this.ivPlayHint = ivPlayHint;
    this.linearLayout4 = linearLayout4;
    this.txtNationalId = txtNationalId;
    this.txtmobileNo = txtmobileNo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout parameters; attaching happens below
    // only when requested, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnRegister;
      AppCompatButton btnRegister = rootView.findViewById(id);
      if (btnRegister == null) {
        break missingId;
      }

      // This content is a ConstraintLayout found by id inside the root, distinct from the root
      // itself.
      id = R.id.content;
      ConstraintLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.include;
      View include = rootView.findViewById(id);
      if (include == null) {
        break missingId;
      }
      // FooterBinding.bind checks the included layout's own views and throws if one of them is
      // missing, before any later id here is looked up.
      FooterBinding binding_include = FooterBinding.bind(include);

      id = R.id.include4;
      View include4 = rootView.findViewById(id);
      if (include4 == null) {
        break missingId;
      }
      // The header under include4 is bound the same way, with its own checks.
      HeaderCenterBinding binding_include4 = HeaderCenterBinding.bind(include4);

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = rootView.findViewById(id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.txtNationalId;
      AppCompatEditText txtNationalId = rootView.findViewById(id);
      if (txtNationalId == null) {
        break missingId;
      }

      id = R.id.txtmobileNo;
      AppCompatEditText txtmobileNo = rootView.findViewById(id);
      if (txtmobileNo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ActivityActivationBinding((ConstraintLayout) rootView, btnRegister, content,
          binding_include, binding_include4, ivPlayHint, linearLayout4, txtNationalId, txtmobileNo);
    }
    // Reached only through a break above, with id set to the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
