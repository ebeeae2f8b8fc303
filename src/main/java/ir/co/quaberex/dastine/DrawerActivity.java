/*
 * Activity behind the app's side menu: it wires the drawer buttons to the PIN, admin-key and token
 * dialogs, to other screens and to a logout confirmation, and it routes activity results. Token
 * initialization takes two steps. authenticateUser asks for the device credential under request
 * code 1237, and onActivityResult opens the token dialog only when that check returns RESULT_OK.
 * Any other result is read as a barcode scan, whose text goes through decideLocation into
 * ISGActivity. onClickManual posts an XML request through Volley and opens the returned help link
 * in an external app.
 */
package ir.co.quaberex.dastine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.dao.NotificationRepository;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastine.views.CustomAlertDialogWithOneButton;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import taldabex.RequestSingleton;

public class DrawerActivity extends AppCompatActivity {
    /**
     * Tracks whether the password-management submenu is shown. initializeDrawer hides the submenu
     * to match the initial false, and the toggle listener keeps the flag and the visibility in
     * step.
     */
    private boolean passManSubVisibility = false;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppCompatButton btnPassManagement, btnAboutUser, btnAboutUs, btnLogOut;
    private View passMngSubMenuLayout;
    private ImageView navbar_close;
    /**
     * Declared as Button, but initializeDrawer fills these with AppCompatButton casts.
     */
    private Button btnChangePin, btnChangeAdminKey, btnInitialize, btnUnblockPin;

    public DrawerActivity() {
    }

    /**
     * Each call creates and shows a new dialog instance. The button listeners call
     * Util.preventTwoClick first so a double tap does not stack two dialogs.
     */
    protected void changePin() {
        FragmentManager fm = getSupportFragmentManager();
        ChangePinFragmentDialog changePinFragmentDialog = ChangePinFragmentDialog.newInstance();
        changePinFragmentDialog.show(fm, "");
    }

    /**
     * Same pattern as changePin, for the unblock-PIN dialog.
     */
    protected void unblockPin() {
        FragmentManager fm = getSupportFragmentManager();
        UnblockPinFragmentDialog unblockPinFragmentDialog = UnblockPinFragmentDialog.newInstance();
        unblockPinFragmentDialog.show(fm, "");
    }

    protected void changeAdminKey() {
        FragmentManager fm = getSupportFragmentManager();
        ChangeAdminKeyFragmentDialog changeAdminKeyFragmentDialog = ChangeAdminKeyFragmentDialog.newInstance();
        changeAdminKeyFragmentDialog.show(fm, "");
    }

    /**
     * Looks up every drawer view by id and attaches all click listeners, so it must run after
     * setContentView with a layout that holds these ids. A missing id leaves a null view, and the
     * first setVisibility or setOnClickListener call on it throws. onCreate here sets
     * layout_side_menu but does not call this method.
     */
    protected void initializeDrawer() {
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        passMngSubMenuLayout = findViewById(R.id.ll_passSubMenu);
        passMngSubMenuLayout.setVisibility(View.GONE);
        btnPassManagement = findViewById(R.id.btn_passmanagement);
        btnAboutUser = findViewById(R.id.btn_aboutuser);
        btnAboutUs = findViewById(R.id.btn_aboutus);
        btnLogOut = findViewById(R.id.btn_logout);
        btnChangePin = (AppCompatButton) findViewById(R.id.btnchangepass);
        btnUnblockPin = (AppCompatButton) findViewById(R.id.btnunblockpin);
        btnChangeAdminKey = (AppCompatButton) findViewById(R.id.btnchangemngmtpass);
        btnInitialize = (AppCompatButton) findViewById(R.id.btninitialize);

        // Toggles the submenu: with the flag false, a click shows it and sets the flag true; the
        // next click hides it and sets the flag back to false.
        btnPassManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passManSubVisibility) {
                    passMngSubMenuLayout.setVisibility(View.GONE);
                    passManSubVisibility = false;
                } else {
                    passMngSubMenuLayout.setVisibility(View.VISIBLE);
                    passManSubVisibility = true;
                }

            }
        });


        btnAboutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer with animation before leaving. finish then removes this
                // activity, so pressing back does not return to it.
                drawerLayout.closeDrawer(navigationView, true);
                Intent intent = new Intent(getApplicationContext(), AboutUserActivity.class);
                startActivity(intent);
                finish();

            }
        });

        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // Logout first asks for confirmation in a two-button dialog built here with a title, a
        // message and two button labels.
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(navigationView, true);
                final CustomAlertDialog customAlertDialog =
                        new CustomAlertDialog(DrawerActivity.this,
                                "خروج",
                                "آیا مایلید از برنامه خارج شوید؟", "خیر",
                                "بله");

                customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // preventTwoClick runs first so a quick double tap cannot trigger the exit
                        // twice.
                        Util.preventTwoClick(v);
                        customAlertDialog.dismiss();
                        // Removes every notification the app has posted, because posted
                        // notifications would otherwise stay visible after the process is gone.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        // Ends the whole app process, not only this activity, so every open screen
                        // of the app closes with it.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                customAlertDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.preventTwoClick(v);
                        customAlertDialog.dismiss();

                    }
                });
                customAlertDialog.show();

            }
        });

        btnChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.preventTwoClick(view);
                changePin();
            }
        });

        btnChangeAdminKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.preventTwoClick(view);
                changeAdminKey();
            }
        });

        btnUnblockPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.preventTwoClick(view);
                unblockPin();
            }
        });

        // Initialize goes through the device credential check; the token dialog opens only from
        // onActivityResult after that check succeeds.
        btnInitialize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.preventTwoClick(view);
                authenticateUser();
            }
        });

    }

    /**
     * On API 21 and later, a secure lock screen leads to the system's confirm-credential screen,
     * started with request code 1237. Without a secure lock, a one-button notice is shown instead.
     * Below API 21 the method does nothing.
     */
    public void authenticateUser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeyguardManager km = (KeyguardManager) getApplicationContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            if (km.isKeyguardSecure()) {
                Intent i = km.createConfirmDeviceCredentialIntent(getString(R.string.dialog_title_auth), getString(R.string.dialog_msg_auth));
                startActivityForResult(i, 1237);

            } else {
                final CustomAlertDialogWithOneButton customAlertDialogWithOneButton =
                        new CustomAlertDialogWithOneButton(DrawerActivity.this,
                                "توجه!",
                                "ابتدا از قسمت تنظیمات گوشی تلفن همراه،"
                                        + " قفل صفحه را برروی یکی از حالت های امن پین، الگو، رمز عبور و یا"
                                        + " اثر انگشت قرار دهید و سپس"
                                        + "  به اپلیکیشن بازگردید و فرآیند موردنظر را تکمیل نمایید.",
                                "متوجه شدم");

                customAlertDialogWithOneButton.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.preventTwoClick(v);
                        customAlertDialogWithOneButton.dismiss();
                    }
                });
                customAlertDialogWithOneButton.show();

            }

        }
    }

    protected void initializeToken() {
        FragmentManager fm = getSupportFragmentManager();
        InitializeTokenFragmentDialog initializeTokenFragmentDialog = InitializeTokenFragmentDialog.newInstance();
        initializeTokenFragmentDialog.show(fm, "");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Only a successful credential check under 1237 opens the token dialog. A cancelled check,
        // like every other result, falls into the scan branch below.
        if (resultCode == RESULT_OK && requestCode == 1237) {
            initializeToken();
        }
        else {// scan result
            // IntentIntegrator decodes the scanner's result. A null result or null contents is
            // ignored; any scanned text is treated as a link.
            IntentResult r = IntentIntegrator.parseActivityResult(requestCode, resultCode, i);
            if (r != null) {
                // handle scan result

                if (r.getContents() != null) {
                    decideLocation(r.getContents());
                }

            }
        }
    }

    /**
     * Passes the link to ISGActivity under the "url" key, which ISGActivity reads in onCreate,
     * then finishes this screen.
     */
    public void redirectISGInWebView(String link) {
        Intent intent = new Intent(getApplicationContext(), ISGActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", link);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Deletes the stored notification whose link matches, clears every shown notification and then
     * opens the link, so the stored record is gone before this activity finishes.
     */
    public void decideLocation(String link) {
        NotificationRepository.getInstance().deleteNotifByLink(link);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        redirectISGInWebView(link);
    }

    public void onClickManual(){
        // open manual dastine file
        try {
            // Request body for the help-link lookup. The field values are fixed here, and
            // connectManualService sends the whole XML as a single form field.
            String manualRequest = "<request>"+
                    "\n\t<application>" + "8" + "</application>"+
                    "\n\t<action>gethelplink</action>"+
                    "\n\t<customercode>" + 0 + "</customercode>"+
                    "\n\t<body>"+
                    "\n\t\t<id>" + 5010 + "</id>"+
                    "\n\t</body>"+
                    "\n</request>";;

            String logMessage = "Manual: " + manualRequest;

            connectManualService("https://service.example/api/activation/xmlrequest" , manualRequest);
        } catch (Exception e) {
            StyleableToast.makeText(this, "خطا در فرایند", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Sends the XML as the POST form field requestdata and returns as soon as the request is
     * queued. The reply is handled later in the two listeners below.
     */
    public void connectManualService(String url, String request) {
        // 1 = POST
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        String status ="", errorMsg="", link="";

                        try {
                            // The opening tag contains backslashes before the quotes, so it
                            // matches replies whose quotes arrive escaped as \". substringBetween
                            // returns null when either tag is missing, which sends the reply to
                            // the error branch.
                            status = StringUtils.substringBetween(response, "<code id=\\\"0\\\">","</code>");

                            if(status != null && status.equals("success")) {
                                link = StringUtils.substringBetween(response, "<link>","</link>");

                                // The link is opened only if some installed app can handle
                                // ACTION_VIEW for it; otherwise nothing happens and no message is
                                // shown.
                                Uri uri = Uri.parse(link);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                            else{
                                // The error text is cut from after "<code " up to "</code>" and
                                // then cleaned. For a reply holding <code id=\"12\">bad
                                // input</code> this gives id=\"12\">bad input, then id="12">bad
                                // input, then id=12>bad input, and finally id=12 bad input. With
                                // no such tag errorMsg is null, replaceAll throws, and the catch
                                // below shows the generic error toast.
                                errorMsg = StringUtils.substringBetween(response, "<code ","</code>");
                                errorMsg = errorMsg.replaceAll("\\\\", "");
                                errorMsg = errorMsg.replaceAll("\"", "");
                                errorMsg = errorMsg.replaceAll(">", " ");

                                StyleableToast.makeText(DrawerActivity.this, "خطا در فرایند\r\n" + errorMsg, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            }
                        }catch(Exception e)
                        {
                            StyleableToast.makeText(DrawerActivity.this, "خطا در فرایند", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Volley reports connection failures and error status codes here. The
                        // error's message is appended to the toast text.
                        StyleableToast.makeText(DrawerActivity.this, "خطا در فرایند\r\n" + error.getMessage(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        String err = "error: " + error.getMessage();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the request body, so the server receives
                // requestdata set to the URL-encoded XML.
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", request);

                return params;
            }
        };

        // Add the request to the RequestQueue.
        RequestSingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated later pass through the
        // interceptor configured in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_side_menu);

        // If this activity is not the first in its task, it closes at once and skips the font
        // setup below. Only a task-root instance stays open.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Configures ViewPump app-wide with Calligraphy, so text views without their own fontPath
        // attribute use the bundled default font.
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/desired_font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
    }


}
