/*
 * Binds the activity_sign_req layout: a ConstraintLayout root with OK and cancel buttons, an image
 * and three text views. A caller either inflates the layout, which returns a bound object for the
 * new tree, or calls bind on an existing tree. Either way, all six child lookups happen once
 * inside bind, and the object exists only if every one succeeds.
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

import ir.co.quaberex.dastine.R;

public final class ActivitySignReqBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final AppCompatImageView imgSignImage;

  @NonNull
  public final TextView txtSignOwner;

  @NonNull
  public final TextView txtSignReqMes;

  @NonNull
  public final TextView txtSignTitle;

  private ActivitySignReqBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull AppCompatImageView imgSignImage, @NonNull TextView txtSignOwner,
      @NonNull TextView txtSignReqMes, @NonNull TextView txtSignTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.imgSignImage = imgSignImage;
    this.txtSignOwner = txtSignOwner;
    this.txtSignReqMes = txtSignReqMes;
    this.txtSignTitle = txtSignTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignReqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignReqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, it is passed to inflate so the root's layout parameters are built for
    // that parent type, even though attaching waits for addView below.
    View root = inflater.inflate(R.layout.activity_sign_req, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignReqBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // holding that lookup's ID. Checks follow field order: btnCancel, btnOk, imgSignImage, then
    // the three text views.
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

      id = R.id.imgSignImage;
      AppCompatImageView imgSignImage = rootView.findViewById(id);
      if (imgSignImage == null) {
        break missingId;
      }

      id = R.id.txtSignOwner;
      TextView txtSignOwner = rootView.findViewById(id);
      if (txtSignOwner == null) {
        break missingId;
      }

      id = R.id.txtSignReqMes;
      TextView txtSignReqMes = rootView.findViewById(id);
      if (txtSignReqMes == null) {
        break missingId;
      }

      id = R.id.txtSignTitle;
      TextView txtSignTitle = rootView.findViewById(id);
      if (txtSignTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views, which is what makes the
      // @NonNull fields hold.
      return new ActivitySignReqBinding((ConstraintLayout) rootView, btnCancel, btnOk, imgSignImage,
          txtSignOwner, txtSignReqMes, txtSignTitle);
    }
    // getResourceName turns the numeric ID into a readable name. For example, a missing
    // txtSignOwner yields a message ending in :id/txtSignOwner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
