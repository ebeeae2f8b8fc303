/*
 * Binds the activity_sign_queue layout into final fields: a ConstraintLayout root holding a header
 * include, a hint image and a RecyclerView. inflate creates the tree and passes its root to bind.
 * bind finds each child and builds the object only when all three are present.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ActivitySignQueueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the HeaderCenterBinding built from the view with ID header, not the raw view.
   */
  @NonNull
  public final HeaderCenterBinding header;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final RecyclerView recycleView;

  private ActivitySignQueueBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderCenterBinding header, @NonNull AppCompatImageView ivPlayHint,
      @NonNull RecyclerView recycleView) {
    this.rootView = rootView;
    this.header = header;
    this.ivPlayHint = ivPlayHint;
    this.recycleView = recycleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflating, so bind receives the layout root and not
    // parent.
    View root = inflater.inflate(R.layout.activity_sign_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignQueueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }
      // The include is wrapped only after its null check, so HeaderCenterBinding.bind is never
      // given null from here. The header is checked before ivPlayHint and recycleView, so if the
      // header is missing, it is the view reported.
      HeaderCenterBinding binding_header = HeaderCenterBinding.bind(header);

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.recycleView;
      RecyclerView recycleView = rootView.findViewById(id);
      if (recycleView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivitySignQueueBinding((ConstraintLayout) rootView, binding_header, ivPlayHint,
          recycleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
