/*
 * Generic two-button message screen: onCreate inflates the shared layout, fills the title, message
 * and button labels from the four abstract string methods, and sends OK and Cancel clicks to onOk
 * and onCancel. Subclasses supply only the text and the two actions. The string methods are called
 * during onCreate, so they must not depend on subclass state set up later.
 */
package ir.co.quaberex.dastinemodule;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class GeneralMessageActivity extends Activity {

    TextView tvTitle;
    TextView tvMessage;
    Button btnOk;
    Button btnCancel;
    ImageView icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_message);
        // Force the light (non-night) theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // These lookups need the layout set above; if the layout lacked any of these ids, the
        // setText calls below would throw a NullPointerException.
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);
        icon=findViewById(R.id.icon);

        tvTitle.setText(title());
        tvMessage.setText(message());
        btnOk.setText(ok());
        btnCancel.setText(cancel());

        btnCancel.setOnClickListener(v -> onCancel());
        btnOk.setOnClickListener(v -> onOk());

    }

    abstract void onCancel();

    abstract void onOk();

    abstract String cancel();

    abstract String ok();

    abstract String message();

    abstract String title();
}
