/*
 * Binds the twelve views of the certificate_item layout to typed fields. Unlike the other
 * bindings, inflate here requires a parent, inflates the layout straight into it and then binds
 * the parent itself. As a result getRoot returns that parent, and lookups cover everything under
 * it. bind can also be called directly on any view whose tree contains all twelve ids; otherwise
 * it throws a NullPointerException naming the first absent id.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ir.co.quaberex.dastine.R;

import java.util.Objects;

public final class CertificateItemBinding implements ViewBinding {
  /**
   * Typed only as View, so bind needs no cast; after inflate this is the parent that was passed
   * in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnActivation;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnRenew;

  @NonNull
  public final Button btnRevoke;

  @NonNull
  public final ImageView imgLine;

  @NonNull
  public final ImageView ivMain;

  @NonNull
  public final LinearLayout lnActionBar;

  /**
   * The LinearLayout found under the id root; a separate view from rootView, which getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvIssuer;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvValidDate;

  private CertificateItemBinding(@NonNull View rootView, @NonNull Button btnActivation,
      @NonNull Button btnDelete, @NonNull Button btnRenew, @NonNull Button btnRevoke,
      @NonNull ImageView imgLine, @NonNull ImageView ivMain, @NonNull LinearLayout lnActionBar,
      @NonNull LinearLayout root, @NonNull TextView tvIssuer, @NonNull TextView tvStatus,
      @NonNull TextView tvSubject, @NonNull TextView tvValidDate) {
    this.rootView = rootView;
    this.btnActivation = btnActivation;
    this.btnDelete = btnDelete;
    this.btnRenew = btnRenew;
    this.btnRevoke = btnRevoke;
    this.imgLine = imgLine;
    this.ivMain = ivMain;
    this.lnActionBar = lnActionBar;
    this.root = root;
    this.tvIssuer = tvIssuer;
    this.tvStatus = tvStatus;
    this.tvSubject = tvSubject;
    this.tvValidDate = tvValidDate;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast, before any inflation, with a NullPointerException whose message is parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new views to parent because parent is non-null; its
    // return value, the parent itself, is not used.
    inflater.inflate(R.layout.certificate_item, parent);
    // Binds parent rather than the inflated item, so each lookup searches all of parent and
    // returns the first view with that id in its tree.
    return bind(parent);
  }

  @NonNull
  public static CertificateItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // Lookups run in field order and the first null breaks to the throw, so only the earliest
    // absent view is reported; e.g. if iv_main is missing, the message names iv_main and
    // lnActionBar onward are never searched.
    missingId: {
      id = R.id.btnActivation;
      // Assigning to a typed local casts the found view, so a view of another class under this id
      // throws ClassCastException.
      Button btnActivation = rootView.findViewById(id);
      if (btnActivation == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      Button btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnRenew;
      Button btnRenew = rootView.findViewById(id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.btnRevoke;
      Button btnRevoke = rootView.findViewById(id);
      if (btnRevoke == null) {
        break missingId;
      }

      id = R.id.imgLine;
      ImageView imgLine = rootView.findViewById(id);
      if (imgLine == null) {
        break missingId;
      }

      id = R.id.iv_main;
      ImageView ivMain = rootView.findViewById(id);
      if (ivMain == null) {
        break missingId;
      }

      id = R.id.lnActionBar;
      LinearLayout lnActionBar = rootView.findViewById(id);
      if (lnActionBar == null) {
        break missingId;
      }

      id = R.id.root;
      LinearLayout root = rootView.findViewById(id);
      if (root == null) {
        break missingId;
      }

      id = R.id.tv_issuer;
      TextView tvIssuer = rootView.findViewById(id);
      if (tvIssuer == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = rootView.findViewById(id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.tv_valid_date;
      TextView tvValidDate = rootView.findViewById(id);
      if (tvValidDate == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; no cast is needed because rootView is kept
      // as a plain View.
      return new CertificateItemBinding(rootView, btnActivation, btnDelete, btnRenew, btnRevoke,
          imgLine, ivMain, lnActionBar, root, tvIssuer, tvStatus, tvSubject, tvValidDate);
    }
    // Converts the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
