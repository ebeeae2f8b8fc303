/*
 * PIN prompt for one signing request. The data and hash algorithm come from intent extras. OK
 * signs the data with the typed PIN through the connection's crypto and sends a Sign.Response
 * carrying the result. Cancel sends a Sign.Response carrying the canceled-by-user code. Both paths
 * then finish the activity.
 */
package ir.co.quaberex.dastinemodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.model.ConnectionData;
import ir.co.quaberex.dastinemodule.rpc.Sign;
import ir.co.quaberex.dastinemodule.service.DastineServer;

import org.java_websocket.WebSocket;

public class EnterPinAct extends Activity {

    public static final String EXTRA_DATA = "EXTRA_DATA";

    public static final String EXTRA_HASH = "EXTRA_HASH";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        Intent intent = getIntent();
        String data = intent.getStringExtra(EXTRA_DATA);
        String requestedHash = intent.getStringExtra(EXTRA_HASH);
        // Falls back to "SHA1" when no hash name was passed.
        String hash = requestedHash != null ? requestedHash : "SHA1";
        // Without an id extra, the most recently registered connection is used.
        int connectionId = intent.getIntExtra("ExtraConnectionId", App.LastConnectionId());
        WebSocket connection = App.getConnection(connectionId);
        ConnectionData connectionData = App.getConnectionData(connection);
        setContentView(R.layout.activity_enter_pass);
        EditText etPass = findViewById(R.id.et_pass);
        Button btnOk = findViewById(R.id.btn_ok);
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> {
            // The error code's toString is what the client receives as the result of a canceled
            // sign.
            DastineServer.sendResponse(new Sign.Response(connection, connectionData, DastineErrorCode.E_CANCLED_BY_USER.toString()));
            finish();
        });
        btnOk.setOnClickListener(view -> {
            // The result stays "General Error" when there is no connection data or when sign
            // throws.
            String result = "General Error";
            if(connectionData != null) {
                try {
                    result = connectionData.crypto.sign(data, etPass.getText().toString(),
                          hash);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            DastineServer.sendResponse(new Sign.Response(connection, connectionData, result));
            finish();
        });
    }

    @Override protected void onResume() {
        super.onResume();
    }
}
