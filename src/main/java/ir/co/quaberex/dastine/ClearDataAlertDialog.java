/*
 * Dialog that asks the user to confirm with a checkbox before continuing to certificate issuance.
 * onCreate fetches the GidsApplet instance, and the checkbox toggles whether the Continue button
 * is enabled. Continue runs issueCertificate, which requires the applet's file system and a
 * network connection. Only then does it open IssueCertificateWizardActivity and finish the host
 * activity.
 */
package ir.co.quaberex.dastine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.Util;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import prirobex.GidsApplet;

public class ClearDataAlertDialog extends DialogFragment {
    private CheckBox checkBox;
    Button btnContinue;
    private GidsApplet keyOne;

    public static ClearDataAlertDialog newInstance() {
        ClearDataAlertDialog dialog = new ClearDataAlertDialog();
        return dialog;
    }

    /**
     * The guards run in order: a missing applet, or one without a file system, stops first; no
     * connectivity stops second. Each shows an information toast and leaves the dialog open.
     */
    public void issueCertificate(View view) {
        if (keyOne == null || !keyOne.hasFileSystem()) {
            StyleableToast.makeText(getActivity(), "ابتدا توکن را بازنشانی کنید!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
            return;
        }

        if (!Util.isConnected(this.getActivity())) {
            StyleableToast.makeText(getActivity(), "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
            return;
        }

        Intent intent = new Intent(getActivity(), IssueCertificateWizardActivity.class);
        startActivity(intent);

        // Finishing the host activity takes this dialog down with it.
        getActivity().finish();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getInstance throws, the exception is only logged and keyOne stays null.
        // issueCertificate treats that the same as an applet without a file system.
        try {
            this.keyOne = GidsApplet.getInstance(getActivity());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cleardata_alert, container, false);
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                issueCertificate(v);
            }
        });

        checkBox = (CheckBox) view.findViewById(R.id.chkConfirmClearDataAlert);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only this listener changes the Continue button, so its state before the first
                // toggle comes from the layout.
                if (checkBox.isChecked()) {
                    btnContinue.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_sms, null));
                    btnContinue.setEnabled(true);
                } else {
                    btnContinue.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_gray_green_ripple, null));
                    btnContinue.setEnabled(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is forced to match the parent once the dialog window exists, and the height
        // wraps the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
