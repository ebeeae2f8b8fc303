/*
 * Binds the dialog_cleardata_alert layout, one button and one checkbox, to typed fields. The
 * inflate overloads build the layout and pass its root to bind. bind throws a NullPointerException
 * naming the first of the two ids it cannot find.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class DialogCleardataAlertBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the layout must use that type at its top.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnContinue;

  @NonNull
  public final CheckBox chkConfirmClearDataAlert;

  private DialogCleardataAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnContinue, @NonNull CheckBox chkConfirmClearDataAlert) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.chkConfirmClearDataAlert = chkConfirmClearDataAlert;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCleardataAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCleardataAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies the root's layout params; adding it happens below.
    View root = inflater.inflate(R.layout.dialog_cleardata_alert, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCleardataAlertBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // btnContinue is checked before chkConfirmClearDataAlert, so if both are absent the message
    // names btnContinue.
    missingId: {
      id = R.id.btnContinue;
      AppCompatButton btnContinue = rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.chkConfirmClearDataAlert;
      CheckBox chkConfirmClearDataAlert = rootView.findViewById(id);
      if (chkConfirmClearDataAlert == null) {
        break missingId;
      }

      // Reached only when both views are found; throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new DialogCleardataAlertBinding((ConstraintLayout) rootView, btnContinue,
          chkConfirmClearDataAlert);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
