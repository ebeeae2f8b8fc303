/*
 * Shows a dialog that collects a new admin key and user PIN, each entered twice, and resets a
 * token with them through KeyoneCsrManager. Pressing OK runs the Saripaar validator; on success
 * the four fields are passed through Util.changeNumberToEnglish and initializeToken applies
 * further checks before calling initialize. Depending on isAppletReady, the reset either waits
 * behind a warning dialog or runs at once and then offers two follow-up choices. A successful
 * reset always deletes the saved CSR file. Separately, an image button toggles an audio hint whose
 * on/off state is stored in preferences and drives auto-play two seconds after the view is built.
 */
package ir.co.quaberex.dastine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastine.views.CustomSuccessDialgoWithTwoButton;
import ir.co.quaberex.dastine.views.CustomSuccessDialog;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import prirobex.KeyoneCsrManager;

public class InitializeTokenFragmentDialog extends DialogFragment implements Validator.ValidationListener{
    Button btnOk,btnCancel;
    /**
     * In Java a field annotation applies to every declarator in the declaration, so Saripaar
     * checks all four EditTexts for emptiness, not only the first.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    private EditText et_initAdminKey, et_initReAdminKey, etInitNewPin,etInitRePin;
    /**
     * Reset to null at the start of each attempt, so a failed constructor leaves it null and
     * initializeToken can detect that instead of reusing an older instance.
     */
    private KeyoneCsrManager keyOne = null;
    Validator validator;
    AppCompatImageView ivPlayHint;

    /**
     * Runs only after initialize has returned without throwing, so a failed reset leaves the
     * stored CSR file in place.
     */
    private void deleteSavedCsrFile() {
        SharedPrefrencesFunctions.deleteSavedCsrFile(getActivity());
    }




    // Enables the OK button only when all four fields are filled in
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setBackground exists only from API 16 (JELLY_BEAN); older devices need the
            // deprecated setBackgroundDrawable, and the enable rule is the same in both branches.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
                // The gray drawable and setEnabled(false) are applied together, so the button
                // looks disabled exactly when it is disabled.
                if(!TextUtils.isEmpty(et_initAdminKey.getText().toString())&!TextUtils.isEmpty(et_initReAdminKey.getText().toString())&!TextUtils.isEmpty(etInitNewPin.getText().toString())&!TextUtils.isEmpty(etInitRePin.getText().toString())) {
                    btnOk.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.button_sms));
                    btnOk.setEnabled(true);
                }else{
                    btnOk.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.button_gray_green_ripple));
                    btnOk.setEnabled(false);
                }
            }else{
                if(!TextUtils.isEmpty(et_initAdminKey.getText().toString())&!TextUtils.isEmpty(et_initReAdminKey.getText().toString())&!TextUtils.isEmpty(etInitNewPin.getText().toString())&!TextUtils.isEmpty(etInitRePin.getText().toString())) {
                    btnOk.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.button_sms));
                    btnOk.setEnabled(true);
                }else{
                    btnOk.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.button_gray_green_ripple));
                    btnOk.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change.
     */
    public InitializeTokenFragmentDialog() {
    }

    /**
     * Passes no arguments bundle; all state comes from the inflated views.
     */
    public static InitializeTokenFragmentDialog newInstance(){
        InitializeTokenFragmentDialog dialog=new InitializeTokenFragmentDialog();
        return dialog;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: empty fields, admin-key
     * mismatch, PIN mismatch, admin-key length, PIN length, then admin key equal to PIN. For
     * example admin "1234" with PIN "1234" passes both length checks but is rejected by the last
     * one.
     */
    public void initializeToken() {
        if (et_initAdminKey.getText().toString().isEmpty() || et_initReAdminKey.getText().toString().isEmpty() ||
                etInitNewPin.getText().toString().isEmpty() ||  etInitRePin.getText().toString().isEmpty()) {
            StyleableToast.makeText(getActivity(), "لطفا تمام اطلاعات ورودی را پر کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else if (!et_initAdminKey.getText().toString().equals(et_initReAdminKey.getText().toString())) {
            StyleableToast.makeText(getActivity(), "عدم تطابق کلیدهای مدیریتی", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else if (!etInitNewPin.getText().toString().equals(etInitRePin.getText().toString())) {
            StyleableToast.makeText(getActivity(), "عدم تطابق رمزهای کاربری", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else if (et_initAdminKey.getText().toString().length() > 24 || et_initAdminKey.getText().toString().length() < 4) {
            StyleableToast.makeText(getActivity(), "حداقل طول کلید مدیریتی 4 و حداکثر 24 کاراکتر می باشد.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else if (etInitNewPin.getText().toString().length() > 16 || etInitNewPin.getText().toString().length() < 4) {
            StyleableToast.makeText(getActivity(), "حداقل طول رمز کاربری 4 و حداکثر 16 کاراکتر می باشد.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else if (et_initAdminKey.getText().toString().equals(etInitNewPin.getText().toString())) {
            StyleableToast.makeText(getActivity(), "رمزهای کاربری و مدیریتی باید متفاوت باشند.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else {
            keyOne = null;
            try {
                // The constructor declares three checked exceptions; each one is only logged, and
                // the null check below turns any of them into a single error toast.
                keyOne = new KeyoneCsrManager(getActivity());
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (keyOne == null) {
                StyleableToast.makeText(getActivity(), "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            try {
                // When isAppletReady is true, initialize is deferred until the user confirms the
                // warning; otherwise it runs right away in the else branch.
                if (keyOne.isAppletReady()) {
                    // The listener keeps this local copy, so a later attempt that reassigns keyOne
                    // does not change which manager the confirm button initializes.
                    KeyoneCsrManager finalKeyOne1 = keyOne;
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(), "هشدار!", "باتوجه به آن که طی فرآیند بازنشانی، تمامی گواهی‌ها و سایر اقلام موجود در توکن حذف خواهندشد و دیگر امکان استفاده از آن‌ها میسر نمی‌باشد درخواست می‌شود پیش از شروع فرآیند نکات زیر را به دقت مطالعه نمایید:" + "\n" +
                            "1 -درصورت داشتن گواهی فعال از میانی عام مرکز توسعه، ابتدا باید آن را باطل نمایید در غیر این صورت قادر به دریافت مجدد گواهی از آن مرکز نخواهید بود." + "\n" +
                            "2- درصورتی که از گواهی‌های صادر شده برروی توکن برای رمزنگاری اطلاعات استفاده نموده‌اید، از بازنشانی توکن خودداری نمایید.", "انصراف", "بازنشانی اولیه");
                    customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Field values are read when the user confirms, not when the
                                // warning is built, so edits made in between are used without
                                // being validated again.
                                finalKeyOne1.initialize(et_initAdminKey.getText().toString(), etInitNewPin.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                customAlertDialog.dismiss();
                                StyleableToast.makeText(getActivity(), "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                // Returning here skips deleteSavedCsrFile and the success dialog,
                                // leaving the saved CSR untouched after a failed initialize.
                                return;
                            }
                            deleteSavedCsrFile();
                            customAlertDialog.dismiss();
                            CustomSuccessDialog customSuccessDialog = new CustomSuccessDialog(getActivity(), "توجه!", "عملیات بازنشانی با موفقیت انجام شد، در حفظ و نگه داری رمزهای خود کوشا باشید.", "ادامه");
                            customSuccessDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.preventTwoClick(v);
                                    customSuccessDialog.dismiss();
                                    // Closes this fragment as well, so the user lands back on the
                                    // screen that opened it.
                                    dismiss();
                                }
                            });
                            customSuccessDialog.show();
                        }
                    });
                    customAlertDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.preventTwoClick(view);
                            // Only the warning closes; the input dialog stays open with its values
                            // for another try.
                            customAlertDialog.dismiss();
                        }
                    });
                    customAlertDialog.show();
                } else {
                    // Any exception thrown here goes to the outer catch, which skips the CSR
                    // deletion and the success dialog below.
                    keyOne.initialize(et_initAdminKey.getText().toString(), etInitNewPin.getText().toString());
                    deleteSavedCsrFile();
                    CustomSuccessDialgoWithTwoButton customSuccessDialgoWithTwoButton=new CustomSuccessDialgoWithTwoButton(getActivity(),"توجه","بازنشانی توکن با موفقیت انجام شد، در حفظ و نگه داری رمزهای خود کوشا باشید. آیا مایل به صدور گواهی هستید؟","خیر","بله");
                    // The confirm button opens ClearDataAlertDialog through the activity's
                    // fragment manager before dismissing this dialog, so the new dialog does not
                    // depend on this fragment.
                    customSuccessDialgoWithTwoButton.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.preventTwoClick(v);
                            customSuccessDialgoWithTwoButton.dismiss();
                            StyleableToast.makeText(getActivity(), "عملیات با موفقیت انجام شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ClearDataAlertDialog clearDataAlertDialog = ClearDataAlertDialog.newInstance();
                            clearDataAlertDialog.show(fragmentManager, "");
                            dismiss();
                        }
                    });
                    // The cancel button starts MKeyoneActivity and then dismisses this dialog.
                    customSuccessDialgoWithTwoButton.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.preventTwoClick(v);
                            customSuccessDialgoWithTwoButton.dismiss();
                            Intent intent = new Intent(getActivity(), MKeyoneActivity.class);
                            startActivity(intent);
                            dismiss();
                        }
                    });
                    customSuccessDialgoWithTwoButton.show();
                    // This toast appears while the two-button dialog is showing, before the user
                    // picks either option.
                    StyleableToast.makeText(getActivity(), "عملیات با موفقیت انجام شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                }
            } catch (Exception e) {
                StyleableToast.makeText(getActivity(), "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_initialize_token, container, false);

        // Saripaar scans this fragment's annotated fields and reports the outcome to
        // onValidationFailed or onValidationSucceeded.
        validator = new Validator(this);
        validator.setValidationListener(this);

        et_initAdminKey = view.findViewById(R.id.et_InitAdminKey);
        et_initReAdminKey = view.findViewById(R.id.et_InitReAdminKey);
        etInitNewPin = view.findViewById(R.id.et_InitPin);
        etInitRePin = view.findViewById(R.id.et_InitRePin);

        // One shared watcher on all four fields re-evaluates the OK button whenever any of them
        // changes.
        et_initAdminKey.addTextChangedListener(textWatcher);
        et_initReAdminKey.addTextChangedListener(textWatcher);
        etInitNewPin.addTextChangedListener(textWatcher);
        etInitRePin.addTextChangedListener(textWatcher);

        btnOk=view.findViewById(R.id.btn_Initok);
        btnCancel=view.findViewById(R.id.btn_InitCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.preventTwoClick runs before validation, so a fast double tap does not start
                // two validation passes.
                Util.preventTwoClick(v);
                validator.validate();
            }
        });

        ivPlayHint = view.findViewById(R.id.ivPlayHint);

        // Clicking the icon toggles playback via playOrStopHint, which also saves the new
        // auto-play state.
        ivPlayHint.setOnClickListener(this::playOrStopHint);

        // The delayed runnable below uses this local lookup of the same view.
        AppCompatImageView ivPlayHint = view.findViewById(R.id.ivPlayHint);

        // The icon shows the muted state up front when auto-play is off; otherwise the layout's
        // own image is kept.
        if (!PrefrencesHelper.getAutoPlay(requireContext())) ivPlayHint.setImageResource(R.drawable.volume_off);

        // Auto-play the audio hint shortly after the dialog opens, if enabled
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the dialog was closed within the 2000 ms delay, the view is detached and
                // nothing plays. The preference is read again here, so a toggle made during the
                // delay is respected.
                if (ivPlayHint.isAttachedToWindow()) {
                    if (PrefrencesHelper.getAutoPlay(requireContext())) {
                        // performClick goes through the same listener as a real tap, so auto-play
                        // also sets the icon and writes the preference.
                        view.findViewById(R.id.ivPlayHint).performClick();
                    }
                }
            }
        }, 2000);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the shared player here and in onPause keeps the hint from playing after the
        // dialog leaves the foreground.
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists by onResume, so full width with wrap-content height is set here
        // and applied again on each resume.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Tracks the first error so focus moves only to the first invalid field, while every field
        // still gets its own message.
        boolean isFirstError = true;

        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // EditTexts show the message inline next to the field; any other view falls back to a
            // toast.
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(getActivity(), message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

            if (isFirstError) {
                view.requestFocus();
                isFirstError = false;
            }
        }

    }

    @Override
    public void onValidationSucceeded() {
        // Writing the text back fires the shared TextWatcher, but the fields stay non-empty, so
        // the OK button stays enabled.
        et_initAdminKey.setText(Util.changeNumberToEnglish(et_initAdminKey.getText().toString()));
        et_initReAdminKey.setText(Util.changeNumberToEnglish(et_initReAdminKey.getText().toString()));
        etInitNewPin.setText(Util.changeNumberToEnglish(etInitNewPin.getText().toString()));
        etInitRePin.setText(Util.changeNumberToEnglish(etInitRePin.getText().toString()));

        // Runs only after every field has passed the NotEmpty rule; the match and length rules are
        // enforced inside initializeToken.
        initializeToken();
    }

    /**
     * The view is assumed to be the hint AppCompatImageView, as in both the click listener and the
     * auto-play path.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView ivPlayHint = (AppCompatImageView) view;

        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            // Stopping also saves auto-play as off, so the hint will not start by itself the next
            // time the dialog opens.
            AudioPlayer.stopLocally();
            ivPlayHint.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(requireContext(), false);
        } else {
            // Playback begins only when the callback passed to setSourceAndPreparePlayer runs; the
            // icon and preference change at once, before audio is heard.
            AudioPlayer.setSourceAndPreparePlayer(requireContext(), "m4.mpeg", mediaPlayer -> {
                AudioPlayer.getMediaPlayerInstance().start();
            });
            ivPlayHint.setImageResource(R.drawable.volume_high);
            // Saving true means every manual start also turns auto-play back on for later
            // openings.
            PrefrencesHelper.setAutoPlay(requireContext(), true);
        }
    }
}
