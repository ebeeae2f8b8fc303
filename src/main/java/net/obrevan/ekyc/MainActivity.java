/*
 * Acts as a launcher for the flow. It collects a server address and applicant fields, builds a
 * signed JWT request with a random order id and a callback, and opens firstStarterActivity with
 * it. When the screen is resumed with a token extra, onResume shows the decoded payload in a
 * dialog. A layout listener hides the logo while the soft keyboard takes up screen space.
 */
package net.obrevan.ekyc;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.util.UUID;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    TextInputEditText serverAddressInput;
    TextInputEditText callerCodeInput;
    TextInputEditText nationalIdInput;
    TextInputEditText serialInput;
    TextInputEditText birthDayInput;
    TextInputEditText phoneInput;
    Intent launchIntent;
    ImageView appLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        setContentView(R.layout.ekyc_activity_main);
        serverAddressInput = findViewById(R.id.serverAddress);
        callerCodeInput = findViewById(R.id.callerCode);
        nationalIdInput = findViewById(R.id.nationalId);
        serialInput = findViewById(R.id.serial);
        birthDayInput = findViewById(R.id.birthDay);
        phoneInput = findViewById(R.id.phone);
        appLogo = findViewById(R.id.appLogo);

        ConstraintLayout parent = findViewById(R.id.parent);
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parent.getWindowVisibleDisplayFrame(r);
                int screenHeight = parent.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // The 15% threshold separates the keyboard from system bars. With a 2000 px root
                // view and r.bottom at 1200, the gap is 800, which exceeds 300, so the logo is
                // hidden.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    appLogo.setVisibility(View.GONE);
                } else {
                    // keyboard is closed
                    appLogo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the dialog appears again each time the screen resumes with the
        // same intent.
        launchIntent = getIntent();
        if (launchIntent != null && launchIntent.getExtras() != null && launchIntent.getExtras().getString("token") != null) {
            String token = launchIntent.getExtras().getString("token");
            // A JWT is header.payload.signature. Index 1 is the payload, decoded with the URL-safe
            // Base64 alphabet that JWTs use.
            String body = token.split("\\.")[1];
            String json = new String(Base64.decode(body, Base64.URL_SAFE));
            try {
                JSONObject obj = new JSONObject(json);
                // The title needs a resultMessage claim. Without it getString throws and no dialog
                // is shown.
                new AlertDialog.Builder(this)
                        .setTitle(obj.getString("resultMessage"))
                        .setMessage(json)
                        .setPositiveButton("تایید", null)
                        .show();
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    public void openSDK(View v) {
        // A new key is made for every request.
        SecretKey key = Keys.secretKeyFor(SignatureAlgorithm.HS256);

        JSONObject obj = new JSONObject();
        try {
            obj.put("callerCode", callerCodeInput.getText());
            // A random orderId makes each request distinct.
            obj.put("orderId", UUID.randomUUID().toString());
            obj.put("nationalCode", nationalIdInput.getText());
            obj.put("mobileNumber", phoneInput.getText());
            // The S. extras carry the placeholders {token} and {tokenSignature}. The action
            // segment is the class name that LiveNessSignActivity extracts from its CallbackURL to
            // start this screen again.
            obj.put("callbackURL", "intent:#Intent;action=net.obrevan.ekyc.MainActivity;category=android.intent.category.DEFAULT;category=android.intent.category.BROWSABLE;S.token={token};S.tokenSignature={tokenSignature};end");
            obj.put("callbackType", 2);
            obj.put("cardSerialNo", serialInput.getText());
            // Fixed issue and expiry values, not derived from the current time.
            obj.put("iat", 1650448950);
            obj.put("exp", 1761312950);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jws = Jwts.builder()
                .setPayload(obj.toString())
                .signWith(key)
                .compact();

        Intent intent = new Intent(MainActivity.this, firstStarterActivity.class);
        intent.putExtra("tokenValue", jws);
        intent.putExtra("tokenSignature", "");
        // Sent beside the token rather than inside it.
        intent.putExtra("serverAddress", serverAddressInput.getText().toString());
        startActivity(intent);
    }
}
