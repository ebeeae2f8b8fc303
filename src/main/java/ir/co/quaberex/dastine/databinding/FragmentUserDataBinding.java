/*
 * Binds the two buttons and five text inputs of the fragment_user_data layout to typed fields.
 * Callers either use an inflate overload to build the view tree or call bind on an existing one.
 * bind looks up each child by id in a fixed order and passes them, with the RelativeLayout root,
 * to the private constructor. A missing id ends the lookup with a NullPointerException naming that
 * resource, so no binding is created with a null field.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

public final class FragmentUserDataBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnUserDataNext;

  @NonNull
  public final AppCompatButton btnUserDataPrevious;

  @NonNull
  public final TextInputEditText etBirthDate;

  @NonNull
  public final TextInputEditText etCardSerialNumber;

  @NonNull
  public final TextInputEditText etMobile;

  @NonNull
  public final TextInputEditText etNationalCode;

  @NonNull
  public final TextInputEditText etPostalCode;

  /**
   * Reachable only through bind, which supplies the root cast to RelativeLayout and seven checked
   * child views.
   */
  private FragmentUserDataBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnUserDataNext, @NonNull AppCompatButton btnUserDataPrevious,
      @NonNull TextInputEditText etBirthDate, @NonNull TextInputEditText etCardSerialNumber,
      @NonNull TextInputEditText etMobile, @NonNull TextInputEditText etNationalCode,
      @NonNull TextInputEditText etPostalCode) {
    this.rootView = rootView;
    this.btnUserDataNext = btnUserDataNext;
    this.btnUserDataPrevious = btnUserDataPrevious;
    this.etBirthDate = etBirthDate;
    this.etCardSerialNumber = etCardSerialNumber;
    this.etMobile = etMobile;
    this.etNationalCode = etNationalCode;
    this.etPostalCode = etPostalCode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflated root gets no parent-derived layout params and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here whatever the caller asked, so inflate returns the layout's own root. If
    // it attached, it would return parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_user_data, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserDataBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Each failed check breaks out of this block, skipping the return and reaching the error lines
    // below.
    missingId: {
      // Order decides which id is reported. With et_mobile and et_postalCode both missing, the
      // message names et_mobile, which is checked earlier.
      id = R.id.btn_userDataNext;
      AppCompatButton btnUserDataNext = rootView.findViewById(id);
      if (btnUserDataNext == null) {
        break missingId;
      }

      id = R.id.btn_userDataPrevious;
      AppCompatButton btnUserDataPrevious = rootView.findViewById(id);
      if (btnUserDataPrevious == null) {
        break missingId;
      }

      id = R.id.et_birthDate;
      TextInputEditText etBirthDate = rootView.findViewById(id);
      if (etBirthDate == null) {
        break missingId;
      }

      id = R.id.et_cardSerialNumber;
      TextInputEditText etCardSerialNumber = rootView.findViewById(id);
      if (etCardSerialNumber == null) {
        break missingId;
      }

      id = R.id.et_mobile;
      TextInputEditText etMobile = rootView.findViewById(id);
      if (etMobile == null) {
        break missingId;
      }

      id = R.id.et_nationalCode;
      TextInputEditText etNationalCode = rootView.findViewById(id);
      if (etNationalCode == null) {
        break missingId;
      }

      id = R.id.et_postalCode;
      TextInputEditText etPostalCode = rootView.findViewById(id);
      if (etPostalCode == null) {
        break missingId;
      }

      return new FragmentUserDataBinding((RelativeLayout) rootView, btnUserDataNext,
          btnUserDataPrevious, etBirthDate, etCardSerialNumber, etMobile, etNationalCode,
          etPostalCode);
    }
    // id still holds the value of the failed lookup; getResourceName gives its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
