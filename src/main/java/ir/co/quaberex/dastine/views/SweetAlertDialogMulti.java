/*
 * Dialog that, whenever it is shown, looks up its content text view, centers the text and fixes it
 * at 15 lines.
 */
package ir.co.quaberex.dastine.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ir.co.quaberex.dastine.R;

public class SweetAlertDialogMulti extends SweetAlertDialog {

    public SweetAlertDialogMulti(Context context, int alertType) {

        super(context, alertType);

        this.setOnShowListener(dialog -> {
            TextView text = ((SweetAlertDialog) dialog).findViewById(R.id.content_text);
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // setLines sets both the minimum and the maximum, so short messages still take 15
            // lines of height.
            text.setLines(15);

        });

    }

}
