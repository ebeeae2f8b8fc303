/*
 * Shows the identity-card screen: on every resume it reads the device's NFC adapter state and sets
 * a status icon plus one of two description texts, and tapping the icon opens the system NFC
 * settings. A floating action button carries a two-entry speed-dial menu. Its adapter opens
 * dialogs for unblocking the PIN with a PUK or changing the PIN. Each dialog passes the entered
 * values to the shared App.appCrypto object and maps its numeric string result to a toast. Back
 * navigation and the certificates button both start another activity and finish this one, so this
 * screen does not stay underneath them.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.App;

import java.util.ArrayList;

import uk.co.talnonia.android_fab.FloatingActionButton;

import prirobex.ErrorCode;

public class IdinActivity extends AppCompatActivity {
    private TextView lblVersion;
    Crypto crypto;
    private NfcAdapter nfcAdapter = null;
    FloatingActionButton idinFab;
    private ImageView btnNfcStatus, imgNfcStatus;
    private TextView nfcDescription, nfcNotSupportedDescription;
    private ImageButton btnService;
    private TextView txtServiceDesc;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;


    /**
     * Compares the fully qualified class name against each service the ActivityManager reports as
     * running and returns on the first match; Integer.MAX_VALUE asks for the whole list rather
     * than a capped count.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disables the view at once and re-enables it 500 ms later through a runnable posted to the
     * view itself, so a second tap inside that window is ignored; the certificates button, the NFC
     * icon and the FAB handlers all go through it.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Only refreshes the UI. A null adapter means the device has no NFC hardware, so the
     * unsupported text and icon are shown. An enabled adapter hides both texts, and a disabled one
     * shows the prompt text. The views used here must already be bound, which onCreate does before
     * the first onResume.
     */
    public void listenNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (nfcAdapter == null) {
            //not support
            nfcDescription.setVisibility(View.GONE);
            nfcNotSupportedDescription.setVisibility(View.VISIBLE);
            btnNfcStatus.setImageResource(R.drawable.nfc_nosupport);
        } else if (nfcAdapter.isEnabled()) {
            //on
            nfcDescription.setVisibility(View.GONE);
            nfcNotSupportedDescription.setVisibility(View.GONE);
            btnNfcStatus.setImageResource(R.drawable.nfc_on);
        } else {
            //off
            nfcNotSupportedDescription.setVisibility(View.GONE);
            nfcDescription.setVisibility(View.VISIBLE);
            btnNfcStatus.setImageResource(R.drawable.nfc_off);
        }
    }

    /**
     * Opens the certificate list and finishes this activity; the certificate screen's back handler
     * starts this activity again instead of returning to a kept instance.
     */
    public void ocClickIdinCerts(View view) {
        preventTwoClick(view);
        Intent intent = new Intent(getApplicationContext(), IdinCertificates.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back always starts MKeyoneActivity afresh and finishes this screen instead of the default
     * pop.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only opens the system NFC settings; the changed state is shown when onResume calls listenNFC
     * after the user returns.
     */
    public void onClickNfc(View view) {
        preventTwoClick(view);
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        startActivity(intent);
    }

    /**
     * Wrapping the base context lets ViewPump's interceptors, here the Calligraphy font
     * interceptor, act on views as layouts inflate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idin);
        // Installs the process-wide ViewPump configuration with a default font asset and the
        // fontPath attribute for per-view overrides; IdinCertificates installs the same
        // configuration.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build())).build());
        nfcDescription = findViewById(R.id.nfcDescription);
        nfcNotSupportedDescription = findViewById(R.id.nfcNotSupportedDescription);
        idinFab = findViewById(R.id.iDinFab);
        idinFab.setContentCoverEnabled(true);
        // The FAB's own click only debounces and replays its layout animation; taps on menu
        // entries go through fabMenuAdapter.onMenuItemClick instead.
        idinFab.setOnClickListener(v -> {
            preventTwoClick(v);
            idinFab.startLayoutAnimation();
        });
        // Shares the application-wide Crypto instance held by App; both dialogs in the adapter
        // below call it.
        crypto = App.appCrypto;
        // Item order matters: onMenuItemClick maps position 0 to unblocking and position 1 to
        // changing the PIN, so any reordering here must be mirrored there.
        ArrayList<uk.co.talnonia.android_fab.c_2> menuItems = new ArrayList<>();
        menuItems.add(new uk.co.talnonia.android_fab.c_2(this, R.drawable.unlock, "رفع انسداد رمز"));
        menuItems.add(new uk.co.talnonia.android_fab.c_2(this, R.drawable.lock_reset, "تغییر رمز"));
        idinFab.setSpeedDialMenuAdapter(new fabMenuAdapter(menuItems));
        lblVersion = findViewById(R.id.lblVersion);
        lblVersion.setText("Version: 2.8.0-36");
        // The NFC status icon doubles as a button to the NFC settings screen.
        btnNfcStatus = findViewById(R.id.imNfcStatus);
        btnNfcStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNfc(v);
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings screen opened by
        // onClickNfc, so the icon tracks the user's toggle.
        listenNFC();

    }

    /**
     * Supplies the speed-dial entries from the list given at construction and dispatches entry
     * taps to the dialog methods; as an inner class it reaches the activity's crypto field and
     * context.
     */
    class fabMenuAdapter extends uk.co.talnonia.android_fab.a {
        ArrayList<uk.co.talnonia.android_fab.c_2> data = new ArrayList<>();

        public fabMenuAdapter(ArrayList<uk.co.talnonia.android_fab.c_2> data) {
            this.data = data;
        }

        /**
         * Builds the change-PIN dialog. Input is validated only when OK is pressed. The dialog
         * closes only on success or cancel, so after any failure the user can correct the fields
         * and retry.
         */
        public void changePinClicked() {
            final Dialog dialog = new Dialog(IdinActivity.this);
            dialog.setContentView(R.layout.dialog_change_pass);
            final EditText et_oldpin, et_newpin, et_confirmpin;
            Button btn_cancel, btn_ok;
            et_oldpin = (EditText) dialog.findViewById(R.id.et_oldpin);
            et_newpin = (EditText) dialog.findViewById(R.id.et_newpin);
            et_confirmpin = (EditText) dialog.findViewById(R.id.et_confirmpin);
            btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

            // The keyboard's Done action on the confirm field fires the same OK handler, so
            // keyboard submit and button tap share one validation path.
            et_confirmpin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btn_ok.callOnClick();
                        return true;
                    }
                    return false;
                }
            });

            //Detects Clicks on dialog
            btn_cancel.setOnClickListener(v -> dialog.dismiss());
            btn_ok.setOnClickListener(view -> {

                // All three fields must be non-empty and the new PIN must equal its confirmation
                // before the card is contacted.
                if (et_confirmpin.getText().toString().isEmpty() || et_oldpin.getText().toString().isEmpty() || et_newpin.getText().toString().isEmpty()) {
                    StyleableToast.makeText(IdinActivity.this, "لطفا تمام اطلاعات ورودی را پر کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }
                if (!et_newpin.getText().toString().equals(et_confirmpin.getText().toString())) {
                    StyleableToast.makeText(IdinActivity.this, "عدم تطابق رمزهای کاربری", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }
                int res = 0;
                try {
                    // changePIN returns a numeric status as a string. Any exception, including
                    // NumberFormatException from a non-numeric reply, shows a generic error and
                    // leaves the dialog open.
                    res = Integer.parseInt(crypto.iDin.changePIN(et_oldpin.getText().toString(), et_newpin.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    StyleableToast.makeText(IdinActivity.this, "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }

                // Exact ErrorCode matches are tested before the range check below, so they take
                // precedence if their values fall in that range.
                if (res == ErrorCode.SUCCESSFUL.getCode()) {
                    StyleableToast.makeText(IdinActivity.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                    dialog.dismiss();
                } else if (res == ErrorCode.E_PIN_BLOCKED.getCode()) {
                    StyleableToast.makeText(IdinActivity.this, "عملیات با خطا مواجه شد: رمز کاربری مسدود شده است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else if (res == ErrorCode.E_CARD_BLOCKED.getCode()) {
                    StyleableToast.makeText(IdinActivity.this, "رمزکاربری مسدود شده است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else if (res / 10 == 9) {
                    // Reached for results 90 through 99 because integer division truncates: for
                    // 93, 93 / 10 is 9, and 93 % 10 gives 3, the count of remaining attempts
                    // shown.
                    StyleableToast.makeText(IdinActivity.this, "خطا در عملیات، تعداد دفعات مجاز برای وارد کردن رمز کاربری: " + res % 10, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else {
                    StyleableToast.makeText(IdinActivity.this, "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                }
            });
            dialog.show();
        }

        /**
         * Same flow as changePinClicked, but it takes the PUK instead of the old PIN and calls
         * crypto.unblockPIN directly rather than going through crypto.iDin.
         */
        public void unlockPinClicked() {
            final Dialog dialog = new Dialog(IdinActivity.this);
            dialog.setContentView(R.layout.dialog_unblock_pin);
            final EditText et_puk, et_newpin, et_confirmpin;
            Button btn_cancel, btn_ok;
            et_puk = (EditText) dialog.findViewById(R.id.et_puk);
            et_newpin = (EditText) dialog.findViewById(R.id.et_newpin);
            et_confirmpin = (EditText) dialog.findViewById(R.id.et_confirmpin);
            btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
            et_confirmpin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btn_ok.callOnClick();
                        return true;
                    }
                    return false;
                }
            });

            //Detects Clicks on dialog
            btn_cancel.setOnClickListener(v -> dialog.dismiss());
            btn_ok.setOnClickListener(view -> {
                if (et_confirmpin.getText().toString().isEmpty() || et_puk.getText().toString().isEmpty() || et_newpin.getText().toString().isEmpty()) {
                    StyleableToast.makeText(IdinActivity.this, "لطفا تمام اطلاعات ورودی را پر کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }
                if (!et_newpin.getText().toString().equals(et_confirmpin.getText().toString())) {
                    StyleableToast.makeText(IdinActivity.this, "عدم تطابق رمزهای مدیریتی", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }

                int res = 0;
                try {
                    // Parsed like the change-PIN result; a card error or a non-numeric reply lands
                    // in the catch and keeps the dialog open.
                    res = Integer.parseInt(crypto.unblockPIN(et_puk.getText().toString(), et_newpin.getText().toString()));
                } catch (Exception e) {
                    StyleableToast.makeText(IdinActivity.this, "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    e.printStackTrace();
                    return;
                }

                if (res == ErrorCode.SUCCESSFUL.getCode()) {
                    StyleableToast.makeText(IdinActivity.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                    dialog.dismiss();
                } else if (res == ErrorCode.E_PIN_BLOCKED.getCode()) {
                    StyleableToast.makeText(IdinActivity.this, "عملیات با خطا مواجه شد: رمز مدیریتی مسدود شده است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else if (res / 10 == 19) {
                    // Matches results 190 through 199: for 192, 192 / 10 is 19, and 192 % 10 puts
                    // 2 remaining attempts into the message.
                    StyleableToast.makeText(IdinActivity.this, "خطا در عملیات، تعداد دفعات مجاز برای وارد کردن رمز مدیریتی: " + res % 10, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else {
                    StyleableToast.makeText(IdinActivity.this, "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                }
            });
            dialog.show();
        }

        /**
         * Starts the certificate list without finishing this activity, unlike ocClickIdinCerts.
         */
        public void showIdinCertificate() {
            Intent intent = new Intent(getApplicationContext(), IdinCertificates.class);
            startActivity(intent);
        }

        @Override
        public int getCount() {
            // The entry count equals the size of the list passed in, so the menu shows exactly the
            // two items built in onCreate.
            return data.size();
        }

        @Override
        public uk.co.talnonia.android_fab.c_2 getMenuItem(Context context, int position) {
            return data.get(position);
        }

        @Override
        public boolean onMenuItemClick(int position) {
            // Positions follow the insertion order in onCreate; any other position triggers
            // nothing here, and the superclass result is returned in every case.
            if (position == 0) {
                unlockPinClicked();
            } else if (position == 1) {
                changePinClicked();
            }

            return super.onMenuItemClick(position);
        }
    }


}
