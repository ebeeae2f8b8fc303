/*
 * Wraps the activity_passmanagement layout, a ConstraintLayout root with four buttons and a
 * RelativeLayout content area. inflate creates the tree and hands it to bind, which looks up the
 * five children in order. bind either builds the binding or throws an error naming the first
 * absent id, and the resulting fields are read-only references into that tree.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.co.quaberex.dastine.R;

public final class ActivityPassmanagementBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnchangemngmtpass;

  @NonNull
  public final AppCompatButton btnchangepass;

  @NonNull
  public final AppCompatButton btninitialize;

  @NonNull
  public final AppCompatButton btnunblockpin;

  @NonNull
  public final RelativeLayout content;

  private ActivityPassmanagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnchangemngmtpass, @NonNull AppCompatButton btnchangepass,
      @NonNull AppCompatButton btninitialize, @NonNull AppCompatButton btnunblockpin,
      @NonNull RelativeLayout content) {
    this.rootView = rootView;
    this.btnchangemngmtpass = btnchangemngmtpass;
    this.btnchangepass = btnchangepass;
    this.btninitialize = btninitialize;
    this.btnunblockpin = btnunblockpin;
    this.content = content;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityPassmanagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a null parent, attachToParent must be false; inflate(inflater) uses exactly that pair and
   * returns a detached root.
   */
  @NonNull
  public static ActivityPassmanagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_passmanagement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * content is checked last, after all four buttons, so if content and btnchangepass were both
   * absent the error would name btnchangepass.
   */
  @NonNull
  public static ActivityPassmanagementBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnchangemngmtpass;
      AppCompatButton btnchangemngmtpass = (AppCompatButton) rootView.findViewById(id);
      if (btnchangemngmtpass == null) {
        break missingId;
      }

      id = R.id.btnchangepass;
      AppCompatButton btnchangepass = (AppCompatButton) rootView.findViewById(id);
      if (btnchangepass == null) {
        break missingId;
      }

      id = R.id.btninitialize;
      AppCompatButton btninitialize = (AppCompatButton) rootView.findViewById(id);
      if (btninitialize == null) {
        break missingId;
      }

      id = R.id.btnunblockpin;
      AppCompatButton btnunblockpin = (AppCompatButton) rootView.findViewById(id);
      if (btnunblockpin == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = (RelativeLayout) rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass, so a root that is not a ConstraintLayout
      // shows up as a ClassCastException, never as the missing-view message.
      return new ActivityPassmanagementBinding((ConstraintLayout) rootView, btnchangemngmtpass,
          btnchangepass, btninitialize, btnunblockpin, content);
    }
    // id is the one whose lookup broke the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
