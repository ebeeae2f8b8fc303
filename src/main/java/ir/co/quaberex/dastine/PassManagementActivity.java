/*
 * Screen offering four token management actions, one per button. PIN change, admin key change and
 * PIN unblock open their dialog fragments directly, while initialization first asks for the device
 * credential. Every button goes through preventTwoClick before acting. onActivityResult splits
 * results between the credential prompt, which opens the initialize dialog on success, and the
 * ZXing scan result, whose text is opened as a URI. Fonts come from a Calligraphy interceptor
 * registered with ViewPump and applied through the wrapped base context.
 */
package ir.co.quaberex.dastine;

import com.google.zxing.integration.android.IntentIntegrator;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentResult;


import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.co.quaberex.dastine.views.CustomAlertDialogWithOneButton;

public class PassManagementActivity extends AppCompatActivity {
    /**
     * Request code that links the confirm-credential result in onActivityResult back to
     * authenticateUser. It has to differ from the scanner's request code so the two branches there
     * stay apart.
     */
    private static final int INTENT_AUTHENTICATE = 1234;
    private ImageView toolbar_logo;
    private TextView toolbar_title;
    private ImageView toolbar_backIcoin;
    private Button buttonChangePass;
    private Button buttonChangeMNGMTPass;
    private Button buttonUnblockPin;
    private Button buttonInitialize;
    private TextView lblVersion;
    /**
     * Debounces a tap: the view stays disabled for 500 ms and is re-enabled from its own message
     * queue, so a second tap in that window is ignored. It is static, so the dialog button built
     * in authenticateUser uses it too.
     */
    public static void preventTwoClick(final View view){
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        },500);
    }

    /**
     * Acts only on API 21 and above; on older versions the call does nothing. With a secure lock
     * screen it starts the system credential prompt, and the outcome arrives in onActivityResult
     * under INTENT_AUTHENTICATE. Without one it shows a one-button explanation dialog, and
     * initialization is not reached.
     */
    public void authenticateUser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            KeyguardManager keyguard = (KeyguardManager) this.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguard.isKeyguardSecure()) {
                Intent i = keyguard.createConfirmDeviceCredentialIntent(getString(R.string.dialog_title_auth), getString(R.string.dialog_msg_auth));
                startActivityForResult(i, INTENT_AUTHENTICATE);
            } else {
                CustomAlertDialogWithOneButton customAlertDialogWithOneButton = new CustomAlertDialogWithOneButton(PassManagementActivity.this, "توجه!", getResources().getString(R.string.ActivationMechanismMessage), "متوجه شدم");
                customAlertDialogWithOneButton.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preventTwoClick(view);
                        customAlertDialogWithOneButton.dismiss();
                    }
                });
                customAlertDialogWithOneButton.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed credential for INTENT_AUTHENTICATE opens the initialize dialog. Every other
        // result, including a cancelled prompt, goes to the QR scan parser.
        if (resultCode == RESULT_OK && requestCode == INTENT_AUTHENTICATE) {
            InitializeTokenFragmentDialog.newInstance().show(getSupportFragmentManager(), "");
        } else {
            // parseActivityResult returns null when the request code is not the scanner's, so
            // those results fall to the else branch. A non-null result with null contents means
            // the scan gave no text, and nothing is opened.
            IntentResult xmss = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (xmss != null) {
                if (xmss.getContents() != null) {
                    // The scanned text is handed to whichever app handles it as a URI; for
                    // example, a scanned web address opens in a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(xmss.getContents()));
                    startActivity(intent);
                }
            }
            else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: this screen is finished and MKeyoneActivity is
        // started, so back always leads there rather than to the previous screen in the task.
        Intent intent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        this.finish();
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors, including the Calligraphy font one
        // set up in onCreate, act on views inflated through this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passmanagement);
        // Registers the global ViewPump. Its Calligraphy interceptor applies the default font from
        // assets and reads per-view overrides from the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/desired_font.ttf").setFontAttrId(R.attr.fontPath).build())).build());
        lblVersion = (TextView)findViewById(R.id.lblVersion);
        lblVersion.setText("Version: 2.8.0-36");
        buttonChangePass = (Button) findViewById(R.id.btnchangepass);
        buttonChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                ChangePinFragmentDialog.newInstance().show(getSupportFragmentManager(), "");
            }
        });
        buttonChangeMNGMTPass = (Button) findViewById(R.id.btnchangemngmtpass);
        buttonChangeMNGMTPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                ChangeAdminKeyFragmentDialog.newInstance().show(getSupportFragmentManager(), "");
            }
        });
        buttonUnblockPin = (Button) findViewById(R.id.btnunblockpin);
        buttonUnblockPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                UnblockPinFragmentDialog.newInstance().show(getSupportFragmentManager(), "");
            }
        });
        // Initialization is the only action gated by the device credential; its dialog opens
        // later, from onActivityResult.
        buttonInitialize = (Button) findViewById(R.id.btninitialize);
        buttonInitialize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                authenticateUser();
            }
        });
    }
}
