/*
 * Revocation confirmation dialog in which the confirm button stays disabled until the user ticks a
 * checkbox. The constructor fills the title, body, checkbox and button labels and starts the
 * confirm button disabled with a gray background. It then registers a checkbox listener that
 * switches the button between gray-disabled and red-enabled. Like the other dialogs, it is
 * non-cancelable, and the caller attaches the button actions through the getters.
 */
package ir.co.quaberex.dastine.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import ir.co.quaberex.dastine.R;

public class RevokeAlertDialog extends Dialog {
    TextView txtTitle;
    TextView txtBodyText;
    CheckBox chkConfirm;
    private Button btnConfirm;
    private Button btnCancel;

    public RevokeAlertDialog(@NonNull Context context, String title, String bodyMessage, String checkBoxMessage, String buttonCancelMessage, String buttonOkMessage) {
        super(context);

        this.setContentView(R.layout.dialog_revocation_alert);
        this.setCancelable(false);

        chkConfirm = findViewById(R.id.chkConfirm);
        chkConfirm.setText(checkBoxMessage);

        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(title);

        txtBodyText = findViewById(R.id.txt_description);
        txtBodyText.setText(bodyMessage);

        btnCancel = findViewById(R.id.cancel_btn);
        btnCancel.setText(buttonCancelMessage);

        btnConfirm = findViewById(R.id.continoue_btn);
        // These are set before the listener exists because the listener only runs on later
        // changes; until the first tick, the button stays disabled and gray.
        btnConfirm.setEnabled(false);
        btnConfirm.setText(buttonOkMessage);
        btnConfirm.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.button_gray_green_ripple, null));


        // Each change sets the background and the enabled state together, so a red button is one
        // that can be clicked, and unticking puts it back to gray and disabled. Reading
        // chkConfirm.isChecked() gives the same value as the isChecked argument.
        chkConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkConfirm.isChecked()) {
                    btnConfirm.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.button_red_ripple, null));
                    btnConfirm.setEnabled(true);
                } else {
                    btnConfirm.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.button_gray_green_ripple, null));
                    btnConfirm.setEnabled(false);
                }
            }
        });
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }
}
