/*
 * Holds direct references to the views of the activity_revoke_duplicate_cert layout, which has two
 * buttons and four text labels under a FrameLayout root. A caller gets an instance from inflate,
 * which builds the view tree and passes its root to bind, or from bind on a view tree it already
 * has. bind looks up each child once, so later access is a plain field read. An instance is
 * created only when all six views exist; otherwise bind throws before construction.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ActivityRevokeDuplicateCertBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnCancelRevokeCert;

  @NonNull
  public final AppCompatButton btnRevokeCert;

  @NonNull
  public final TextView lblCn;

  @NonNull
  public final TextView lblExpDate;

  @NonNull
  public final TextView lblIssuer;

  @NonNull
  public final TextView lblSn;

  private ActivityRevokeDuplicateCertBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnCancelRevokeCert, @NonNull AppCompatButton btnRevokeCert,
      @NonNull TextView lblCn, @NonNull TextView lblExpDate, @NonNull TextView lblIssuer,
      @NonNull TextView lblSn) {
    this.rootView = rootView;
    this.btnCancelRevokeCert = btnCancelRevokeCert;
    this.btnRevokeCert = btnRevokeCert;
    this.lblCn = lblCn;
    this.lblExpDate = lblExpDate;
    this.lblIssuer = lblIssuer;
    this.lblSn = lblSn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRevokeDuplicateCertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRevokeDuplicateCertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false and then added with addView, so the returned
    // View is the layout's own root, which bind needs. Inflating with true would return the parent
    // instead. If attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_revoke_duplicate_cert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRevokeDuplicateCertBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. When a view is missing, the break leaves
    // id naming that view. Checks run in field order and stop at the first miss.
    missingId: {
      id = R.id.btn_cancelRevokeCert;
      AppCompatButton btnCancelRevokeCert = rootView.findViewById(id);
      if (btnCancelRevokeCert == null) {
        break missingId;
      }

      id = R.id.btn_RevokeCert;
      AppCompatButton btnRevokeCert = rootView.findViewById(id);
      if (btnRevokeCert == null) {
        break missingId;
      }

      id = R.id.lblCn;
      TextView lblCn = rootView.findViewById(id);
      if (lblCn == null) {
        break missingId;
      }

      id = R.id.lblExpDate;
      TextView lblExpDate = rootView.findViewById(id);
      if (lblExpDate == null) {
        break missingId;
      }

      id = R.id.lblIssuer;
      TextView lblIssuer = rootView.findViewById(id);
      if (lblIssuer == null) {
        break missingId;
      }

      id = R.id.lblSn;
      TextView lblSn = rootView.findViewById(id);
      if (lblSn == null) {
        break missingId;
      }

      return new ActivityRevokeDuplicateCertBinding((FrameLayout) rootView, btnCancelRevokeCert,
          btnRevokeCert, lblCn, lblExpDate, lblIssuer, lblSn);
    }
    // For example, if lblIssuer is absent, id still holds its ID, and the message ends with that
    // resource's full name in package:id/entry form, such as :id/lblIssuer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
