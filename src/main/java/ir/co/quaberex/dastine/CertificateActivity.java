/*
 * Lists the user's certificates and lets the user activate, delete or revoke one. The list merges
 * inactive certificates kept in shared preferences with certificates parsed from records on the
 * token. Each action runs the same chain: a confirmation dialog stores the certificate in
 * selectedCertificate, authenticateUser asks for the device credential, and onActivityResult
 * passes the request code to verifyPin. Only after the token PIN check succeeds do activateCert,
 * deleteCertificate or revokeCertificate run. After a change, the local lists are written back
 * with makePersist and the view is rebuilt through showCertificate, which onResume also calls.
 * Revocation posts a signed request with Volley, and activation reports back through Retrofit.
 */
package ir.co.quaberex.dastine;

import java.util.Arrays;
import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.model.GenericRecyclerAdapter;
import ir.co.quaberex.dastine.model.RevokedCerts;
import ir.co.quaberex.dastine.model.Section;
import ir.co.quaberex.dastine.model.webservice.ActivationApi;
import ir.co.quaberex.dastine.model.webservice.RetrofitHelper;
import ir.co.quaberex.dastine.model.webservice.results.RecievedCertConfirmationResult;
import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CertItem;
import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastine.views.CustomAlertDialogWithOneButton;
import ir.co.quaberex.dastine.views.CustomErrorDialog;
import ir.co.quaberex.dastine.views.CustomSuccessDialog;
import ir.co.quaberex.dastine.views.RevokeAlertDialog;
import ir.co.quaberex.dastinelib.Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import prirobex.ApduUtil;
import prirobex.DedicatedFile;
import prirobex.GidsApplet;
import prirobex.InactiveCertificates;
import prirobex.Record;
import prirobex.UserData;
import prirobex.X509Certificate2;
import prirobex.ErrorCode;
import prirobex.KeyoneCsrManager;
import prirobex.AccessDeniedException;
import prirobex.CardException;
import prirobex.KeyOneType;

/**
 * Builds on DrawerActivity; onCreate sets up the navigation drawer through initializeDrawer, and
 * btn_more opens it.
 */
public class CertificateActivity extends DrawerActivity {

    AppCompatImageView btnPlayHint;
    AppCompatButton btn_more;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    RecyclerView recyclerView;
    /**
     * Created with the field rather than in onCreate, so one adapter instance serves every
     * refresh; showCertificates and resetAdapter clear and refill it instead of replacing it.
     */
    GenericRecyclerAdapter adapter = new GenericRecyclerAdapter();
    /**
     * Set by every entry action and by taps on list items, then read by activateCert,
     * confirmReceivedCert, deleteCertificate() and revokeCertificate() after the asynchronous
     * authentication steps, so it must still hold the chosen certificate when those run.
     */
    X509Certificate2 selectedCertificate;

    /**
     * Used for installing and storing certificates and for finding the private key that matches a
     * certificate; it stays null if its constructor throws in onCreate.
     */
    private KeyoneCsrManager mkeyOne;
    /**
     * Obtained in showCertificate; issueCertificate reads it, so it is only set once a refresh has
     * reached GidsApplet.getInstance.
     */
    private GidsApplet keyOne;
    ExtendedFloatingActionButton fab;

    ProgressDialog csprogress;
    ProgressDialog pDialog;
    Button btnActivate, btnRevoke;

    DedicatedFile certDF;
    /**
     * Hex identifier that showCertificate converts with ApduUtil.hexToInt and narrows to short
     * before asking the applet for its records.
     */
    String certDFId = "A010";
    /**
     * Base address; revokeCertificate appends /api/RevokeCertificate to it.
     */
    String endpoint = "https://api.certservice.example";
    /**
     * Both lists are reloaded from shared preferences on every showCertificate; the activation,
     * deletion and revocation paths change these same instances and then save them with
     * makePersist.
     */
    InactiveCertificates   inactiveCerts = null;
    RevokedCerts revokedCerts = null;
    /**
     * Opened under UserDataFragment.LICESNE_TAG; revokeCertificate reads the stored license string
     * from it under that same key.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Created lazily on the first revocation and reused afterwards; onDestroy stops it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return; // DrawerActivity closed a copy that is not the task root
        // Returning early on isFinishing leaves every view field unset, which is why the inflation
        // and all lookups come after that check.
        setContentView(R.layout.activity_certificate);

        super.initializeDrawer();
        // Registers a process-wide ViewPump configuration with the Calligraphy interceptor, a
        // default font path and the fontPath attribute, so views inflated through ViewPump pick up
        // that font.
        ViewPump.init(ViewPump
                .builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr
                                .fontPath)
                        .build()))
                .build());

        recyclerView = findViewById(R.id.recycleView);
        fab = findViewById(R.id.certFab);
        // The floating button opens ClearDataAlertDialog through the support fragment manager,
        // with an empty tag.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager ft = getSupportFragmentManager();
                ClearDataAlertDialog clearDataAlertDialog = ClearDataAlertDialog.newInstance();
                clearDataAlertDialog.show(ft,"");
            }
        });



        // A vertical LinearLayoutManager plus the shared adapter; the sections are filled later by
        // showCertificates.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        csprogress = new ProgressDialog(this);
        btnActivate = (Button) findViewById(R.id.btnActivation);
        btnRevoke = (Button) findViewById(R.id.btnRevoke);
        pref =  getSharedPreferences(UserDataFragment.LICESNE_TAG,0); // 0 - for private mode
        editor = pref.edit();


        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);


        btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(navigationView, true);
            }
        });

        btnPlayHint = findViewById(R.id.ivPlayHint);
        btnPlayHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.disableView(view);
                playOrStopHint(view);
            }
        });


        // Any of these exceptions is only printed, so mkeyOne stays null when construction fails.
        try {
            mkeyOne = new KeyoneCsrManager(CertificateActivity.this);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Starts with the muted icon when the stored autoplay preference is off; otherwise the
        // layout's default icon stays.
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext()))
            btnPlayHint.setImageResource(R.drawable.volume_off);

        // Two seconds after creation, a tap on the hint button is simulated only if autoplay is
        // still enabled and btn_more is still attached, so the hint does not start once the layout
        // has left the window.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (btn_more.isAttachedToWindow())
                    if (PrefrencesHelper.getAutoPlay(getApplicationContext()))
                         btnPlayHint.performClick();
            }
        },2000);

    }

    /**
     * Toggles the hint audio. While it is playing, a tap stops it, shows the muted icon and saves
     * autoplay as false. Otherwise a tap prepares and starts it and saves autoplay as true, so the
     * delayed autoplay in onCreate follows the user's last choice.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            imageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(),false);
        } else {
            // Picks m3.mpeg when the list has at least one item and m40.mpeg when it is empty;
            // start() is called from the prepared callback because playback cannot begin before
            // preparation finishes.
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), adapter.getItemCount() > 0 ? "m3.mpeg" : "m40.mpeg", (mp)-> {
                AudioPlayer.getMediaPlayerInstance().start();
            });
            imageView.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(getApplicationContext(),true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player here and in onPause stops the hint once the screen is left.
        // Stopping the queue halts dispatch of any pending revocation request.
        AudioPlayer.releasePlayer();
        if (requestQueue != null) requestQueue.stop();
    }


    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onBackPressed(){
        // Back always opens MKeyoneActivity and finishes this screen, whatever entry sits below it
        // on the back stack.
        startActivity(new Intent(getApplicationContext(),MKeyoneActivity.class));
        finish();
    }

    /**
     * Shows a revocation preview for the given certificate; only the confirm button continues,
     * through authenticateUser(1234).
     */
    public void revokeCertificate(X509Certificate2 x509Certificate2) throws CertificateEncodingException {
        selectedCertificate = x509Certificate2;
        String rReason = getString(R.string.revocation_assertion);
        // The name comes from saved user data when present, otherwise from the subject common name
        // with "[Mobile Sign]" removed, e.g. "Name[Mobile Sign]" becomes "Name".
        String fullname = null;
        UserData userData = SharedPrefrencesFunctions.restoreUserData(this);
        if(userData != null) {
            fullname = userData.getFaFirstName() + " " + userData.getFaLastName();
        }else{
            fullname = ApduUtil.getSubjectCommonName(selectedCertificate.getCertificate()).replace("[Mobile Sign]","");
        }
        // The "*" placeholder in the assertion text is replaced only when a non-empty name was
        // found.
        if (fullname != null && !fullname.equals("")){
            rReason = rReason.replace("*", fullname);
        }
        String serialNumber = ApduUtil.toHex(ApduUtil.bigIntegerToBytes(selectedCertificate.getCertificate().getSerialNumber()));
        // The preview drops the "@" placeholder and a fixed Persian phrase; the no-argument
        // revokeCertificate instead fills "@" with the hex serial when it builds the text that is
        // signed.
        String r = rReason.replace("@","");
        r = r.replace("به شماره سریال ","");
        RevokeAlertDialog dialog = new RevokeAlertDialog(this,
                "توجه",
                "در صورت ابطال گواهی امکان استفاده از گواهی از دست خواهد رفت. آیا مایل به ابطال گواهی هستید؟",
                r,
                "خیر",
                "بله");

        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                // The request code 1234 travels through the credential screen and onActivityResult
                // to verifyPin, which finally calls revokeCertificate().
                authenticateUser(1234);
                dialog.dismiss();
            }
        });

        dialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the certificate's subject name, issuer name and hex serial in a confirmation dialog;
     * confirming continues through authenticateUser(1235).
     */
    public void activateCertificate(X509Certificate2 x509Certificate2) throws CertificateEncodingException {
        selectedCertificate = x509Certificate2;
        String cn = ApduUtil.getSubjectCommonName(selectedCertificate.getCertificate());
        String cp = ApduUtil.getIssuerCommonName(selectedCertificate.getCertificate());
        String serial = ApduUtil.toHex(ApduUtil.bigIntegerToBytes(selectedCertificate.getCertificate().getSerialNumber()));

        String certInfo = "گواهی با مشخصات زیر برای شما فعال خواهد شد:\r\n<br />عنوان گواهی: <br /><b>" + cn + "</b>\r\n<br />صادر کننده: <br /><b>" + cp + "</b>\r\n<br />مشخصه یکتای گواهی: <br /><b>" + serial + "</b>";
        TextView tvCertInfo = new TextView(this);
        tvCertInfo.setText(certInfo);
        // The dialog gets a tag-free copy: each tag becomes a space and double spaces are
        // collapsed in one pass, e.g. "a<br /><b>b</b>" becomes "a <b>b</b>", then "a  b ", then
        // "a b ".
        CustomAlertDialog dialog = new CustomAlertDialog(this,
                "فعال سازی",
                certInfo.replaceAll("<br />"," ").replaceAll("</b>"," ").replaceAll("<b>", " ").replaceAll("<br />"," ").replaceAll("  ", " "),
                "خیر",
                "بله");

        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                try {
                    Util.preventTwoClick(v);
                    // Exceptions from starting authentication are only printed, so the dialog is
                    // still dismissed below.
                    authenticateUser(1235);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirmation for deleting the selected certificate; confirming continues through
     * authenticateUser(1236).
     */
    public void deleteCertificate(X509Certificate2 x509Certificate2) {
        selectedCertificate = x509Certificate2;
        CustomAlertDialog dialog = new CustomAlertDialog(this,
                "توجه",
                "در صورت حذف گواهی دیگر به آن دسترسی نخواهید داشت و دیگر قادر به رمزگشایی فایل های خود نخواهید بود.",
                "خیر",
                "بله");

        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                authenticateUser(1236);
                dialog.dismiss();
            }
        });

        dialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    // Request codes: 1234 revoke, 1235 activate, 1236 delete
    public void authenticateUser(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.app.KeyguardManager manager = (android.app.KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            if (manager.isKeyguardSecure()) {
                Intent intent = null;
                if (requestCode == 1234) {
                    intent = manager.createConfirmDeviceCredentialIntent(getString(R.string.dialog_title_auth),
                            getString(R.string.dialog_revoke_auth));
                } else if (requestCode == 1235) {
                    intent = manager.createConfirmDeviceCredentialIntent(getString(R.string.dialog_title_auth),
                            getString(R.string.dialog_activation_auth));
                } else if (requestCode == 1236) {
                    intent = manager.createConfirmDeviceCredentialIntent(getString(R.string.dialog_title_auth),
                            getString(R.string.dialog_revoke_auth));
                }
                startActivityForResult(intent, requestCode);
            } else {
                CustomAlertDialogWithOneButton customAlertDialogWithOneButton = new CustomAlertDialogWithOneButton(this, "توجه!", getResources().getString(R.string.ActivationMechanismMessage), "متوجه شدم");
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

    /**
     * Only RESULT_OK moves on to verifyPin with the same code; a cancelled or failed credential
     * check ends the action without a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
                verifyPin(1234);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 1235) {
                try {
                    verifyPin(1235);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 1236) {
                try {
                    verifyPin(1236);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Loads the AndroidKeyStore (load(null) must run before aliases can be read) and looks for the
     * "RSA_MASTER" alias. It returns that entry's private key only when the entry is a
     * PrivateKeyEntry. It returns null when the alias is absent, the entry holds no private key,
     * or any exception occurs.
     */
    public PrivateKey getPrivateKey() {
        KeyStore keyStore;
        PrivateKey privateKey = null;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                String s = "Alias: " + alias;
                if (alias.equals("RSA_MASTER")) {
                    KeyStore.Entry entry = keyStore.getEntry("RSA_MASTER", null);
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        continue;
                    }
                    privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    return privateKey;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public void onResume() {
        // Rebuilds the list each time the screen returns to the foreground, re-reading the
        // persisted lists and the token records.
        super.onResume();
        showCertificate();
    }

    /**
     * Builds the full list: stored inactive certificates first, each with its revoked flag
     * recomputed, then certificates parsed from token records. The token certificates are built
     * with KeyOneType.MKEYONE, an empty string, true and their own revoked flag.
     */
    public void showCertificate() {

        inactiveCerts = restoreInactiveCerts();

        // revokedCerts must be loaded before any isCertRevoked call, because that method reads
        // this field.
        revokedCerts = restoreRevokedCerts();

        List<X509Certificate2> x509Certificate2List = new ArrayList<>();

        x509Certificate2List.addAll(inactiveCerts.getCerts());

        // The flag is set both ways on each refresh, so a certificate whose thumbprint is no
        // longer stored loses an earlier true value.
        for (X509Certificate2 inActiveCert : x509Certificate2List) {
            if (isCertRevoked(inActiveCert.getCertificate()))
                inActiveCert.setRevoked(true);
            else
                inActiveCert.setRevoked(false);
        }

        try {
            keyOne = GidsApplet.getInstance(this);

            byte[] identityHash;
            Record[] identityBytes = keyOne.getRecords((short) ApduUtil.hexToInt(certDFId));
            // Records are parsed only when the array holds more than three entries; otherwise only
            // the inactive certificates are shown.
            if (identityBytes.length > 3) {
                for (int ii = 0; ii < identityBytes.length; ii++) {
                    if (identityBytes[ii] != null)
                        try {
                            identityHash = identityBytes[ii].GetData();
                            // Records with 0x78 at offset 9 carry a certificate
                            if (identityHash[9] == 0x78) {
                                // Offsets from here on are relative to byte 9 of the record; a
                                // record shorter than that throws, and the catch below skips it.
                                identityHash = Arrays.copyOfRange(identityHash, 9, identityHash.length);
                                // The length read at offset 2 plus 4 covers the two bytes before
                                // it, the two length bytes and the content, e.g. a length of 300
                                // copies 304 bytes from offset 0.
                                int certLengthPlusHeaders = ApduUtil.readShort(identityHash, (short) 2) + 4;
                                byte[] certBytes = new byte[certLengthPlusHeaders];
                                System.arraycopy(identityHash, 0, certBytes, 0, certLengthPlusHeaders);
                                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                                // Parses the copied bytes as an X.509 certificate; a parse failure
                                // lands in the per-record catch.
                                java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
                                boolean isRevoked = isCertRevoked(x509);
                                X509Certificate2 certItem = new X509Certificate2(KeyOneType.MKEYONE, "", x509, true, isRevoked);

                                x509Certificate2List.add(certItem);
                            }
                        } catch (Exception e) {
                            // A bad record is skipped so the remaining records are still read.
                            continue;
                        }
                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CardException e) {
            e.printStackTrace();
        }
        showCertificates(x509Certificate2List);
    }

    /**
     * Clears the adapter, shows the list and builds sections from the given certificates. Each
     * CertItem's callback stores the tapped certificate in selectedCertificate and rebuilds the
     * adapter from the same list. Any exception is swallowed, which can leave the adapter partly
     * filled.
     */
    public void showCertificates(List<X509Certificate2> x509Certificate2List) {
        try {
            adapter.clearData();
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setSections(Section.CertItem(x509Certificate2List));
            adapter.setCertItemProvider(ctx -> {
                CertItem item = new CertItem(ctx, x509Certificate2 -> {
                    selectedCertificate = x509Certificate2;
                    resetAdapter(x509Certificate2List);

                });

                return item;
            });
        } catch (Exception e) {
        }
    }


    /**
     * notifyDataSetChanged runs between clearing and refilling, so rows bound to the old data are
     * dropped before the new sections are set.
     */
    public void resetAdapter(List<X509Certificate2> x509Certificate2List) {
        adapter.clearData();
        adapter.notifyDataSetChanged();
        adapter.setSections(Section.CertItem(x509Certificate2List));
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a missing network or any exception gives false.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = cm.getActiveNetworkInfo();
            connected = nwInfo != null && nwInfo.isAvailable() && nwInfo.isConnected();
            return connected;
        } catch (Exception e) {
            e.getMessage();
        }
        return connected;
    }

    /**
     * Depends on keyOne having been set by showCertificate. A token without a file system gets a
     * toast and stops here. With connectivity, the issue wizard opens and this screen finishes;
     * without it, only a toast is shown.
     */
    public void issueCertificate(View v) {
        if (!keyOne.hasFileSystem()) {
            StyleableToast.makeText(this, "ابتدا توکن را بازنشانی کنید!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
            return;
        }

        if (isConnected()) {
            Intent intent = new Intent(this, IssueCertificateWizardActivity.class);
            startActivity(intent);
            finish();
        } else {
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG,R.style.myToast_Is_Information).show();
        }
    }

    /**
     * Asks for the token PIN in a dialog, verifies it with a fresh KeyoneCsrManager, and on
     * success runs the action chosen by requestCode. pin and et_pinToVerify refer to the same view
     * id, so both read the same field.
     */
    public void verifyPin(int requestCode) {

        Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.activity_verify_pin);

        final EditText pin = (EditText) dialog.findViewById(R.id.et_pinToVerify);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        final TextInputEditText et_pinToVerify = (TextInputEditText) dialog.findViewById(R.id.et_pinToVerify);

        btnCancel.setOnClickListener((view) -> {
            dialog.dismiss();
        });

        // The keyboard's Done action triggers the OK button, so the PIN can be submitted without
        // tapping it.
        et_pinToVerify.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE){
                    btnOk.callOnClick();
                    return true;
                }

                return false;
            }
        });

        btnOk.setOnClickListener((view) -> {
            // An empty entry shows a toast and keeps the dialog open for another try.
            if (et_pinToVerify.getText().toString().length() == 0 || et_pinToVerify.getText().toString() == null || et_pinToVerify.getText().toString() == "") {
                StyleableToast.makeText(this, "رمزکاربری وارد نشده است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            } else {
                KeyoneCsrManager csrManager = null;
                try {
                    csrManager = new KeyoneCsrManager((getApplicationContext()));
                    boolean res = csrManager.isAppletReady();
                    // If the applet is not ready, the dialog closes before any PIN is sent to the
                    // token.
                    if (!res) {
                        StyleableToast.makeText(this, "توکن بازنشانی اولیه نشده است!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        dialog.dismiss();
                        return;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int result;
                try {
                    result = csrManager.verifyUserPin(pin.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    StyleableToast.makeText(this, "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    return;
                }
                // On success the dialog closes before the action runs; exceptions from the action
                // are only printed.
                if (result == ErrorCode.SUCCESSFUL.getCode()) {
                    StyleableToast.makeText(this, "احراز صحت رمز کاربری با موفقیت انجام شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                    dialog.dismiss();
                    try {
                        if (requestCode == 1235) {
                            activateCert();
                        } else if (requestCode == 1236) {
                           deleteCertificate();
                        } else if (requestCode == 1234) {
                           revokeCertificate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Other results are decoded by decimal digits. A last digit of 0 means
                    // blocked. When the tens part is 9, the last digit is shown as the number of
                    // attempts left. Anything else gets a generic error. For example, 93 shows 3
                    // attempts, 90 shows blocked, and 52 shows the generic error.
                    if (result == ErrorCode.E_PIN_BLOCKED.getCode()) {
                        StyleableToast.makeText(this, "رمز کاربری مسدود گردید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    } else {
                        int lastDigit = result % 10;
                        if (lastDigit == 0) {
                            StyleableToast.makeText(this, "رمز کاربری مسدود گردید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        } else {
                            int triesLeft = result / 10;
                            if (triesLeft == 9) {
                                StyleableToast.makeText(this, "رمز کاربری وارد شده صحیح نمی باشد. تعداد دفعات مجاز برای وارد کردن رمزکاربری : " + lastDigit, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            } else {
                                StyleableToast.makeText(this, "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            }
                        }
                    }
                }
            }
        });

        dialog.show();

    }


    /**
     * Signs with the private key that mkeyOne finds for the certificate. The text is encoded as
     * UTF-16LE and then Base64, which the overload below decodes back, so the signed bytes are
     * UTF-16LE; for example, "AB" is signed as 41 00 42 00.
     */
    public String sign(String message, X509Certificate certificate)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        PrivateKey privateKey = mkeyOne.findPrivateKeyFor(certificate);
        String toBeSigned = ApduUtil.toBase64(message.getBytes(StandardCharsets.UTF_16LE));
        return sign(privateKey, toBeSigned);

    }


    /**
     * Decodes the Base64 input, signs the bytes with SHA1withRSA and returns the signature in
     * Base64; callers must pass Base64 rather than plain text.
     */
    private String sign(PrivateKey privateKey, String message)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature privateSignature = Signature.getInstance("SHA1withRSA");
        privateSignature.initSign(privateKey);
        byte[] dataBytes = ApduUtil.fromBase64(message);
        privateSignature.update(dataBytes);
        byte[] signature = privateSignature.sign();
        return ApduUtil.toBase64(signature);
    }


    /**
     * Installs the selected certificate on the token. On success it removes the matching inactive
     * entry by serial number, saves the list, refreshes, reports to the server and shows a success
     * dialog. Returning right after the removal keeps the loop from stepping over the changed
     * list. If no stored entry matches the serial, no dialog is shown. Any other result shows the
     * error dialog.
     */
    private void activateCert() throws IOException, CertificateEncodingException, DataFormatException, AccessDeniedException {

        int result = mkeyOne.installCertificate(selectedCertificate);
        if (result == -28672) { //Success
            for (X509Certificate2 card : inactiveCerts.getCerts()) {

                if (selectedCertificate.getCertificate().getSerialNumber().equals(card.getCertificate().getSerialNumber())) {
                    inactiveCerts.getCerts().remove(card);
                    makePersist(inactiveCerts);
                    showCertificate();


                    // selectedCertificate is still set at this point, and confirmReceivedCert
                    // reads it.
                    confirmReceivedCert();

                    CustomSuccessDialog customSuccessDialog = new CustomSuccessDialog(CertificateActivity.this,
                            "پایان فرایند",
                            "فعال سازی با موفقیت انجام شد.",
                            "ادامه"
                    );
                    customSuccessDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.preventTwoClick(view);
                            customSuccessDialog.dismiss();
                        }
                    });
                    customSuccessDialog.show();
                    return;
                }
            }
        } else {
            CustomErrorDialog customErrorDialog = new CustomErrorDialog(CertificateActivity.this,
                    "پایان فرایند",
                    "فعال سازی با خطا مواجه شد.",
                    "متوجه شدم");
            customErrorDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.preventTwoClick(view);
                    customErrorDialog.dismiss();
                }
            });
            customErrorDialog.show();
        }
    }

    /**
     * Sends the Base64 DER of the selected certificate, a signature from Util.signWithAppKey over
     * those bytes, and a tag made of "CUSTOMER_CODE-" plus the stored license-used string. The
     * call runs asynchronously through Retrofit, and its outcome does not change what the user
     * sees.
     */
    public void confirmReceivedCert() {
        String csr = ApduUtil.getCertificateBase64(selectedCertificate.getCertificate());

        Util fileManager = new Util();
        String signty = fileManager.signWithAppKey(ApduUtil.fromBase64(csr));
        String licenseUsed =  SharedPrefrencesFunctions.restoreLicenseUsed(CertificateActivity.this);
        // The second argument of confirmReceivedCertificate is passed as an empty string.
        Call<RecievedCertConfirmationResult> call = RetrofitHelper.INSTANCE.getInstance().
                create(ActivationApi.class).confirmReceivedCertificate(csr, "", signty, "CUSTOMER_CODE" + "-" + licenseUsed);

        call.enqueue(new Callback<RecievedCertConfirmationResult>() {
            @Override
            public void onResponse(Call<RecievedCertConfirmationResult> call, retrofit2.Response<RecievedCertConfirmationResult> response) {
                if (response != null) {
                    response.isSuccessful();
                }
            }

            @Override
            public void onFailure(Call<RecievedCertConfirmationResult> call, Throwable t) {
            }
        });
    }

    /**
     * The two makePersist overloads write the changed list back through SharedPrefrencesFunctions,
     * so the next restore in showCertificate sees the change.
     */
    public void makePersist(InactiveCertificates inactiveCerts) {
        SharedPrefrencesFunctions.saveInactiveCertificates(inactiveCerts, CertificateActivity.this);
    }

    public void makePersist(RevokedCerts revokedCerts) {
        SharedPrefrencesFunctions.saveRevokedCertificates(revokedCerts, CertificateActivity.this);

    }

    /**
     * Serializes the list with Java object serialization into a byte array and returns null on an
     * IOException; the list type must be Serializable for writeObject to succeed.
     */
    private byte[] makeObjectBytes(InactiveCertificates certificates) {
        ObjectOutput out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(certificates);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Same serialization as the InactiveCertificates overload, applied to the revoked list, with
     * null on an IOException.
     */
    private byte[] makeObjectBytes(RevokedCerts revokedCerts) {
        ObjectOutput out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(revokedCerts);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
            }
        }
    }

    private InactiveCertificates restoreInactiveCerts() {
        return SharedPrefrencesFunctions.restoreInactiveCerts(CertificateActivity.this);

    }

    private RevokedCerts restoreRevokedCerts() {
        return SharedPrefrencesFunctions.restoreRevokedCerts(CertificateActivity.this);
    }

    /**
     * Checks whether the certificate's SHA-1 thumbprint is in revokedCerts. revokeCertificate()
     * records revocations with the same Common.getSha1Thunbprint call, so both sides must keep
     * using it for matches to work.
     */
    private boolean isCertRevoked(java.security.cert.X509Certificate x509Certificate) {
        String sha1Thumbprint = Common.getSha1Thunbprint(x509Certificate);
        if (revokedCerts.getCerts().contains(sha1Thumbprint)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Renewal only shows a not-supported toast; nothing else happens.
     */
    public void renewCertificate(X509Certificate2 x509Certificate2) {
        StyleableToast.makeText(this, "تمدید گواهی پشتیبانی نمیشود", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
    }

    /**
     * Passes the selected certificate to mkeyOne.storeCertificate, then removes the matching
     * inactive entry by serial number and saves the list. The break stops the loop right after the
     * removal. The success toast shows whenever storeCertificate returns without throwing; a
     * CardException goes up to verifyPin's catch.
     */
    public void deleteCertificate() throws CardException {

        mkeyOne.storeCertificate(selectedCertificate);
        for (X509Certificate2 card : inactiveCerts.getCerts()) {
            if (selectedCertificate.getCertificate().getSerialNumber().equals(card.getCertificate().getSerialNumber())) {
                inactiveCerts.getCerts().remove(card);
                makePersist(inactiveCerts);
                break;
            }
        }
        StyleableToast.makeText(this, "گواهی با موفقیت حذف شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
        showCertificate();
    }

    /**
     * Builds the same assertion as the preview, but fills "@" with the hex serial. It then signs
     * it, posts the request, and on success records the certificate's thumbprint as revoked.
     */
    public void revokeCertificate() throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateEncodingException, JSONException {

        String requestURL = endpoint + "/api/RevokeCertificate";

        String rReason = getString(R.string.revocation_assertion);
        String fullname = null;
        UserData userData = SharedPrefrencesFunctions.restoreUserData(this);
        if(userData != null) {
            fullname = userData.getFaFirstName() + " " + userData.getFaLastName();
        }else{
            fullname = ApduUtil.getSubjectCommonName(selectedCertificate.getCertificate()).replace("[Mobile Sign]","");
        }
        if (fullname != null && !fullname.equals("")){
            rReason = rReason.replace("*", fullname);
        }
        rReason = rReason.replace("@", ApduUtil.toHex(ApduUtil.bigIntegerToBytes(selectedCertificate.getCertificate().getSerialNumber())));

        // Signs the message with the key of the user certificate
        String signature = sign(rReason, this.selectedCertificate.getCertificate());
        // Signs the certificate with the app's key store key
        String pks = sign(getPrivateKey(), ApduUtil.toBase64(selectedCertificate.getCertificate().getEncoded()));
        // The stored license string is parsed between its tags, e.g.
        // "<customercode>C1</customercode><license>L9</license>" gives "C1-L9"; substringBetween
        // returns null when a tag is missing, which yields "null" in that spot.
        String licenseUsed = pref.getString(UserDataFragment.LICESNE_TAG, null);
        String customerCode = StringUtils.substringBetween(licenseUsed, "<customercode>", "</customercode>");
        String license = StringUtils.substringBetween(licenseUsed, "<license>", "</license>");
        JSONObject jsonObjectRequest = new JSONObject();
        // The certificate and signature values are sent with a leading space, exactly as built
        // here.
        jsonObjectRequest.put("certificate", " " + ApduUtil.toBase64(selectedCertificate.getCertificate().getEncoded()));
        jsonObjectRequest.put("signature", " " + pks);
        jsonObjectRequest.put("customercode", customerCode + "-" + license);
        // The revocation reason is always sent as the number 2.
        jsonObjectRequest.put("revokeCertReason", 2);
        jsonObjectRequest.put("revokerequest", rReason);
        jsonObjectRequest.put("revokerequestsign", signature);

        // pDialog is assigned here, before the request is queued, because every response and error
        // path below cancels it.
        showDialogue(getResources().getString(R.string.loading_message));
        Request<JSONObject> jsObjectRequest = new JsonObjectRequest(
                Request.Method.POST, requestURL, jsonObjectRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String s = "onResponse: " + response.toString();
                        try {
                            // A true IsSuccess records the thumbprint, saves it, refreshes the
                            // list so the item shows as revoked, and confirms with a toast.
                            boolean isSuccess = response.getBoolean("IsSuccess");
                            pDialog.cancel();
                            if (isSuccess) {
                                revokedCerts.add(Common.getSha1Thunbprint(selectedCertificate.getCertificate()));
                                makePersist(revokedCerts);
                                showCertificate();
                                StyleableToast.makeText(CertificateActivity.this, "گواهی با موفقیت باطل شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            }
                            else {
                                String errorCode = response.getString("ErrorCode");
                                // ErrorCode "1114" also records the certificate as revoked
                                // locally, but the error toasts below still appear.
                                if (errorCode.equals("1114")) {
                                    revokedCerts.add(Common.getSha1Thunbprint(selectedCertificate.getCertificate()));
                                    makePersist(revokedCerts);
                                    showCertificate();
                                }
                                StyleableToast.makeText(CertificateActivity.this, "ابطال گواهی با خطا مواجه شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                StyleableToast.makeText(CertificateActivity.this, response.getString("Description"), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            }
                        } catch (JSONException e) {
                            StyleableToast.makeText(CertificateActivity.this, "ابطال گواهی با خطا مواجه شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            StyleableToast.makeText(CertificateActivity.this, "عدم پاسخ صحیح از سمت سرور", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            pDialog.cancel();
                            e.printStackTrace();
                        } catch (Exception e) {
                            StyleableToast.makeText(CertificateActivity.this, "ابطال گواهی با خطا مواجه شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            StyleableToast.makeText(CertificateActivity.this, "عدم پاسخ صحیح از سمت سرور", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            pDialog.cancel();
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StyleableToast.makeText(CertificateActivity.this, "ابطال گواهی با خطا مواجه شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                StyleableToast.makeText(CertificateActivity.this, "از سمت سرور پاسخی دریافت نشد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                pDialog.cancel();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=UTF-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // The queue is created once and shared by later revocations; onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        jsObjectRequest.toString();

        // A 90000 ms timeout with one retry and backoff multiplier 1.0: Volley raises the timeout
        // by the multiplier before retrying, so the retry waits 180000 ms, about 270 seconds in
        // the worst case before the error listener runs.
        int socketTimeout = 90000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1, 1.0f);
        jsObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjectRequest);
    }

    /**
     * Shows an indeterminate progress dialog and keeps it in pDialog for the revocation callbacks
     * to cancel.
     */
    private void showDialogue(String result) {
        pDialog = ProgressDialog.show(CertificateActivity.this, "", result, true);
    }

    /**
     * Cancels the dialog from showDialogue; pDialog must already have been assigned there.
     */
    private void cancelDialogue() {
        pDialog.cancel();
    }


}
