/*
 * Dialog that changes the user PIN on a token through KeyoneCsrManager, from an old PIN, a new PIN
 * and a confirmation. A shared TextWatcher keeps the OK button enabled only while all three fields
 * have text. OK, or Done on the confirmation field, runs the Saripaar validator, which checks the
 * @NotEmpty fields and calls back into onValidationSucceeded or onValidationFailed. On success the
 * digits are passed through a converter, and changePin checks that the PINs match and that the
 * length is valid. It then confirms the applet is ready, calls changeUserPin and maps the returned
 * code to a toast, dismissing only on success. The views are bound in onCreateView, so the watcher
 * and the validator need that method to have run first.
 */
package ir.co.quaberex.dastine;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.Util;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import prirobex.ErrorCode;
import prirobex.KeyoneCsrManager;

public class ChangePinFragmentDialog extends DialogFragment implements Validator.ValidationListener {
    /**
     * Saripaar reads these annotations on the three fields when validate() runs, and each empty
     * field gets the same required-field message.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText etOldPin;
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText etNewPin;
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText etConfirm;
    Button btnOk;
    Button btnBack;
    Validator validator;


    /**
     * One watcher is shared by all three PIN fields, and only onTextChanged acts. It re-checks
     * every field on each change, not just the field that was edited.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            int SDK_INT = Build.VERSION.SDK_INT;
            if (!TextUtils.isEmpty(etOldPin.getText().toString()) & !TextUtils.isEmpty(etNewPin.getText().toString()) & !TextUtils.isEmpty(etConfirm.getText().toString())) {
                // setBackground exists only from API 16, so older devices take the deprecated
                // setBackgroundDrawable path. Both branches apply the same drawable.
                if (SDK_INT < 16) {
                    btnOk.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_sms));
                } else {
                    btnOk.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_sms));
                }
                // The button is enabled only while every field has text, but changePin still
                // repeats its own emptiness check.
                btnOk.setEnabled(true);
            } else {
                if (SDK_INT < 16) {
                    btnOk.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_gray_green_ripple));
                } else {
                    btnOk.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_gray_green_ripple));
                }
                btnOk.setEnabled(false);
            }
        }


        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Runs after validation on the converted field text. The checks come in order: all fields
     * filled, new PIN equal to the confirmation, new PIN length, applet readiness, and only then
     * the token call. Each failure shows an error toast and returns without dismissing the dialog.
     */
    private void changePin() {
        if (!etConfirm.getText().toString().isEmpty() && !etOldPin.getText().toString().isEmpty() && !etNewPin.getText().toString().isEmpty()) {
            if (etNewPin.getText().toString().equals(etConfirm.getText().toString())) {
                // The bounds are inclusive, so lengths 4 through 16 pass and a 3-digit or 17-digit
                // new PIN is rejected. Only the new PIN's length is checked; the old PIN is sent
                // as entered.
                if (etNewPin.getText().toString().length() > 16 || etNewPin.getText().toString().length() < 4) {
                    StyleableToast.makeText(getActivity(), "حداقل طول رمز کاربری 4 و حداکثر 16 عدد می باشد.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }
                // If the constructor throws, the manager stays null. The changeUserPin call below
                // then throws inside its own try, which ends in the generic error toast.
                KeyoneCsrManager keyoneCsrManager = null;
                try {
                    keyoneCsrManager = new KeyoneCsrManager(getActivity());
                    // An applet that is not ready ends the attempt here with an error toast,
                    // before any PIN is sent.
                    if (!keyoneCsrManager.isAppletReady()) {
                        StyleableToast.makeText(getActivity(), "توکن بازنشانی اولیه نشده است!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        return;
                    }

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int res;
                try {
                    // changeUserPin returns an int status code that the branches below classify.
                    // The dialog stays open on every outcome except success.
                    res = keyoneCsrManager.changeUserPin(etOldPin.getText().toString(), etNewPin.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    StyleableToast.makeText(getActivity(), "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }

                // Branch order matters: the success and blocked codes are tested before the range
                // check, so they take precedence even if their values fall in that range.
                if (res == ErrorCode.SUCCESSFUL.getCode()) {
                    StyleableToast.makeText(getActivity(), "عملیات با موفقیت انجام شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                    dismiss();
                } else if (res == ErrorCode.E_PIN_BLOCKED.getCode()) {
                    StyleableToast.makeText(getActivity(), "عملیات با خطا مواجه شد: رمز کاربری مسدود شده است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else if ((res / 10) == 9) {
                    StyleableToast.makeText(getActivity(), "رمز کاربری قدیمی صحیح نمی باشد. تعداد دفعات مجاز برای وارد کردن رمزکاربری : " + res % 10, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else {
                    StyleableToast.makeText(getActivity(), "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                }
            } else {
                StyleableToast.makeText(getActivity(), "عدم تطابق رمزهای کاربری جدید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        } else {
            StyleableToast.makeText(getActivity(), "لطفا تمام اطلاعات ورودی را پر کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }


    /**
     * Takes no arguments, so nothing is passed in a Bundle; all input comes from the three fields.
     */
    public static ChangePinFragmentDialog newInstance() {
        ChangePinFragmentDialog dialog = new ChangePinFragmentDialog();
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Binds the views, registers the validator and the watcher, and wires the buttons. The field
     * references that the validator and the watcher read are assigned only here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_pin, container, false);
        // Validator(this) inspects this fragment's annotated fields, so the EditTexts must be
        // assigned before validate() runs. That holds here because validate() is called only from
        // button clicks after this method returns.
        validator = new Validator(this);
        validator.setValidationListener(this);
        etOldPin = (EditText) view.findViewById(R.id.et_oldpin);
        etNewPin = (EditText) view.findViewById(R.id.et_newpin);
        etConfirm = (EditText) view.findViewById(R.id.et_confirmpin);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnBack = (Button) view.findViewById(R.id.btn_cancel);

        etOldPin.addTextChangedListener(textWatcher);
        etNewPin.addTextChangedListener(textWatcher);
        etConfirm.addTextChangedListener(textWatcher);

        // ViewPump.init installs a process-wide Calligraphy interceptor for the default font. It
        // runs after this dialog's layout has already been inflated.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/desired_font.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                        .build());


        etConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on the confirmation field submits through the OK button only when all three
                // fields have text, and the action is consumed either way. Any other action
                // returns false and gets default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(etOldPin.getText().toString()) & !TextUtils.isEmpty(etNewPin.getText().toString()) & !TextUtils.isEmpty(etConfirm.getText().toString()))
                        btnOk.callOnClick();
                    return true;
                }
                return false;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                // validate() reports its result through onValidationSucceeded or
                // onValidationFailed on this fragment.
                validator.validate();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists by onResume, so the width is forced to match the parent here,
        // and the height follows the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onValidationSucceeded() {
        // Each setText fires the shared TextWatcher again, which re-evaluates the button.
        // changePin then reads the rewritten text, so the converted form is what reaches the
        // token.
        etOldPin.setText(Util.changeNumberToEnglish(etOldPin.getText().toString()));
        etNewPin.setText(Util.changeNumberToEnglish(etNewPin.getText().toString()));
        etConfirm.setText(Util.changeNumberToEnglish(etConfirm.getText().toString()));
        changePin();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Every error's message is shown, but only the first view in the list receives focus.
        boolean first = true;
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());
            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(getActivity(), message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
            // Focus the first invalid view
            if (first) {
                view.requestFocus();
            }
            first = false;
        }
    }
}
