/*
 * Standalone unblock-PIN screen that answers a pending UnblockPIN request from one client
 * connection. The connection id comes from the ExtraConnectionId extra, falling back to
 * App.LastConnectionId(), and it selects both the connection and its ConnectionData. Cancel sends
 * a canceled-by-user response. OK validates the input, runs unblockPIN through that connection's
 * own crypto, and sends the result code back through DastineServer. The screen closes after a
 * successful unblock.
 */
package ir.co.quaberex.dastinemodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.model.ConnectionData;
import ir.co.quaberex.dastinemodule.rpc.DastineRPC;
import ir.co.quaberex.dastinemodule.service.DastineServer;

public class UnblockPinActivity extends Activity {

    EditText etPuk;
    EditText etNewPin;
    EditText etConfirm;
    Button btnOk;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unblock_pin);
        // Force the light (non-night) theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        etPuk = findViewById(R.id.et_puk);
        etNewPin = findViewById(R.id.et_newpin);
        etConfirm = findViewById(R.id.et_confirmpin);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);

        final Intent intent = getIntent();
        final int connectionId = intent.getIntExtra("ExtraConnectionId", App.LastConnectionId());
        // Looked up once, so both buttons act on the same ConnectionData.
        final ConnectionData connectionData = App.getConnectionData(App.getConnection(connectionId));

        // Cancelling still answers the client, so the pending UnblockPIN call gets an explicit
        // canceled reply before the screen closes.
        btnCancel.setOnClickListener(v -> {
            DastineRPC rpc = DastineRPC.canceledByUser("UnblockPIN");
            rpc.setConnection(App.getConnection(connectionId));
            rpc.setConnectionData(connectionData);
            DastineServer.sendResponse(rpc);
            finish();
        });

        btnOk.setOnClickListener(v -> {
            String res = "";
            // Empty fields or a mismatched confirmation only show a toast and send nothing, so the
            // request stays open while the user corrects the input.
            if (etConfirm.getText().toString().isEmpty() || etPuk.getText().toString().isEmpty() || etNewPin.getText().toString().isEmpty()) {
                StyleableToast.makeText(UnblockPinActivity.this, "Fill All Inputs", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            if (!etNewPin.getText().toString().equals(etConfirm.getText().toString())) {
                StyleableToast.makeText(UnblockPinActivity.this, "New PIN s not same", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            try {
                res = connectionData.crypto.unblockPIN(etPuk.getText().toString(), etNewPin.getText().toString());
                // A successful unblock clears the cached PIN, so later operations on this
                // connection do not reuse the old value.
                if (String.valueOf(DastineErrorCode.SUCCESSFUL.getValue()).equals(res)) {
                    connectionData.globalPin = "";
                }
                // The response carries whatever code unblockPIN returned, success or failure, so
                // the client learns the outcome either way. No response is sent if unblockPIN
                // throws.
                DastineRPC dastineRPC = new DastineRPC();
                dastineRPC.setConnection(App.getConnection(connectionId));
                dastineRPC.setConnectionData(connectionData);
                dastineRPC.setCommand("UnblockPIN");
                dastineRPC.setResult(String.valueOf(res));
                DastineServer.sendResponse(dastineRPC);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure the screen stays open for another attempt, and each attempt sends its own
            // response.
            if (res.equals(String.valueOf(DastineErrorCode.SUCCESSFUL.getValue()))) {
                StyleableToast.makeText(UnblockPinActivity.this, "Success", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                UnblockPinActivity.this.finish();
                connectionData.globalPin = "";
            } else {
                StyleableToast.makeText(UnblockPinActivity.this, "Failed", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

        });
    }
}
