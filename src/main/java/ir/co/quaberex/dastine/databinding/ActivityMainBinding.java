/*
 * Wraps the activity_main layout, a RelativeLayout root with two buttons, a Switch and a status
 * TextView. inflate creates the tree and passes it to bind. bind fetches the four children in
 * order and either constructs the binding or throws an error naming the first one that is absent.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import ir.co.quaberex.dastine.R;

public final class ActivityMainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnSmartcard;

  @NonNull
  public final AppCompatButton btnToken;

  @NonNull
  public final Switch dastineSwitch;

  @NonNull
  public final TextView txtDastineStatus;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnSmartcard, @NonNull AppCompatButton btnToken,
      @NonNull Switch dastineSwitch, @NonNull TextView txtDastineStatus) {
    this.rootView = rootView;
    this.btnSmartcard = btnSmartcard;
    this.btnToken = btnToken;
    this.dastineSwitch = dastineSwitch;
    this.txtDastineStatus = txtDastineStatus;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public RelativeLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is added to parent before bind runs, so if bind throws, the inflated view stays
   * attached to parent even though no binding is returned.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A view found under an expected id but of another class, such as a non-Switch at dastineSwitch,
   * throws ClassCastException at the cast instead of the missing-view error.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnSmartcard;
      AppCompatButton btnSmartcard = (AppCompatButton) rootView.findViewById(id);
      if (btnSmartcard == null) {
        break missingId;
      }

      id = R.id.btnToken;
      AppCompatButton btnToken = (AppCompatButton) rootView.findViewById(id);
      if (btnToken == null) {
        break missingId;
      }

      id = R.id.dastineSwitch;
      Switch dastineSwitch = (Switch) rootView.findViewById(id);
      if (dastineSwitch == null) {
        break missingId;
      }

      id = R.id.txtDastineStatus;
      TextView txtDastineStatus = (TextView) rootView.findViewById(id);
      if (txtDastineStatus == null) {
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, btnSmartcard, btnToken,
          dastineSwitch, txtDastineStatus);
    }
    // getResourceName resolves the unfound id so that the message names the view rather than
    // giving a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
