/*
 * Shows a dialog where the user enters a PUK, a new PIN and its confirmation, and uses them to
 * unblock the PIN on a token through KeyoneCsrManager. One TextWatcher on all three fields enables
 * the OK button and swaps its background only while every field has text. Both the keyboard's Done
 * action on the confirm field and the OK button lead to unBlockPin. unBlockPin normalizes the
 * digits, validates the entries in a fixed order and checks that the token's applet is ready. It
 * then calls unblockPin and reports each outcome with a styled toast, dismissing the dialog only
 * on success.
 */
package ir.co.quaberex.dastine;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.Util;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import prirobex.KeyoneCsrManager;

public class UnblockPinFragmentDialog extends DialogFragment {

    private String whereToComeBack;
    private ImageView toolbar_logo;
    private ImageView toolbar_backIcoin;
    private TextView toolbar_title;
    private TextView lblVersion;
    RelativeLayout footer;
    /**
     * These view references are bound in onCreateView and are null before it, so the watcher and
     * unBlockPin must only run once the view exists.
     */
    EditText etNewPin;
    EditText etPuk;
    EditText etConfirm;
    Button btnOk;
    Button btnBack;


    public static UnblockPinFragmentDialog newInstance() {
        UnblockPinFragmentDialog frag = new UnblockPinFragmentDialog();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set here because the dialog has a window by the time the fragment resumes;
        // the dialog takes the full screen width while its height follows its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_unblock_pin, container, false);


        etNewPin = (EditText) view.findViewById(R.id.et_newpin);
        etConfirm = (EditText) view.findViewById(R.id.et_confirmpin);
        etPuk = (EditText) view.findViewById(R.id.et_puk);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnBack = (Button) view.findViewById(R.id.btn_cancel);

        // One watcher instance serves all three fields, so any edit re-checks all three together
        // rather than only the field that changed.
        etPuk.addTextChangedListener(textWatcher);
        etNewPin.addTextChangedListener(textWatcher);
        etConfirm.addTextChangedListener(textWatcher);

        //set the default font for inflated views
        ViewPump
                .init(ViewPump.builder()
                        .addInterceptor(
                                new CalligraphyInterceptor(
                                        new CalligraphyConfig.Builder()
                                                .setDefaultFontPath("fonts/desired_font.ttf")
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build());

        etConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Any Done action is reported as handled, even when a field is empty and nothing
                // is submitted, so the keyboard's default Done handling does not run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The single & evaluates all three emptiness checks; callOnClick runs the OK
                    // listener directly, so Done takes the same path into unBlockPin as a tap.
                    if (!TextUtils.isEmpty(etPuk.getText().toString()) &
                            !TextUtils.isEmpty(etNewPin.getText().toString()) &
                            !TextUtils.isEmpty(etConfirm.getText().toString())) {
                        btnOk.callOnClick();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                unBlockPin();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                UnblockPinFragmentDialog.this.dismiss();
            }
        });

        return view;
    }

    /**
     * The watcher is created with the fragment, before the views exist; it only fires after
     * onCreateView attaches it, and getActivity() must then be non-null because the drawables are
     * loaded through it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the EditTexts rather than charSequence, since the changed field is unknown
            // here; e.g. PUK "1", new PIN "1234" and an empty confirm give the gray drawable and a
            // disabled button, then typing into confirm switches to button_sms and enables it.
            final int sdk = android.os.Build.VERSION.SDK_INT;
            if (!TextUtils.isEmpty(etPuk.getText().toString()) &
                    !TextUtils.isEmpty(etNewPin.getText().toString()) &
                    !TextUtils.isEmpty(etConfirm.getText().toString())) {
                // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                // setBackgroundDrawable for the same result.
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    btnOk.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_sms));
                } else {
                    btnOk.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_sms));
                }
                btnOk.setEnabled(true);
            } else {
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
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

    private void unBlockPin() {
        // Each field is rewritten through Util.changeNumberToEnglish before any check, so the
        // comparisons and the token call see the converted text; each setText also fires
        // textWatcher, which re-evaluates the OK button.
        etPuk.setText(Util.changeNumberToEnglish(etPuk.getText().toString()));
        etNewPin.setText(Util.changeNumberToEnglish(etNewPin.getText().toString()));
        etConfirm.setText(Util.changeNumberToEnglish(etConfirm.getText().toString()));
        if (!etConfirm.getText().toString().isEmpty() &&
                !etPuk.getText().toString().isEmpty() &&
                !etNewPin.getText().toString().isEmpty()) {
            // Checks stop at the first failure in this order: mismatch, then length, then equality
            // with the PUK; e.g. PUK "1234", new PIN "1234" and confirm "1234" pass the first two
            // and are rejected by the third.
            if (!etNewPin.getText().toString().equals(etConfirm.getText().toString())) {
                StyleableToast.makeText(getActivity(), "عدم تطابق رمزهای کاربری", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            } else if (etNewPin.getText().toString().length() > 16 || etNewPin.getText().toString().length() < 4) {
                StyleableToast.makeText(getActivity(), "حداقل طول رمز کاربری 4 و حداکثر 16 کاراکتر می باشد.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            } else if (etNewPin.getText().toString().equals(etPuk.getText().toString())) {
                StyleableToast.makeText(getActivity(), "رمزهای کاربری و مدیریتی باید متفاوت باشند.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            } else {
                // stays false when the token call fails
                boolean isUnblocked = false;
                // Each catch below returns, so the second try block only runs with a constructed
                // manager whose applet reported ready.
                KeyoneCsrManager csrManager = null;
                try {
                    csrManager = new KeyoneCsrManager(getActivity());
                    if (!csrManager.isAppletReady()) {
                        StyleableToast.makeText(getActivity(), "توکن بازنشانی اولیه نشده است!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        return;
                    }
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                    StyleableToast.makeText(getActivity(), "خطا در ارتباط با توکن", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    StyleableToast.makeText(getActivity(), "خطا در ارتباط با توکن", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    StyleableToast.makeText(getActivity(), "خطا در ارتباط با توکن", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }
                try {
                    // The PUK is passed first and the new PIN second; any exception gets the same
                    // error toast as the construction failures above.
                    isUnblocked = csrManager.unblockPin(etPuk.getText().toString(), etNewPin.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StyleableToast.makeText(getActivity(), "خطا در ارتباط با توکن", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }
                // True shows the success-styled toast and dismisses; false shows an error toast
                // and keeps the dialog open with the entries intact.
                if (isUnblocked) {
                    StyleableToast.makeText(getActivity(), "عملیات با موفقیت انجام شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                    this.dismiss();
                } else {
                    StyleableToast.makeText(getActivity(), "رمز مدیریتی صحیح نمی باشد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                }

            }
        } else {
            StyleableToast.makeText(getActivity(), "لطفا تمام اطلاعات ورودی را پر کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }


    /**
     * Disables the view and re-enables it 500 ms later through a Runnable posted to the view, so
     * taps within that window are ignored.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

}
