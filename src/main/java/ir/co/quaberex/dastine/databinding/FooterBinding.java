/*
 * Gives typed access to the footer layout, whose root is itself a RelativeLayout holding the
 * lblVersion text view. The inflate methods build the tree and pass its root to bind. bind
 * resolves lblVersion by id and throws NullPointerException naming it if it is absent.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class FooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, exposed publicly under its layout name.
   */
  @NonNull
  public final RelativeLayout footer;

  @NonNull
  public final TextView lblVersion;

  private FooterBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout footer,
      @NonNull TextView lblVersion) {
    this.rootView = rootView;
    this.footer = footer;
    this.lblVersion = lblVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.footer, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This is a cast, not a lookup, so this step cannot break out, and the only id that can be
      // missing is lblVersion.
      RelativeLayout footer = (RelativeLayout) rootView;

      id = R.id.lblVersion;
      TextView lblVersion = rootView.findViewById(id);
      if (lblVersion == null) {
        break missingId;
      }

      return new FooterBinding((RelativeLayout) rootView, footer, lblVersion);
    }
    // id is always R.id.lblVersion here, since that is the only lookup that can break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
