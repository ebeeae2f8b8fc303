/*
 * Binds the two buttons and two text views of the fragment_update_message layout to typed fields.
 * inflate creates the tree and forwards its root to bind, which finds each child by id in order.
 * bind stops at the first missing one with a NullPointerException naming it; otherwise it passes
 * all four, with the LinearLayout root, to the private constructor.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class FragmentUpdateMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton thisBtnCancel;

  @NonNull
  public final AppCompatButton thisBtnOk;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTitle;

  /**
   * Only bind calls this, and only once all four lookups have returned non-null views.
   */
  private FragmentUpdateMessageBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton thisBtnCancel, @NonNull AppCompatButton thisBtnOk,
      @NonNull TextView txtDescription, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.thisBtnCancel = thisBtnCancel;
    this.thisBtnOk = thisBtnOk;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout params only; attaching is done separately, so root stays
    // the inflated LinearLayout rather than the parent.
    View root = inflater.inflate(R.layout.fragment_update_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateMessageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // A null lookup breaks here, past the return. With this_btn_ok and txt_title both absent, the
    // error names this_btn_ok because it is checked first.
    missingId: {
      id = R.id.this_btn_cancel;
      AppCompatButton thisBtnCancel = rootView.findViewById(id);
      if (thisBtnCancel == null) {
        break missingId;
      }

      id = R.id.this_btn_ok;
      AppCompatButton thisBtnOk = rootView.findViewById(id);
      if (thisBtnOk == null) {
        break missingId;
      }

      id = R.id.txt_description;
      TextView txtDescription = rootView.findViewById(id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass; a root other than a LinearLayout throws
      // ClassCastException.
      return new FragmentUpdateMessageBinding((LinearLayout) rootView, thisBtnCancel, thisBtnOk,
          txtDescription, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
