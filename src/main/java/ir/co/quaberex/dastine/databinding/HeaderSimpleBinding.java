/*
 * Binds the header_simple layout: one ImageView found by id, plus the RelativeLayout root, exposed
 * both through getRoot and as headerSimple. inflate creates the tree and forwards its root to
 * bind, which throws a NullPointerException naming headerLogo when that view is absent.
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

import ir.co.quaberex.dastine.R;

public final class HeaderSimpleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView headerLogo;

  /**
   * Same object as rootView; it is not looked up by id.
   */
  @NonNull
  public final RelativeLayout headerSimple;

  private HeaderSimpleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView headerLogo,
      @NonNull RelativeLayout headerSimple) {
    this.rootView = rootView;
    this.headerLogo = headerLogo;
    this.headerSimple = headerSimple;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so inflate returns this layout's root, not the parent. When attachToParent
    // is true the root is added below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.header_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderSimpleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // headerLogo is the only lookup, so it is the only id this path can report.
    missingId: {
      id = R.id.headerLogo;
      ImageView headerLogo = rootView.findViewById(id);
      if (headerLogo == null) {
        break missingId;
      }

      RelativeLayout headerSimple = (RelativeLayout) rootView;

      return new HeaderSimpleBinding((RelativeLayout) rootView, headerLogo, headerSimple);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
