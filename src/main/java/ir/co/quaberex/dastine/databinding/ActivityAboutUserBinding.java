/*
 * Holds typed references to the views of the activity_about_user layout: a ConstraintLayout root,
 * three TextViews and a LinearLayout. inflate creates the layout and passes it to bind. bind looks
 * up each required id under the root and builds the binding only when all are found; otherwise it
 * throws NullPointerException.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ActivityAboutUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutuserCustomercode;

  @NonNull
  public final TextView aboutuserMobilenu;

  @NonNull
  public final TextView aboutuserNid;

  @NonNull
  public final LinearLayout content;

  private ActivityAboutUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aboutuserCustomercode, @NonNull TextView aboutuserMobilenu,
      @NonNull TextView aboutuserNid, @NonNull LinearLayout content) {
    this.rootView = rootView;
    this.aboutuserCustomercode = aboutuserCustomercode;
    this.aboutuserMobilenu = aboutuserMobilenu;
    this.aboutuserNid = aboutuserNid;
    this.content = content;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and the
    // caller must add it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout parameters; the view is added below
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_about_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Ids are checked in the order they are assigned below, so when several views are missing the
    // error names the earliest, for example aboutuser_customercode before aboutuser_nid.
    missingId: {
      id = R.id.aboutuser_customercode;
      TextView aboutuserCustomercode = rootView.findViewById(id);
      if (aboutuserCustomercode == null) {
        break missingId;
      }

      id = R.id.aboutuser_mobilenu;
      TextView aboutuserMobilenu = rootView.findViewById(id);
      if (aboutuserMobilenu == null) {
        break missingId;
      }

      id = R.id.aboutuser_nid;
      TextView aboutuserNid = rootView.findViewById(id);
      if (aboutuserNid == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even when
      // all four views were found.
      return new ActivityAboutUserBinding((ConstraintLayout) rootView, aboutuserCustomercode,
          aboutuserMobilenu, aboutuserNid, content);
    }
    // Reached only when a view is missing. The message carries its full resource name, such as
    // ir.co.quaberex.dastine:id/aboutuser_nid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
