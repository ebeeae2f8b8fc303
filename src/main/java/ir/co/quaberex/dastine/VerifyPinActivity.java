/*
 * Shows the PIN verification layout with the Calligraphy font setup, and makes the keyboard's Done
 * action act like a tap on the OK button.
 */
package ir.co.quaberex.dastine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;

public class VerifyPinActivity extends AppCompatActivity {
    EditText editText;
    Button buttonOK;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that inflated views pass through ViewPump and its font
        // interceptor.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build()
        );
        editText = (EditText) findViewById(R.id.et_pinToVerify);
        // buttonOK is assigned only after this listener is set. That works because the listener
        // runs on a later key action, after onCreate has finished. Returning true consumes Done,
        // while other actions return false and get default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonOK.performClick();
                    return true;
                }
                return false;
            }
        });


        buttonOK = findViewById(R.id.btn_ok);


    }
}
