/*
 * Dialog that changes the PIN of the token behind one connection. Cancel sends a canceled-by-user
 * response for ChangePIN and closes. OK requires all three fields to be filled and the new PIN to
 * match the confirmation. It then calls changePIN on the connection's crypto and sends the
 * returned code to the client as a ChangePIN result. Only a result equal to the SUCCESSFUL code
 * clears the cached PIN and closes the dialog. Otherwise the dialog stays open for another try.
 */
package ir.co.quaberex.dastinemodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.model.ConnectionData;
import ir.co.quaberex.dastinemodule.rpc.DastineRPC;
import ir.co.quaberex.dastinemodule.service.DastineServer;

import org.java_websocket.WebSocket;

public class ChangePinActivity extends Activity {
    EditText etOldPin;
    EditText etNewPin;
    EditText etConfirm;
    Button btnCancel;
    Button btnOk;

    WebSocket connection;
    ConnectionData connectionData;
    int connectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_pass);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        etOldPin = findViewById(R.id.et_oldpin);
        etNewPin = findViewById(R.id.et_newpin);
        etConfirm = findViewById(R.id.et_confirmpin);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);


        Intent intent = getIntent();
        // Without an id extra, the most recently registered connection is used.
        connectionId = intent.getIntExtra("ExtraConnectionId", App.LastConnectionId());
        connection = App.getConnection(connectionId);
        connectionData = App.getConnectionData(connection);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DastineRPC rpc = DastineRPC.canceledByUser("ChangePIN");
                rpc.setConnection(connection);
                rpc.setConnectionData(connectionData);
                DastineServer.sendResponse(rpc);
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty old, new or confirm field only shows a toast. Nothing is sent to the
                // client.
                if (!(etConfirm.getText().toString().isEmpty() || etOldPin.getText().toString().isEmpty()
                        || etNewPin.getText().toString().isEmpty())) {
                    // A mismatched confirmation is rejected locally, before the token is touched.
                    if (!etNewPin.getText().toString().equals(etConfirm.getText().toString())) {
                        StyleableToast.makeText(ChangePinActivity.this, "New PIN s not same", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    } else {
                        // Starts empty, so if changePIN throws no response is sent and the check
                        // below falls to the Failed branch.
                        String result = "";
                        try {
                            result = connectionData.crypto.changePIN(etOldPin.getText().toString(), etNewPin.getText().toString());
                            DastineRPC rpc = new DastineRPC();
                            rpc.setConnection(connection);
                            rpc.setConnectionData(connectionData);
                            rpc.setCommand("ChangePIN");
                            // The crypto result is forwarded whether it is a success or an error
                            // code.
                            rpc.setResult(String.valueOf(result));
                            DastineServer.sendResponse(rpc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Compares against the decimal string of the SUCCESSFUL code, the form
                        // changePIN returns its result in.
                        if (result.equals(String.valueOf(DastineErrorCode.SUCCESSFUL.getValue()))) {
                            StyleableToast.makeText(ChangePinActivity.this, "Success", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            finish();
                            // Clears the cached PIN so that later operations cannot reuse the old
                            // one. It runs after finish(), which only schedules the close.
                            connectionData.globalPin = "";
                        } else {
                            StyleableToast.makeText(ChangePinActivity.this, "Failed", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                } else {
                    StyleableToast.makeText(ChangePinActivity.this, "Fill All Inputs", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();

                }

            }
        });
    }
}
