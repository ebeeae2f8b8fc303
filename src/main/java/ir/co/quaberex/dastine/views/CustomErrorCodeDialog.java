/*
 * Error dialog showing a title, an error code in its own text view, a body message and one button.
 * In the parameters, errorCode comes before bodyMessage. It is non-cancelable and sets no handler,
 * so the caller closes it through a listener on the button from getBtnConfirm.
 */
package ir.co.quaberex.dastine.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.co.quaberex.dastine.R;

public class CustomErrorCodeDialog extends Dialog {
    TextView txtTitle;
    TextView txtBodyText;
    TextView txtErrorCode;
    private Button btnConfirm;

    public CustomErrorCodeDialog(@NonNull Context context, String title, String errorCode, String bodyMessage, String buttonMessage) {
        super(context);
        this.setContentView(R.layout.fragment_dialog_error_code);
        this.setCancelable(false);
        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtBodyText = findViewById(R.id.txt_description);
        txtErrorCode = findViewById(R.id.txt_error_code);
        txtBodyText.setText(bodyMessage);
        txtErrorCode.setText(errorCode);
        btnConfirm = findViewById(R.id.continoue_btn);
        btnConfirm.setText(buttonMessage);
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }
}
