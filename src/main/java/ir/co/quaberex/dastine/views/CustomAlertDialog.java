/*
 * Two-button confirmation dialog: the constructor loads the shared two-button success layout,
 * fills the title, body and both button labels, and makes the dialog non-cancelable. No click
 * handlers are set, so the caller adds listeners through getBtnCancel and getBtnConfirm and
 * dismisses from them.
 */
package ir.co.quaberex.dastine.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.co.quaberex.dastine.R;

public class CustomAlertDialog extends Dialog {
    TextView txtTitle;
    TextView txtBodyText;
    private Button btnConfirm;
    private Button btnCancel;

    /**
     * The cancel label comes before the OK label in the parameters.
     */
    public CustomAlertDialog(@NonNull Context context, String title, String bodyMessage, String buttonCancelMessage, String buttonOkMessage) {
        super(context);
        this.setContentView(R.layout.fragmeent_dialog_success_twobutton);
        this.setCancelable(false);
        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtBodyText = findViewById(R.id.txt_description);
        txtBodyText.setText(bodyMessage);

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setText(buttonCancelMessage);

        btnConfirm = findViewById(R.id.btn_ok);
        btnConfirm.setText(buttonOkMessage);
    }


    public Button getBtnCancel() {
        return btnCancel;
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }
}
