/*
 * Gives typed access to the fragment_ca layout under a FrameLayout root: the next and previous
 * buttons, two AppCompatAutoCompleteTextView fields drpCaList and drpProfileList, and the
 * lblDescription and lblPrice text views. inflate creates the tree and calls bind, which looks up
 * these six children by id in order and only then builds the binding, so every field is non-null.
 * The first absent child makes bind throw NullPointerException with its resource name.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class FragmentCaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnCaNext;

  @NonNull
  public final AppCompatButton btnCaPrevious;

  @NonNull
  public final AppCompatAutoCompleteTextView drpCaList;

  @NonNull
  public final AppCompatAutoCompleteTextView drpProfileList;

  @NonNull
  public final TextView lblDescription;

  @NonNull
  public final TextView lblPrice;

  /**
   * Private, so instances come only from bind after all six lookups succeed.
   */
  private FragmentCaBinding(@NonNull FrameLayout rootView, @NonNull AppCompatButton btnCaNext,
      @NonNull AppCompatButton btnCaPrevious, @NonNull AppCompatAutoCompleteTextView drpCaList,
      @NonNull AppCompatAutoCompleteTextView drpProfileList, @NonNull TextView lblDescription,
      @NonNull TextView lblPrice) {
    this.rootView = rootView;
    this.btnCaNext = btnCaNext;
    this.btnCaPrevious = btnCaPrevious;
    this.drpCaList = drpCaList;
    this.drpProfileList = drpProfileList;
    this.lblDescription = lblDescription;
    this.lblPrice = lblPrice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCaBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, not the parent. The parent
    // still supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_ca, parent, false);
    if (attachToParent) {
      // Requires a non-null parent, as addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCaBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order. For example, if btn_caNext and btn_caPrevious are found but
    // drpCaList is not, the break leaves id as R.id.drpCaList and the later lookups are skipped.
    missingId: {
      id = R.id.btn_caNext;
      AppCompatButton btnCaNext = rootView.findViewById(id);
      if (btnCaNext == null) {
        break missingId;
      }

      id = R.id.btn_caPrevious;
      AppCompatButton btnCaPrevious = rootView.findViewById(id);
      if (btnCaPrevious == null) {
        break missingId;
      }

      id = R.id.drpCaList;
      AppCompatAutoCompleteTextView drpCaList = rootView.findViewById(id);
      if (drpCaList == null) {
        break missingId;
      }

      id = R.id.drpProfileList;
      AppCompatAutoCompleteTextView drpProfileList = rootView.findViewById(id);
      if (drpProfileList == null) {
        break missingId;
      }

      id = R.id.lblDescription;
      TextView lblDescription = rootView.findViewById(id);
      if (lblDescription == null) {
        break missingId;
      }

      id = R.id.lblPrice;
      TextView lblPrice = rootView.findViewById(id);
      if (lblPrice == null) {
        break missingId;
      }

      return new FragmentCaBinding((FrameLayout) rootView, btnCaNext, btnCaPrevious, drpCaList,
          drpProfileList, lblDescription, lblPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the name from getResourceName, such as one
    // ending in id/drpCaList.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
