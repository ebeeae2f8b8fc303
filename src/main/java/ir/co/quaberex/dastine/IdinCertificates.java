/*
 * Lists the identity certificates read from a card through the shared Crypto object. An NFC tag
 * intent is handed to the card channel, and a recognised intent triggers a fresh read. The intent
 * arrives either as the launch intent or through onNewIntent, while foreground dispatch routes
 * IsoDep tags back to this single-top activity. Every resume also starts DastineServerService in
 * the foreground, re-enables dispatch and rereads the certificates into the recycler adapter.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.co.quaberex.dastine.model.GenericRecyclerAdapter;
import ir.co.quaberex.dastine.model.Section;
import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.service.DastineServerService;

import java.util.ArrayList;
import java.util.List;

import prirobex.X509Certificate2;

public class IdinCertificates extends AppCompatActivity {
    TextView lblVersion;
    Crypto crypto;
    RecyclerView recyclerView;
    AlertDialog overlayPermissionDialog;
    GenericRecyclerAdapter adapter = new GenericRecyclerAdapter();
    private NfcAdapter nfcAdapter = null;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    /**
     * Clears the list first, so an empty result or an exception leaves it empty. Null entries and
     * certificates without a subject DN are dropped before sections are built, and exceptions are
     * only printed.
     */
    private void getAllCertificatesFromToken() {
        try {
            adapter.clearData();
            List<X509Certificate2> x509CertificateList = crypto.getIDinCertificatesFromToken("", "");
            if (x509CertificateList.size() == 0) return;
            recyclerView.setVisibility(View.VISIBLE);
            List<X509Certificate2> cert = new ArrayList<>();
            for (int i = 0; i < x509CertificateList.size(); i++) {
                if (x509CertificateList.get(i) != null && x509CertificateList.get(i).getCertificate().getSubjectDN() != null)
                    cert.add(x509CertificateList.get(i));
            }
            adapter.setSections(Section.CertItem(cert));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // From Android 12 (S) on, a PendingIntent must declare its mutability; FLAG_MUTABLE lets
        // the NFC system add the tag extras to the intent.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        // SINGLE_TOP delivers a dispatched tag to onNewIntent of the running instance rather than
        // launching another one.
        mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),
                this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flag);
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[]{filter};
        // The tech list limits dispatch to tags that expose IsoDep.
        mTechLists = new String[][]{new String[]{IsoDep.class.getName()}};
    }

    public void listenNFC() {
        // Needs handleNFC to have built the pending intent and filters, as onCreate does before
        // onResume; a null adapter, meaning no NFC, skips registration.
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), IdinActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idin_certificates);

        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build())).build());
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        crypto = App.appCrypto;
        // Passes a tag intent that launched the activity to the card channel; crypto must be
        // assigned first because resolveNFCIntent goes through it.
        resolveNFCIntent(getIntent());
        handleNFC();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Certificates are reread only when the card channel accepts the intent.
        if (resolveNFCIntent(intent)) {
            getAllCertificatesFromToken();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on each resume; a service started this way must call startForeground shortly
        // afterwards.
        androidx.core.content.ContextCompat.startForegroundService(this, new Intent(this, DastineServerService.class));
        listenNFC();
        getAllCertificatesFromToken();
    }

    public boolean resolveNFCIntent(Intent intent) {
        // Also replaces the activity's intent, so getIntent returns the latest tag intent; the
        // boolean comes from the card channel.
        setIntent(intent);
        return crypto.getCardChannel().resolveNFCIntent(intent);
    }


    /**
     * Shows the list as given, without the null and subject filtering done in
     * getAllCertificatesFromToken.
     */
    public void showCertificates(List<X509Certificate2> x509CertificateList) {
        try {
            adapter.clearData();
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setSections(Section.CertItem(x509CertificateList));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
