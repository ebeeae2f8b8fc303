/*
 * Single-button dialog built from the one-button success layout, with a title, body and button
 * label. Because it is non-cancelable, it closes only through a listener the caller sets on the
 * button from getBtnConfirm.
 */
package ir.co.quaberex.dastine.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.co.quaberex.dastine.R;

public class CustomAlertDialogWithOneButton extends Dialog {
    TextView txtTitle;
    TextView txtBodyText;
    private Button btn_ok;


    public CustomAlertDialogWithOneButton(@NonNull Context context, String title, String bodyMessage, String buttonMessage) {
        super(context);

        // setContentView must run before the findViewById calls, which search this layout.
        setContentView(R.layout.fragmeent_dialog_success_onebutton);
        setCancelable(false);
        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtBodyText = findViewById(R.id.txt_description);
        txtBodyText.setText(bodyMessage);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setText(buttonMessage);
    }

    public Button getBtnConfirm() {
        return btn_ok;
    }
}
