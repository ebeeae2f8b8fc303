/*
 * Binds the header layout: a MaterialButton and an ImageView found by id, plus the RelativeLayout
 * root, exposed both through getRoot and as the header field. inflate builds the tree and calls
 * bind. bind looks up btn_more and then headerLogo, throwing a NullPointerException that names the
 * first id it cannot find.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import ir.co.quaberex.dastine.R;

public final class HeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnMore;

  /**
   * Same object as rootView; bind assigns it from the root itself rather than by a lookup.
   */
  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView headerLogo;

  private HeaderBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton btnMore,
      @NonNull RelativeLayout header, @NonNull ImageView headerLogo) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.header = header;
    this.headerLogo = headerLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false, so root is the header layout's own root. Attaching happens below when
    // requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.btn_more;
      MaterialButton btnMore = rootView.findViewById(id);
      if (btnMore == null) {
        break missingId;
      }

      // No lookup and no null check: the root is the header view, so this step never takes the
      // missing-id path, though a root that is not a RelativeLayout throws ClassCastException
      // here.
      RelativeLayout header = (RelativeLayout) rootView;

      id = R.id.headerLogo;
      ImageView headerLogo = rootView.findViewById(id);
      if (headerLogo == null) {
        break missingId;
      }

      return new HeaderBinding((RelativeLayout) rootView, btnMore, header, headerLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
