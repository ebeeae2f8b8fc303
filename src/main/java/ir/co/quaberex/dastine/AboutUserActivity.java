/*
 * Shows an about screen with a fixed version string and the user's national ID, mobile number and
 * customer code, which are cut out of the stored license text by tag. Fonts come from ViewPump
 * with the Calligraphy interceptor, and that setup relies on the context being wrapped in
 * attachBaseContext. Pressing back returns to MKeyoneActivity, and onbrowseclick opens a web page
 * in whatever app handles view intents.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.selviro.special.dastine.ApplicationConfig;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;

import org.apache.commons.lang3.StringUtils;

public class AboutUserActivity extends AppCompatActivity {

    private TextView lblVersion;
    private TextView txtCustomerCode;
    private TextView txtNID;
    private TextView txtMobilNu;

    public static String ACTIVATION_USER_INFO = "ACTIVATION_USER_INFO";

    @Override
    public void onBackPressed() {

       // Closes this screen and opens MKeyoneActivity instead of using the default back behaviour.
       Intent i = new Intent(getApplicationContext(), MKeyoneActivity.class);
       finish();
       startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(
                        new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/desired_font.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                .build()
        );
        setContentView(R.layout.activity_about_user);

        lblVersion= findViewById(R.id.lblVersion);
        String version = "2.8.0-36";
        lblVersion.setText("Version: "+version);

        txtCustomerCode =  findViewById(R.id.aboutuser_customercode);
        txtNID = findViewById(R.id.aboutuser_nid);
        txtMobilNu = findViewById(R.id.aboutuser_mobilenu);

        // The license text is parsed by tag, not as XML; for example, "<tel>123</tel>" gives
        // "123". substringBetween returns null when the text is null or a tag is missing.
        String userInfo =SharedPrefrencesFunctions.restoreLicense(this);
        txtNID .setText(StringUtils.substringBetween(userInfo, "<nationalid>", "</nationalid>"));
        txtMobilNu.setText(StringUtils.substringBetween(userInfo, "<tel>", "</tel>"));

        // The displayed code is the configured customer code, a hyphen, then the license tag
        // value. A missing tag becomes the text "null" through string concatenation.
        txtCustomerCode.setText(ApplicationConfig.CUSTOMER_CODE+"-"+StringUtils.substringBetween(userInfo, "<license>", "</license>"));
    }

    public void onbrowseclick(View view) {
        Uri link = Uri.parse("https://vendor-services.example/");
        Intent i  = new Intent(Intent.ACTION_VIEW, link);
        // resolveActivity returns null when no installed app can handle the intent. The click then
        // does nothing, instead of startActivity throwing ActivityNotFoundException.
        if (i.resolveActivity(getPackageManager()) != null)
            startActivity(i);
    }

}
