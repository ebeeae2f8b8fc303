/*
 * Binds the item_notif layout: a CardView root holding an image, a ConstraintLayout panel and
 * three text views, each found by id. inflate builds the tree, optionally adds it to a parent, and
 * hands the root to bind. bind looks up the five children in order and gives them, with the root,
 * to the private constructor. The first id not found ends binding with a NullPointerException
 * naming it, so every field of a returned binding is non-null.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

public final class ItemNotifBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView ivMain;

  /**
   * A child container found by id; it is a separate view from rootView.
   */
  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final AppCompatTextView tvOwner;

  @NonNull
  public final AppCompatTextView tvSubject;

  @NonNull
  public final AppCompatTextView tvTime;

  private ItemNotifBinding(@NonNull CardView rootView, @NonNull AppCompatImageView ivMain,
      @NonNull ConstraintLayout panel, @NonNull AppCompatTextView tvOwner,
      @NonNull AppCompatTextView tvSubject, @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.ivMain = ivMain;
    this.panel = panel;
    this.tvOwner = tvOwner;
    this.tvSubject = tvSubject;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotifBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout params only. Passing false keeps root as the card rather
    // than the parent, which bind needs because it casts root to CardView.
    View root = inflater.inflate(R.layout.item_notif, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotifBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // A failed lookup breaks to the lines after this block. With tv_owner and tv_time both
    // missing, the message names tv_owner, which is checked first.
    missingId: {
      id = R.id.iv_main;
      AppCompatImageView ivMain = rootView.findViewById(id);
      if (ivMain == null) {
        break missingId;
      }

      id = R.id.panel;
      ConstraintLayout panel = rootView.findViewById(id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.tv_owner;
      AppCompatTextView tvOwner = rootView.findViewById(id);
      if (tvOwner == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      AppCompatTextView tvSubject = rootView.findViewById(id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.tv_time;
      AppCompatTextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; a root that is not a CardView throws
      // ClassCastException at this cast.
      return new ItemNotifBinding((CardView) rootView, ivMain, panel, tvOwner, tvSubject, tvTime);
    }
    // id still holds the failed lookup's value, turned into its package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
