/*
 * Wraps the activity_initialize layout so callers get typed, non-null references to its views
 * instead of repeated lookups. Either inflate method builds the view tree and hands it to bind.
 * bind looks up each required child by id, wraps the included footer in a FooterBinding, and
 * passes everything to the private constructor. A binding is read-only after construction, and its
 * public fields and getRoot all point into the one tree that bind was given.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

/**
 * Holds one reference per required view; instances come only from bind, since the constructor is
 * private.
 */
public final class ActivityInitializeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnInitCancel;

  @NonNull
  public final AppCompatButton btnInitok;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final TextInputEditText etInitAdminKey;

  @NonNull
  public final TextInputEditText etInitPin;

  @NonNull
  public final TextInputEditText etInitReAdminKey;

  @NonNull
  public final TextInputEditText etInitRePin;

  /**
   * Nested binding for the included footer, so that subtree is reached through this field rather
   * than through a second lookup from the root.
   */
  @NonNull
  public final FooterBinding footerRl;

  @NonNull
  public final AppCompatImageView ivPlayHint;

  @NonNull
  public final TextView lblFirstActivateMessage;

  @NonNull
  public final TextView lblFirstActivateMessageDesc1;

  @NonNull
  public final TextView lblFirstActivateMessageDesc2;

  private ActivityInitializeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnInitCancel, @NonNull AppCompatButton btnInitok,
      @NonNull RelativeLayout content, @NonNull TextInputEditText etInitAdminKey,
      @NonNull TextInputEditText etInitPin, @NonNull TextInputEditText etInitReAdminKey,
      @NonNull TextInputEditText etInitRePin, @NonNull FooterBinding footerRl,
      @NonNull AppCompatImageView ivPlayHint, @NonNull TextView lblFirstActivateMessage,
      @NonNull TextView lblFirstActivateMessageDesc1,
      @NonNull TextView lblFirstActivateMessageDesc2) {
    this.rootView = rootView;
    this.btnInitCancel = btnInitCancel;
    this.btnInitok = btnInitok;
    this.content = content;
    this.etInitAdminKey = etInitAdminKey;
    this.etInitPin = etInitPin;
    this.etInitReAdminKey = etInitReAdminKey;
    this.etInitRePin = etInitRePin;
    this.footerRl = footerRl;
    this.ivPlayHint = ivPlayHint;
    this.lblFirstActivateMessage = lblFirstActivateMessage;
    this.lblFirstActivateMessageDesc1 = lblFirstActivateMessageDesc1;
    this.lblFirstActivateMessageDesc2 = lblFirstActivateMessageDesc2;
  }

  /**
   * Returns the same object as getRoot_2, widened to View for callers that need no specific layout
   * type.
   */
  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityInitializeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToParent false, so parent only supplies layout
   * parameters, and the child is then added by hand. A null parent with attachToParent true
   * therefore fails at addView with a NullPointerException. For example, inflate(inflater) passes
   * null and false, so the root comes back detached.
   */
  @NonNull
  public static ActivityInitializeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_initialize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up views in a fixed order and stops at the first one that is absent, so when several are
   * missing only the first in this order is reported. A view of an unexpected class fails with a
   * ClassCastException at its cast rather than with the missing-view message, and the root itself
   * must be a ConstraintLayout.
   */
  @NonNull
  public static ActivityInitializeBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_InitCancel;
      AppCompatButton btnInitCancel = (AppCompatButton) rootView.findViewById(id);
      if (btnInitCancel == null) {
        break missingId;
      }

      id = R.id.btn_Initok;
      AppCompatButton btnInitok = (AppCompatButton) rootView.findViewById(id);
      if (btnInitok == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = (RelativeLayout) rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.et_InitAdminKey;
      TextInputEditText etInitAdminKey = (TextInputEditText) rootView.findViewById(id);
      if (etInitAdminKey == null) {
        break missingId;
      }

      id = R.id.et_InitPin;
      TextInputEditText etInitPin = (TextInputEditText) rootView.findViewById(id);
      if (etInitPin == null) {
        break missingId;
      }

      id = R.id.et_InitReAdminKey;
      TextInputEditText etInitReAdminKey = (TextInputEditText) rootView.findViewById(id);
      if (etInitReAdminKey == null) {
        break missingId;
      }

      id = R.id.et_InitRePin;
      TextInputEditText etInitRePin = (TextInputEditText) rootView.findViewById(id);
      if (etInitRePin == null) {
        break missingId;
      }

      id = R.id.footer_rl;
      View footerRl = rootView.findViewById(id);
      if (footerRl == null) {
        break missingId;
      }
      // The footer view is passed to FooterBinding.bind, and any exception thrown there propagates
      // out of this method uncaught.
      FooterBinding binding_footerRl = FooterBinding.bind(footerRl);

      id = R.id.ivPlayHint;
      AppCompatImageView ivPlayHint = (AppCompatImageView) rootView.findViewById(id);
      if (ivPlayHint == null) {
        break missingId;
      }

      id = R.id.lblFirstActivateMessage;
      TextView lblFirstActivateMessage = (TextView) rootView.findViewById(id);
      if (lblFirstActivateMessage == null) {
        break missingId;
      }

      id = R.id.lblFirstActivateMessageDesc1;
      TextView lblFirstActivateMessageDesc1 = (TextView) rootView.findViewById(id);
      if (lblFirstActivateMessageDesc1 == null) {
        break missingId;
      }

      id = R.id.lblFirstActivateMessageDesc2;
      TextView lblFirstActivateMessageDesc2 = (TextView) rootView.findViewById(id);
      if (lblFirstActivateMessageDesc2 == null) {
        break missingId;
      }

      return new ActivityInitializeBinding((ConstraintLayout) rootView, btnInitCancel, btnInitok,
          content, etInitAdminKey, etInitPin, etInitReAdminKey, etInitRePin, binding_footerRl,
          ivPlayHint, lblFirstActivateMessage, lblFirstActivateMessageDesc1,
          lblFirstActivateMessageDesc2);
    }
    // id still holds the last value assigned before the break, which is the id that was not found.
    // getResourceName turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
