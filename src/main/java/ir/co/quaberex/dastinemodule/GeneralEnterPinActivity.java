/*
 * Collects a PIN into connectionData.globalPin for the commands that need one. runIfNeeded either
 * reports that a usable cached PIN exists or launches this prompt on the main thread. The static
 * isRunning flag keeps a second prompt from opening while one is pending. OK stores the typed PIN.
 * Cancel or back sets it to null and, when a command name was passed, sends a canceled-by-user
 * response for that command. A PinTimedOut event posted on EventBus closes the prompt while it is
 * started.
 */
package ir.co.quaberex.dastinemodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.arch.core.executor.ArchTaskExecutor;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastinemodule.event.PinTimedOut;
import ir.co.quaberex.dastinemodule.model.AppConfig;
import ir.co.quaberex.dastinemodule.model.ConnectionData;
import ir.co.quaberex.dastinemodule.rpc.DastineRPC;
import ir.co.quaberex.dastinemodule.service.DastineServer;
import ir.co.quaberex.dastinemodule.util.PixelUtil;

import org.java_websocket.WebSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("RedundantSuppression")
public class GeneralEnterPinActivity extends Activity {

    /**
     * Read and written from several threads. runIfNeeded sets it before the activity exists, so
     * callers in the meantime already see a prompt as pending.
     */
    public static volatile boolean isRunning = false;

    /**
     * Synchronized so that two callers cannot both launch a prompt. It returns false only when PIN
     * caching is on and globalPin is non-empty. For example, with caching on and globalPin "1234"
     * it returns false without prompting. Otherwise it returns true, either because a prompt is
     * already running or because one was just launched.
     */
    public static synchronized boolean runIfNeeded(final ConnectionData connectionData, final String command) {
        if(isRunning) {
            return true;
        }
        if(connectionData.config.shouldCachePin() && connectionData.globalPin != null &&
              connectionData.globalPin.length() > 0) {
            return false;
        }
        // Cleared before launching so that a PIN from an earlier prompt is not left in place while
        // the new one is pending.
        connectionData.globalPin = "";
        isRunning = true;
        ArchTaskExecutor.getInstance().getMainThreadExecutor().execute(
              () -> {
                  Intent i = new Intent(App.app, GeneralEnterPinActivity.class);
                  // NEW_TASK is required because the activity is started from the application
                  // context rather than from an activity.
                  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  i.putExtra("ExtraConnectionId", connectionData.id);
                  i.putExtra("ExtraCommand", command);
                  App.app.startActivity(i);
              });
        return true;
    }

    @Override public void onBackPressed() {
        // Back goes through the cancel handler, so it produces the same null PIN and cancel
        // response.
        findViewById(R.id.btn_cancel).performClick();
        isRunning = false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        getIntent();
        setContentView(R.layout.activity_enter_pass);
        EditText etPass = findViewById(R.id.et_pass);
        Button btnOk = findViewById(R.id.btn_ok);
        Button btnCancel = findViewById(R.id.btn_cancel);
        ImageView icon = findViewById(R.id.icon);
        // Without an id extra, the most recently registered connection is used.
        int connectionId = getIntent().getIntExtra("ExtraConnectionId", App.LastConnectionId());
        String command = getIntent().getStringExtra("ExtraCommand");
        WebSocket connection = App.getConnection(connectionId);
        ConnectionData connectionData = App.getConnectionData(connection);
        if(connectionData != null && connectionData.config != null &&
              connectionData.config.getDedicatedConfig() != null) {
            Bitmap bmp = connectionData.config.getDedicatedConfig().getLogoBitmap();
            if(bmp != null) {
                icon.setMinimumWidth(PixelUtil.getWidthPx());
                icon.setImageBitmap(bmp);
            }
        }
        btnCancel.setOnClickListener(view -> {
            if(connectionData != null) {
                // Cancel leaves null, as opposed to the empty string that runIfNeeded sets while
                // the prompt is pending.
                connectionData.globalPin = null;
            }
            // The cancel response is sent only when a command name was passed in the intent.
            if(command != null && command.length() > 0) {
                DastineRPC rpc = DastineRPC.canceledByUser(command);
                rpc.setConnectionData(connectionData);
                rpc.setConnection(connection);
                DastineServer.sendResponse(rpc);
            }
            finish();
        });
        btnOk.setOnClickListener(view -> {
            // An empty entry is refused with a toast and the prompt stays open.
            if(etPass.getText().toString().length() > 0) {
                if(connectionData != null) {
                    connectionData.globalPin = etPass.getText().toString();
                }
                finish();
            } else {
                StyleableToast.makeText(GeneralEnterPinActivity.this, "Please enter PIN",
                      Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        });
        // Also set here, which covers launches that did not go through runIfNeeded.
        isRunning = true;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the next runIfNeeded call launch a fresh prompt.
        isRunning = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onPinTimedOut(final PinTimedOut event) {
        StyleableToast.makeText(GeneralEnterPinActivity.this, "Enter PIN timed out", Toast.LENGTH_LONG,
              R.style.myToast_Is_Error).show();
        finish();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a timeout closes the prompt only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
