/*
 * Shows an about screen whose fonts come from a Calligraphy interceptor registered with ViewPump,
 * and whose version label gets a fixed string. attachBaseContext routes inflation through
 * ViewPump, and onCreate registers the font config before inflating the layout. Back navigation
 * finishes this activity and opens MKeyoneActivity instead of returning to the previous screen.
 */
package ir.co.quaberex.dastine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;

import ir.co.quaberex.dastine.R;
import ir.co.quaberex.dastine.MKeyoneActivity;

public class AboutUsActivity extends AppCompatActivity {

    private TextView versionText;

    /**
     * Replaces the default back behaviour: this activity is finished and MKeyoneActivity is
     * started from the application context, so back lands there whatever opened this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MKeyoneActivity.class);
        finish();
        startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Without this wrap, inflation bypasses the ViewPump interceptors and the font config set
        // in onCreate has no effect on this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump.init runs before setContentView and sets process-wide config, so this layout
        // is inflated with the font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_aboutus);
        versionText = findViewById(R.id.tv_version);
        // Overwrites any text the layout gives tv_version with this literal, so the shown version
        // changes only when this string is edited.
        versionText.setText("2.10.2-**********-47");
    }
}
