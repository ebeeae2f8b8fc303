/*
 * Two-button error dialog with a title, body, confirm button and cancel button, all labelled from
 * the constructor. Unlike the two-button success dialogs, the confirm label is the fourth
 * parameter and the cancel label the fifth. It is non-cancelable and sets no handlers, so the
 * caller wires both buttons through the getters and dismisses from them.
 */
package ir.co.quaberex.dastine.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.co.quaberex.dastine.R;

public class CustomErrorDialogWithTwoButton extends Dialog {
    TextView txtTitle;
    TextView txtBodyText;
    private Button btnConfirm;
    private Button btnCancel;

    public CustomErrorDialogWithTwoButton(@NonNull Context context, String title, String bodyMessage, String buttonConfirmMessage, String buttonCancelMessage) {
        super(context);
        this.setContentView(R.layout.fragment_dialog_error_two_button);
        this.setCancelable(false);
        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtBodyText = findViewById(R.id.txt_description);
        txtBodyText.setText(bodyMessage);

        btnConfirm = findViewById(R.id.continoue_btn);
        btnConfirm.setText(buttonConfirmMessage);

        btnCancel = findViewById(R.id.cancel_btn);
        btnCancel.setText(buttonCancelMessage);
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }
}
