/*
 * Single-button error dialog with its title, body and button label taken from the constructor. No
 * listener is attached, so the button from getBtnConfirm needs one set by the caller that
 * dismisses the dialog.
 */
package ir.co.quaberex.dastine.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.co.quaberex.dastine.R;

public class CustomErrorDialog extends Dialog {
    TextView txtTitle;
    TextView txtBodyText;
    private Button btnConfirm;

    public CustomErrorDialog(@NonNull Context context, String title, String bodyMessage, String buttonMessage) {
        super(context);
        this.setContentView(R.layout.fragment_dialog_error);
        // Back presses and outside taps are ignored, which leaves the button as the only way out.
        this.setCancelable(false);
        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtBodyText = findViewById(R.id.txt_description);
        txtBodyText.setText(bodyMessage);
        btnConfirm = findViewById(R.id.continoue_btn);
        btnConfirm.setText(buttonMessage);
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }
}
