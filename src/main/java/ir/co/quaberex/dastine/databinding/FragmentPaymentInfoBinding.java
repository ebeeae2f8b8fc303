/*
 * Holds direct, typed references to the buttons, text inputs and labels of the
 * fragment_payment_info layout, so callers need no per-view lookups. Either inflate overload
 * builds the view tree and hands its root to bind. bind looks up each of the fifteen child views
 * by id in a fixed order and passes them, with the root, to the private constructor. The first id
 * that is not found stops the lookup with a NullPointerException naming that resource, so a
 * returned binding has every field non-null. The fields are final and set once, so a binding stays
 * tied to the one view tree it was built from.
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
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class FragmentPaymentInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view passed to bind itself, not a child found by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnPaymentInfoNext;

  @NonNull
  public final AppCompatButton btnPaymentInfoPre;

  @NonNull
  public final AppCompatButton btnRequestOTP;

  @NonNull
  public final AppCompatButton btnValidatePaymentId;

  @NonNull
  public final TextInputEditText etCvCode;

  @NonNull
  public final TextInputEditText etExpDateMonth;

  @NonNull
  public final TextInputEditText etExpDateYear;

  /**
   * etPan1 to etPan4 are four separate inputs, each looked up and null-checked on its own in bind.
   */
  @NonNull
  public final TextInputEditText etPan1;

  @NonNull
  public final TextInputEditText etPan2;

  @NonNull
  public final TextInputEditText etPan3;

  @NonNull
  public final TextInputEditText etPan4;

  @NonNull
  public final TextInputEditText etPaymentId;

  @NonNull
  public final TextInputEditText etSecondPass;

  @NonNull
  public final TextView lblPricecardinfo;

  @NonNull
  public final TextView lblpooyaa;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private FragmentPaymentInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnPaymentInfoNext, @NonNull AppCompatButton btnPaymentInfoPre,
      @NonNull AppCompatButton btnRequestOTP, @NonNull AppCompatButton btnValidatePaymentId,
      @NonNull TextInputEditText etCvCode, @NonNull TextInputEditText etExpDateMonth,
      @NonNull TextInputEditText etExpDateYear, @NonNull TextInputEditText etPan1,
      @NonNull TextInputEditText etPan2, @NonNull TextInputEditText etPan3,
      @NonNull TextInputEditText etPan4, @NonNull TextInputEditText etPaymentId,
      @NonNull TextInputEditText etSecondPass, @NonNull TextView lblPricecardinfo,
      @NonNull TextView lblpooyaa) {
    this.rootView = rootView;
    this.btnPaymentInfoNext = btnPaymentInfoNext;
    this.btnPaymentInfoPre = btnPaymentInfoPre;
    this.btnRequestOTP = btnRequestOTP;
    this.btnValidatePaymentId = btnValidatePaymentId;
    this.etCvCode = etCvCode;
    this.etExpDateMonth = etExpDateMonth;
    this.etExpDateYear = etExpDateYear;
    this.etPan1 = etPan1;
    this.etPan2 = etPan2;
    this.etPan3 = etPan3;
    this.etPan4 = etPan4;
    this.etPaymentId = etPaymentId;
    this.etSecondPass = etSecondPass;
    this.lblPricecardinfo = lblPricecardinfo;
    this.lblpooyaa = lblpooyaa;
  }

  /**
   * Returns the root view passed to bind, typed as RelativeLayout so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a parent
   * and the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentPaymentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentPaymentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, even when a parent is given: the parent only supplies layout
    // params. Attaching is done below, so root stays the layout's own root; if inflate attached,
    // it would return parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_payment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere; findViewById searches rootView and its descendants.
   */
  @NonNull
  public static FragmentPaymentInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return so that only the
    // error lines below run.
    missingId: {
      // Lookups run in field order, and only the first missing view is reported. For example, with
      // et_pan2 and et_pan3 both absent, the message names et_pan2.
      id = R.id.btn_paymentInfo_next;
      AppCompatButton btnPaymentInfoNext = rootView.findViewById(id);
      if (btnPaymentInfoNext == null) {
        break missingId;
      }

      id = R.id.btn_paymentInfo_pre;
      AppCompatButton btnPaymentInfoPre = rootView.findViewById(id);
      if (btnPaymentInfoPre == null) {
        break missingId;
      }

      id = R.id.btnRequestOTP;
      AppCompatButton btnRequestOTP = rootView.findViewById(id);
      if (btnRequestOTP == null) {
        break missingId;
      }

      id = R.id.btnValidatePaymentId;
      AppCompatButton btnValidatePaymentId = rootView.findViewById(id);
      if (btnValidatePaymentId == null) {
        break missingId;
      }

      id = R.id.et_cvCode;
      TextInputEditText etCvCode = rootView.findViewById(id);
      if (etCvCode == null) {
        break missingId;
      }

      id = R.id.et_expDateMonth;
      TextInputEditText etExpDateMonth = rootView.findViewById(id);
      if (etExpDateMonth == null) {
        break missingId;
      }

      id = R.id.et_expDateYear;
      TextInputEditText etExpDateYear = rootView.findViewById(id);
      if (etExpDateYear == null) {
        break missingId;
      }

      id = R.id.et_pan1;
      TextInputEditText etPan1 = rootView.findViewById(id);
      if (etPan1 == null) {
        break missingId;
      }

      id = R.id.et_pan2;
      TextInputEditText etPan2 = rootView.findViewById(id);
      if (etPan2 == null) {
        break missingId;
      }

      id = R.id.et_pan3;
      TextInputEditText etPan3 = rootView.findViewById(id);
      if (etPan3 == null) {
        break missingId;
      }

      id = R.id.et_pan4;
      TextInputEditText etPan4 = rootView.findViewById(id);
      if (etPan4 == null) {
        break missingId;
      }

      id = R.id.et_payment_id;
      TextInputEditText etPaymentId = rootView.findViewById(id);
      if (etPaymentId == null) {
        break missingId;
      }

      id = R.id.et_secondPass;
      TextInputEditText etSecondPass = rootView.findViewById(id);
      if (etSecondPass == null) {
        break missingId;
      }

      id = R.id.lblPricecardinfo;
      TextView lblPricecardinfo = rootView.findViewById(id);
      if (lblPricecardinfo == null) {
        break missingId;
      }

      id = R.id.lblpooyaa;
      TextView lblpooyaa = rootView.findViewById(id);
      if (lblpooyaa == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all fifteen lookups succeed; a root of
      // another type throws ClassCastException here.
      return new FragmentPaymentInfoBinding((RelativeLayout) rootView, btnPaymentInfoNext,
          btnPaymentInfoPre, btnRequestOTP, btnValidatePaymentId, etCvCode, etExpDateMonth,
          etExpDateYear, etPan1, etPan2, etPan3, etPan4, etPaymentId, etSecondPass, lblPricecardinfo,
          lblpooyaa);
    }
    // id still holds the value of the lookup that failed, and getResourceName turns it into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly filled binding, so every public field can stay
    // @NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
