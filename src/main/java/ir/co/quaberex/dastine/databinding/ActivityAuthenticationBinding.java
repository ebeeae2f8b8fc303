/*
 * Holds typed references to the activity_authentication layout. These are its ConstraintLayout
 * root, the btnToken button, a TextView, and a header included under include8 wrapped in
 * HeaderCenterBinding. inflate creates the layout and hands it to bind. bind checks the ids in
 * order and throws NullPointerException naming the first one missing.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ActivityAuthenticationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnToken;

  @NonNull
  public final HeaderCenterBinding include8;

  @NonNull
  public final TextView textView;

  private ActivityAuthenticationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnToken, @NonNull HeaderCenterBinding include8,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnToken = btnToken;
    this.include8 = include8;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout parameters; the view is added below
    // only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthenticationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnToken;
      AppCompatButton btnToken = rootView.findViewById(id);
      if (btnToken == null) {
        break missingId;
      }

      id = R.id.include8;
      View include8 = rootView.findViewById(id);
      if (include8 == null) {
        break missingId;
      }
      // The header binding is built from the included view, and HeaderCenterBinding.bind runs its
      // own checks before textView is looked up.
      HeaderCenterBinding binding_include8 = HeaderCenterBinding.bind(include8);

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ActivityAuthenticationBinding((ConstraintLayout) rootView, btnToken,
          binding_include8, textView);
    }
    // Reached only through a break above, with id holding the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
