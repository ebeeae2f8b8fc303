/*
 * Binds the activity_usb layout, whose root is a RelativeLayout holding a ConstraintLayout, two
 * ImageViews, a hint image and a text view. inflate creates the tree and returns bind's result.
 * bind looks up all five children and throws, naming the first one it cannot find.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ActivityUsbBinding implements ViewBinding {
  /**
   * The root is a RelativeLayout; the ConstraintLayout field below is a separate child found by
   * the ID constraintLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imLedTransmit;

  @NonNull
  public final ImageView imgConnectionStatus;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final TextView txtTransmit;

  private ActivityUsbBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView imLedTransmit,
      @NonNull ImageView imgConnectionStatus, @NonNull AppCompatImageView ivPlayHint,
      @NonNull TextView txtTransmit) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.imLedTransmit = imLedTransmit;
    this.imgConnectionStatus = imgConnectionStatus;
    this.ivPlayHint = ivPlayHint;
    this.txtTransmit = txtTransmit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUsbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUsbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflating, so bind gets the layout root rather than
    // parent. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_usb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUsbBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step assigns id before calling findViewById, so the error path after the block can name
    // the view that was missing.
    missingId: {
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.imLedTransmit;
      // findViewById takes its type from the assignment. So a view with this ID that is not an
      // ImageView throws ClassCastException rather than breaking to the missing-ID path.
      ImageView imLedTransmit = rootView.findViewById(id);
      if (imLedTransmit == null) {
        break missingId;
      }

      id = R.id.imgConnectionStatus;
      ImageView imgConnectionStatus = rootView.findViewById(id);
      if (imgConnectionStatus == null) {
        break missingId;
      }

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.txtTransmit;
      TextView txtTransmit = rootView.findViewById(id);
      if (txtTransmit == null) {
        break missingId;
      }

      return new ActivityUsbBinding((RelativeLayout) rootView, constraintLayout, imLedTransmit,
          imgConnectionStatus, ivPlayHint, txtTransmit);
    }
    // For example, if txtTransmit is absent, the message ends with :id/txtTransmit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
