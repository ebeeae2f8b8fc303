/*
 * Home screen for the card token. On creation, and on each new NFC intent the card channel
 * accepts, it lists the token's certificates and shows them in place of the insert-card view once
 * any exist. A speed-dial button offers PIN change, PIN unblock and refresh. The PIN dialogs call
 * the shared Crypto object and, on success, clear the cached PIN of each connection through
 * App.forEachConnection. Each onResume starts the foreground DastineServerService and, on Android
 * 10 or later, keeps a dialog up until the draw-overlay permission is granted.
 */
package ir.co.quaberex.dastinemodule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scdroid.util.SCActivity;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinelib.DastineActivity;
import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.service.DastineServerService;
import ir.co.quaberex.dastinemodule.util.PermissionsUtil;

import ir.co.quaberex.dastine.model.GenericRecyclerAdapter;
import ir.co.quaberex.dastine.model.Section;

import java.util.ArrayList;
import java.util.List;

import uk.co.talnonia.android_fab.FloatingActionButton;
import uk.co.talnonia.android_fab.c_2;

import prirobex.X509Certificate2;

public class MainActivity extends DastineActivity {

    /**
     * One adapter is reused across refreshes; getAllCertificatesFromToken calls clearData on it
     * before each reload.
     */
    GenericRecyclerAdapter adapter = new GenericRecyclerAdapter();
    Crypto crypto;
    RecyclerView recyclerView;
    /**
     * Placeholder that stays visible until a read returns at least one certificate; it is then
     * hidden and the recycler is shown instead.
     */
    View insertCard;
    FloatingActionButton fab;
    /**
     * Kept so that onResume can dismiss it once the permission is granted, and can avoid building
     * a second copy while one is showing.
     */
    AlertDialog overlayPermissionDialog;


    // what: 1 = reader permitted, 2 = card removed, 3 = reader not permitted
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                StyleableToast.makeText(MainActivity.this, "Card Removed", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            } else if (msg.what == 1) {
                StyleableToast.makeText(MainActivity.this, "Reader Permitted", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                Toast.makeText(getApplicationContext(), "Reader Permitted", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                StyleableToast.makeText(MainActivity.this, "Reader Not Permitted", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

            // Any other code shows no toast but still reaches the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Supplies the card-thread type the base activity runs; its command hook is empty, so this
     * screen does its card work through crypto instead.
     */
    @Override
    protected SCThread createSCThread() {
        return new SCThread();
    }

    @Override
    protected void handleSCMessage(Message msg) {

    }

    class SCThread extends SCActivity.SCThread {

        @Override
        protected void RunCommands() {

        }

        private void SetOutput(String msg) {

        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force the light (non-night) theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        try {
            crypto = App.appCrypto;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.module_activity_main);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);


        insertCard = findViewById(R.id.insert_card);


        fab = findViewById(R.id.fab);
        fab.setButtonIconResource(R.drawable.plus);
        fab.setContentCoverColour(-858203944);
        fab.setContentCoverEnabled(true);
        // Clicking the button only starts its layout animation; menu choices are handled in
        // fabMenuAdapter.onMenuItemClick.
        fab.setOnClickListener(v -> fab.startLayoutAnimation());
        // Order matters: the menu adapter dispatches by position, so index 0 is Change PIN, 1 is
        // Unlock PIN and 2 is Refresh Data. Reordering these entries means changing
        // onMenuItemClick as well.
        ArrayList<c_2> data = new ArrayList<>();
        data.add(new c_2(getApplicationContext(), R.drawable.lock_reset, "Change PIN"));
        data.add(new c_2(getApplicationContext(), R.drawable.unlock, "Unlock PIN"));
        data.add(new c_2(getApplicationContext(), R.drawable.refresh, "Refresh Data"));

        fab.setSpeedDialMenuAdapter(new fabMenuAdapter(data));
        // The launching intent may itself be a tag discovery, so it is resolved before the first
        // certificate read. The read runs whether or not resolution succeeded.
        resolveNFCIntent(getIntent());
        getAllCertificatesFromToken();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent. Certificates are
        // reloaded only when the card channel accepts it, so unrelated intents leave the list
        // unchanged.
        setIntent(intent);
        if (resolveNFCIntent(intent))
            getAllCertificatesFromToken();
    }

    /**
     * Reloads the list from the token. An empty result returns after the adapter was cleared but
     * without touching visibility. Otherwise null entries and certificates with no subject DN are
     * dropped before Section.CertItem builds the sections; for example, three certificates where
     * one lacks a subject give two rows. Exceptions are logged and swallowed.
     */
    private void getAllCertificatesFromToken() {
        try {
            adapter.clearData();

            List<X509Certificate2> x509Certificate2List = crypto.getAllCertificatesFromToken("", "");
            if (x509Certificate2List.size() == 0)
                return;
            recyclerView.setVisibility(View.VISIBLE);
            insertCard.setVisibility(View.GONE);
            List<X509Certificate2> list = new ArrayList<>();
            for (int i = 0; i < x509Certificate2List.size(); i++) {
                if (x509Certificate2List.get(i) != null && x509Certificate2List.get(i).getCertificate().getSubjectDN() != null) {
                    list.add(x509Certificate2List.get(i));
                }
            }
            adapter.setSections(Section.CertItem(list));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every resume, so the server service is started again and the overlay check repeats
     * when the user comes back from the settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        androidx.core.content.ContextCompat.startForegroundService(this, new Intent(this, DastineServerService.class));

        if (PermissionsUtil.isAndroid10OrAbove()) {
            if (PermissionsUtil.checkDrawOverlayPermission(this)) {
                if (overlayPermissionDialog != null) {
                    overlayPermissionDialog.dismiss();
                }
            } else {
                // A new dialog is built only when none is showing, so repeated resumes do not
                // stack copies. Back and outside touches cannot close it, which leaves the
                // settings button as the only way out.
                if (overlayPermissionDialog == null || !overlayPermissionDialog.isShowing()) {
                    overlayPermissionDialog = new AlertDialog.Builder(this).create();
                    overlayPermissionDialog.setTitle(getString(R.string.overlay_permission_title));
                    overlayPermissionDialog.setMessage(getString(R.string.overlay_permission_message));
                    overlayPermissionDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.open_settings), (dialog, which) -> {
                        // The dialog is dismissed before leaving, so the next onResume can rebuild
                        // it if the permission is still missing.
                        dialog.dismiss();
                        PermissionsUtil.openDrawOverlayPermissionSetting(MainActivity.this);
                    });
                    overlayPermissionDialog.setCancelable(false);
                    overlayPermissionDialog.setCanceledOnTouchOutside(false);
                    overlayPermissionDialog.show();
                }
            }
        } else {
            // Below Android 10 the permission is not checked here, so any dialog left from earlier
            // is dismissed.
            if (overlayPermissionDialog != null) {
                overlayPermissionDialog.dismiss();
            }
        }
    }

    /**
     * Stores the intent, then hands it to the shared crypto's card channel. The returned flag
     * tells whether the channel accepted it, and onNewIntent uses that flag to decide whether to
     * reload.
     */
    @Override
    public boolean resolveNFCIntent(Intent intent) {
        setIntent(intent);
        return crypto.getCardChannel().resolveNFCIntent(intent);
    }

    /**
     * On OK, all three fields must be non-empty and the new PIN must match its confirmation before
     * crypto.changePIN runs. Its string result is compared with the value of
     * DastineErrorCode.SUCCESSFUL. If changePIN throws, res stays empty and the failure toast
     * shows. On success the cached globalPin of each connection is cleared, so an old PIN is not
     * reused.
     */
    public void changePinClicked() {
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.dialog_change_pass);

        final EditText etOldPin = myDialog.findViewById(R.id.et_oldpin);
        final EditText etPin = myDialog.findViewById(R.id.et_newpin);
        final EditText etConfirm = myDialog.findViewById(R.id.et_confirmpin);
        final Button btnCancel = myDialog.findViewById(R.id.btn_cancel);
        final Button btnOk = myDialog.findViewById(R.id.btn_ok);


        btnCancel.setOnClickListener(v -> myDialog.dismiss());

        btnOk.setOnClickListener(v -> {
            String res = "";
            if (etConfirm.getText().toString().isEmpty() || etOldPin.getText().toString().isEmpty() || etPin.getText().toString().isEmpty()) {
                StyleableToast.makeText(MainActivity.this, "Fill All Inputs", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            if (!etPin.getText().toString().equals(etConfirm.getText().toString())) {
                StyleableToast.makeText(MainActivity.this, "New PIN s not same", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            try {
                res = crypto.changePIN(etOldPin.getText().toString(), etPin.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res.equals(String.valueOf(DastineErrorCode.SUCCESSFUL.getValue()))) {
                StyleableToast.makeText(MainActivity.this, "Success", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                myDialog.dismiss();
                App.forEachConnection(entry -> entry.getValue().globalPin = "");
            } else {
                StyleableToast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

        });

        myDialog.show();
    }

    /**
     * Asks the service to close by starting it with a "close" command extra, then finishes this
     * activity.
     */
    public void closeApp() {
        Intent intent=new Intent(this, DastineServerService.class);
        intent.putExtra("cmd","close");
        androidx.core.content.ContextCompat.startForegroundService(this, intent);

        finish();
    }

    /**
     * Same flow as changePinClicked, except that the PUK replaces the old PIN and
     * crypto.unblockPIN does the work. The dialog stays open on failure so the user can retry.
     */
    public void unlockPinClicked() {
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.dialog_unblock_pin);

        final EditText etPuk = myDialog.findViewById(R.id.et_puk);
        final EditText etPin = myDialog.findViewById(R.id.et_newpin);
        final EditText etConfirm = myDialog.findViewById(R.id.et_confirmpin);
        final Button btnCancel = myDialog.findViewById(R.id.btn_cancel);
        final Button btnOk = myDialog.findViewById(R.id.btn_ok);


        btnCancel.setOnClickListener(v -> myDialog.dismiss());

        btnOk.setOnClickListener(v -> {
            String res = "";
            if (etConfirm.getText().toString().isEmpty() || etPuk.getText().toString().isEmpty() || etPin.getText().toString().isEmpty()) {
                StyleableToast.makeText(MainActivity.this, "Fill All Inputs", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            if (!etPin.getText().toString().equals(etConfirm.getText().toString())) {
                StyleableToast.makeText(MainActivity.this, "New PIN s not same", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            try {
                res = crypto.unblockPIN(etPuk.getText().toString(), etPin.getText().toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res.equals(String.valueOf(DastineErrorCode.SUCCESSFUL.getValue()))) {
                StyleableToast.makeText(MainActivity.this, "Success", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                myDialog.dismiss();
                App.forEachConnection(entry -> entry.getValue().globalPin = "");
            } else {
                StyleableToast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

        });

        myDialog.show();
    }

    /**
     * Maps speed-dial positions to actions by index, matching the order in which the entries were
     * added in onCreate; any other position closes the app.
     */
    class fabMenuAdapter extends uk.co.talnonia.android_fab.a {

        ArrayList<c_2> data = new ArrayList<>();

        public fabMenuAdapter(ArrayList<c_2> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public c_2 getMenuItem(Context context, int position) {
            return data.get(position);
        }

        @Override
        public boolean onMenuItemClick(int position) {

            if (position == 0) {
                changePinClicked();
            } else if (position == 1) {
                unlockPinClicked();
            } else if (position == 2) {
                getAllCertificatesFromToken();
            } else {
                closeApp();
            }

            return super.onMenuItemClick(position);
        }
    }
}
