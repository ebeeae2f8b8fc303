/*
 * Main screen of the app. onCreate keeps only the task-root instance, makes sure an RSA key pair
 * under the alias RSA_MASTER exists in the Android Keystore, starts DastineServerService in the
 * foreground and wires a switch and two buttons. The switch starts or stops that service, and
 * onResume sets the switch to match whether the service is actually running. On Android 10 and
 * above, onResume also asks for the draw-over-apps permission through a Xiaomi-specific or a
 * generic settings dialog. New NFC intents go to the card channel of the shared Crypto instance,
 * and connectUpdaterService can fetch update info from a server and show an update fragment.
 */
package ir.co.quaberex.dastine;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;

import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.service.DastineServerService;
import ir.co.quaberex.dastinemodule.util.PermissionsUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import taldabex.RequestSingleton;
import taldabex.UpdateServiceResult;

import util.HtmlUtils;

/**
 * The activity is its own switch listener, so the setChecked calls in onResume also start or stop
 * the service whenever they change the switch state.
 */
public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private Button buttonmKeyOne;
    private Button buttonIDin;
    private Switch dastineSwitch;
    private TextView txtDastineStatus;
    private TextView lblVersion;
    /**
     * Both dialogs are kept as fields so onResume can skip building a second one while one is
     * showing, and can dismiss it once the permission is granted.
     */
    CustomAlertDialog customAlertDialog_notXiaomi;
    CustomAlertDialog customAlertDialog_xiaomi = null;
    /**
     * Read from App.appCrypto in onCreate; resolveNFCIntent dereferences it, so NFC intents need
     * onCreate to have assigned it first.
     */
    Crypto crypto;
    /**
     * Holds the last successfully parsed update-server reply; each new reply replaces it.
     */
    private UpdateServiceResult object;

    /**
     * Matches by fully qualified class name against every entry getRunningServices returns, using
     * Integer.MAX_VALUE so the list is not cut short.
     */
    private boolean isServiceRunning(Class<?> cls) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disables the view at once and enables it again 500 ms later through the view's own message
     * queue, so rapid repeated taps in that window are ignored.
     */
    public static void preventTwoClick(final View view){
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Changes both the JVM default locale and the application-wide resource configuration, so it
     * affects everything that formats or loads resources afterwards, not just this screen.
     */
    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = getApplicationContext().getResources().getConfiguration();
        Resources resources = getApplicationContext().getResources();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
    /**
     * ContextCompat uses startForegroundService on Android O and above and plain startService
     * below, so the same call works on every API level.
     */
    private void startService() {
        Intent serviceIntent = new Intent(getApplicationContext(), DastineServerService.class);
        ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
    }
    private void stopService() {
        Intent serviceIntent = new Intent(getApplicationContext(), DastineServerService.class);
        stopService(serviceIntent);
    }

    /**
     * Posts to the given URL through the shared Volley queue. The reply is parsed as
     * UpdateServiceResult JSON, and the update fragment is shown only when the last version
     * component is above 36.
     */
    public void connectUpdaterService(String SERVER) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            object = gson.fromJson(response, UpdateServiceResult.class);

                            // The version check uses only the last dot-separated part: for
                            // lastVersion "2.8.37" that part is 37 > 36, so the fragment shows,
                            // while "3.0.36" does not. A missing field or a non-numeric part
                            // throws into the catch below, and then no fragment appears.
                            String[] arrVersion = object.lastVersion.split("\\.");
                            if (Integer.parseInt(arrVersion[arrVersion.length - 1]) > 36) {
                                HtmlUtils.createUpdateHtml(object.tag, getApplicationContext());
                                FragmentManager fm = getSupportFragmentManager();
                                UpdateMessageFragment updateMessageFragment = UpdateMessageFragment.newInstance(object.tag, object.attribute);
                                updateMessageFragment.show(fm, "UpdateMessageFragment");
                            }
                        } catch (Exception e) {

                            e.getMessage();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorUpdater = "error: " + error.getMessage();
            }
        }) ;
        // The request runs asynchronously, so both listeners are called back later, after this
        // method has returned.
        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Looks for an existing RSA_MASTER entry and generates a new RSA key pair under that alias
     * only when no such alias exists. The locale is forced to English while the keystore is used
     * and restored on both the normal and the exception path.
     */
    public void generatingMasterRSAKey() {
        Locale currentLocale = Locale.getDefault();
        try {
            // The caller's locale was captured above so that it can be restored whatever happens
            // below.
            setLocale(Locale.ENGLISH);
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Enumeration<String> aliases = ks.aliases();
            boolean configure = false;
            PrivateKey privateKey = null;
            // Scans every alias but acts only on RSA_MASTER. A private-key entry supplies
            // privateKey; any other entry type still marks the alias as present, so no new key is
            // generated.
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (!alias.equals("RSA_MASTER"))
                    continue;
                KeyStore.Entry entry = ks.getEntry("RSA_MASTER", null);
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    configure = true;
                    break;
                } else {
                    // In this case privateKey stays null, so the getAlgorithm call further down
                    // throws. That lands in the outer catch, which still restores the locale.
                    configure = true;
                }
            }
            // Generates a key only when RSA_MASTER was not found. The key pair is stored in the
            // Android Keystore under that alias, so the next run finds it and skips this step.
            if(!configure) {
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                // The self-signed certificate runs from now until exactly one year from now.
                endDate.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec =
                        new KeyPairGeneratorSpec.Builder(getApplicationContext())
                                .setAlias("RSA_MASTER")
                                .setKeySize(1024)
                                .setSubject(new X500Principal("CN=" + "RSA_MASTER"))
                                .setSerialNumber(BigInteger.valueOf(1337))
                                .setStartDate(startDate.getTime())
                                .setEndDate(endDate.getTime())
                                .build();
                kpGenerator.initialize(spec);
                KeyPair kp = kpGenerator.generateKeyPair();
                privateKey = kp.getPrivate();

            }
            setLocale(currentLocale);

            // Asks the Android Keystore KeyFactory for the KeyInfo of the key. A key whose spec
            // cannot be produced only prints a stack trace and does not reach the outer catch.
            KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(), "AndroidKeyStore");
            try {
                KeyInfo keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Every failure in this method ends here, so a keystore error never reaches onCreate,
            // which goes on with setting up the screen.
            setLocale(currentLocale);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior with a confirmation dialog. Confirming moves the
        // whole task to the background instead of finishing the activity, so the activity and its
        // service are kept.
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(MainActivity.this,
                "توجه",
                "مایل به خروج از برنامه هستید؟",
                "خیر",
                "بله");
        customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                customAlertDialog.dismiss();
                moveTaskToBack(true);
            }
        });
        customAlertDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                customAlertDialog.dismiss();
            }
        });
        customAlertDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also fired by setChecked in onResume, but only when the checked state really changes, so
        // a sync there can start or stop the service a second time.
        if (isChecked) {
            startService();
            txtDastineStatus.setText("سرویس دستینه در حالت اجراست.");
        } else {
            stopService();
            txtDastineStatus.setText("سرویس دستینه متوقف شده است.");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump, and through it the Calligraphy font
        // interceptor, take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Forces light mode for the app before any layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // When the activity is started on top of an existing task, it closes at once and the
        // return skips key setup, the layout and the service start.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Runs synchronously on the main thread before the layout is set, so key generation on the
        // first launch delays the first frame.
        generatingMasterRSAKey();

        setContentView(R.layout.activity_main);

        // Sets the default font path and the fontPath attribute for views inflated through the
        // ViewPump-wrapped context.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build());
        lblVersion = findViewById(R.id.lblVersion);
        lblVersion.setText("Version: 2.8.0-36");

        dastineSwitch = findViewById(R.id.dastineSwitch);
        dastineSwitch.setOnCheckedChangeListener(this);
        txtDastineStatus = findViewById(R.id.txtDastineStatus);
        try {
            crypto = App.appCrypto;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, DastineServerService.class);
        // Starts the service on every creation whatever the switch shows; onResume then sets the
        // switch from the service's real state.
        ContextCompat.startForegroundService(this, intent);

        buttonmKeyOne = (Button) findViewById(R.id.btnToken);
        buttonmKeyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preventTwoClick(view);
                Intent myIntent = new Intent(getApplicationContext(), IdinActivity.class);
                startActivity(myIntent);
                // Both buttons finish this activity after launching their target, so Back from the
                // target does not return to this screen.
                finish();

            }
        });
        buttonIDin = (Button) findViewById(R.id.btnSmartcard);
        buttonIDin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preventTwoClick(view);
                Intent myIntent = new Intent(getApplicationContext(), ActivationActivity.class);
                startActivity(myIntent);
                finish();

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent is stored with setIntent so getIntent returns it later, and is then
        // passed on for NFC handling.
        resolveNFCIntent(intent);
    }

    /**
     * Hands the intent to the card channel of the shared Crypto and returns that channel's result
     * unchanged.
     */
    public boolean resolveNFCIntent(Intent nfcIntent){
        setIntent(nfcIntent);
        boolean result = crypto.getCardChannel().resolveNFCIntent(nfcIntent);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission dialogs appear only on Android 10 and above. Because this runs on every
        // resume, the null-or-not-showing checks keep a dialog from stacking on top of an earlier
        // one.
        if (PermissionsUtil.isAndroid10OrAbove()) {
            if (!PermissionsUtil.checkDrawOverlayPermission(MainActivity.this)) {
              // The manufacturer is lower-cased with Locale.ROOT so the comparison does not depend
              // on the device language. Xiaomi devices get an intent into the MIUI permission
              // editor for this package instead of the standard overlay settings screen.
              if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT)) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  if (!Settings.canDrawOverlays(this)) {
                      if (customAlertDialog_xiaomi == null || !customAlertDialog_xiaomi.isShowing()) {
                          final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                          intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                          intent.putExtra("extra_pkgname", getPackageName());
                          customAlertDialog_xiaomi = new CustomAlertDialog(MainActivity.this,
                                  "درخواست دو اجازه دسترسی",
                               "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:"
                                   + "\n" + " " + "\n"  +
                                   "- Display pop-up windows while running in the background"
                                          + "\n" +
                                   "- Display popup window",
                                  "انصراف",
                                  "باز کردن تنظیمات");
                          customAlertDialog_xiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  preventTwoClick(v);
                                  startActivity(intent);
                                  customAlertDialog_xiaomi.dismiss();
                              }
                          });
                          customAlertDialog_xiaomi.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  preventTwoClick(v);
                                  customAlertDialog_xiaomi.dismiss();
                              }
                          });
                          customAlertDialog_xiaomi.show();
                      }
                  } else {
                      // Once canDrawOverlays reports the permission as granted, any Xiaomi dialog
                      // still open from an earlier resume is closed.
                      if (customAlertDialog_xiaomi != null) {
                          customAlertDialog_xiaomi.dismiss();
                      }
                  }
              } else {
                  // Non-Xiaomi devices, and Xiaomi below Android M, get a dialog that opens the
                  // standard overlay permission settings through PermissionsUtil.
                  if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                      customAlertDialog_notXiaomi = new CustomAlertDialog(MainActivity.this,
                              "درخواست اجازه دسترسی",
                              "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                              "انصراف",
                              "باز کردن تنظیمات");
                      customAlertDialog_notXiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              preventTwoClick(v);
                              PermissionsUtil.openDrawOverlayPermissionSetting(MainActivity.this);
                              customAlertDialog_notXiaomi.dismiss();
                          }
                      });
                      customAlertDialog_notXiaomi.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              preventTwoClick(v);
                              customAlertDialog_notXiaomi.dismiss();
                          }
                      });
                      customAlertDialog_notXiaomi.show();
                  }
              }
            } else if (customAlertDialog_notXiaomi != null) {
                customAlertDialog_notXiaomi.dismiss();
            }
        }
        // Syncs the switch with the service's real state on every resume. Each setChecked call
        // goes through onCheckedChanged, which may start or stop the service again.
        if (isServiceRunning(DastineServerService.class)) {
            dastineSwitch.setChecked(true);
            txtDastineStatus.setText("سرویس دستینه در حالت اجراست.");
        } else {
            dastineSwitch.setChecked(false);
            txtDastineStatus.setText("سرویس دستینه متوقف شده است.");

        }
    }
}
