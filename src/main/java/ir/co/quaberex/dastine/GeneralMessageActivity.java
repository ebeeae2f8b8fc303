/*
 * Abstract base for two-button message screens. Subclasses supply the title, the message, the two
 * button labels and the two click actions. onCreate inflates activity_general_message, fills the
 * views from those methods and wires the buttons to onOk and onCancel.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.IOException;

public abstract class GeneralMessageActivity extends Activity {

    TextView tvTitle;
    TextView tvMessage;
    Button btnOk;
    Button btnCancel;
    ImageView icon;

    /**
     * These text methods are called from inside onCreate, so a subclass must not depend on state
     * it only sets up after calling super.onCreate.
     */
    abstract String title();

    abstract String message();

    abstract String ok();

    abstract String cancel();

    abstract void onOk() throws IOException;

    abstract void onCancel();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is initialized before setContentView, so the layout inflated below already
        // passes through the Calligraphy interceptor.
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/desired_font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());

        setContentView(R.layout.activity_general_message);
        this.tvTitle = findViewById(R.id.tv_title);
        this.tvMessage = findViewById(R.id.tv_message);
        this.btnOk = findViewById(R.id.btn_ok);
        this.btnOk.setBackgroundColor(getColor(R.color.gray));
        this.btnCancel = findViewById(R.id.btn_cancel);
        this.btnCancel.setBackgroundColor(getColor(R.color.gray));
        this.icon = findViewById(R.id.icon);

        tvTitle.setText(title());
        tvMessage.setText(message());
        btnOk.setText(ok());
        btnCancel.setText(cancel());

        btnCancel.setOnClickListener(view -> {
            onCancel();
        });

        // An IOException from onOk is only printed and otherwise ignored; unchecked exceptions are
        // not caught here.
        btnOk.setOnClickListener(view -> {
            try {
                onOk();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

    }


}
