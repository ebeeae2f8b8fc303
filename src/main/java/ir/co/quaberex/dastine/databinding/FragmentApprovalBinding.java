/*
 * Gives typed access to the fragment_approval layout: a FrameLayout root holding the next and
 * previous approval buttons, the buttonStrip linear layout and the lblTrackingCode text view. Both
 * inflate methods hand the new root to bind. bind resolves these four children by id and throws
 * NullPointerException naming the first one absent, so a returned instance has no null fields.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class FragmentApprovalBinding implements ViewBinding {
  /**
   * Unlike the other fields, this root is private and is reached through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnApprovalNext;

  @NonNull
  public final AppCompatButton btnApprovalPre;

  @NonNull
  public final LinearLayout buttonStrip;

  @NonNull
  public final TextView lblTrackingCode;

  private FragmentApprovalBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnApprovalNext, @NonNull AppCompatButton btnApprovalPre,
      @NonNull LinearLayout buttonStrip, @NonNull TextView lblTrackingCode) {
    this.rootView = rootView;
    this.btnApprovalNext = btnApprovalNext;
    this.btnApprovalPre = btnApprovalPre;
    this.buttonStrip = buttonStrip;
    this.lblTrackingCode = lblTrackingCode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApprovalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApprovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's FrameLayout rather than the parent.
    // When attaching is asked for, addView below does it.
    View root = inflater.inflate(R.layout.fragment_approval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApprovalBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The block exits either by the return at its end or by a break that leaves id set to the
    // missing view's id.
    missingId: {
      id = R.id.btn_approvalNext;
      AppCompatButton btnApprovalNext = rootView.findViewById(id);
      if (btnApprovalNext == null) {
        break missingId;
      }

      id = R.id.btn_approvalPre;
      AppCompatButton btnApprovalPre = rootView.findViewById(id);
      if (btnApprovalPre == null) {
        break missingId;
      }

      id = R.id.buttonStrip;
      LinearLayout buttonStrip = rootView.findViewById(id);
      if (buttonStrip == null) {
        break missingId;
      }

      id = R.id.lblTrackingCode;
      TextView lblTrackingCode = rootView.findViewById(id);
      if (lblTrackingCode == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentApprovalBinding((FrameLayout) rootView, btnApprovalNext, btnApprovalPre,
          buttonStrip, lblTrackingCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
