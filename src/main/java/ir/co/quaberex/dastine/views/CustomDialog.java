/*
 * Two-button dialog whose buttons are AppCompatButtons from the left_one and right_one views,
 * labelled by leftMessage and rightMessage. Back presses and outside taps don't cancel it, and no
 * handlers are set here. Callers attach handlers through getBtnLeft and getBtnRight and must
 * dismiss the dialog from one of them.
 */
package ir.co.quaberex.dastine.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import ir.co.quaberex.dastine.R;

public class CustomDialog extends Dialog {
    TextView txtTitle;
    TextView txtBodyText;
    private AppCompatButton btnLeft;
    private AppCompatButton btnRight;


    public CustomDialog(@NonNull Context context, String title, String bodyMessage, String leftMessage, String rightMessage) {
        super(context);
        setContentView(R.layout.fragment_dialog);
        setCancelable(false);
        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtBodyText = findViewById(R.id.txt_description);
        txtBodyText.setText(bodyMessage);

        btnLeft = findViewById(R.id.left_one);
        btnLeft.setText(leftMessage);

        btnRight = findViewById(R.id.right_one);
        btnRight.setText(rightMessage);
    }

    public AppCompatButton getBtnLeft() {
        return btnLeft;
    }

    public AppCompatButton getBtnRight() {
        return btnRight;
    }
}
