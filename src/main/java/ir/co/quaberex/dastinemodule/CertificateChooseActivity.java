/*
 * Shows the certificates read from the token of one connection, filtered by issuer, and lets the
 * user pick one. A tap selects the certificate by serial number in the connection's crypto and
 * sends a success response. The response is SelectCertificateFromWindowsByUI or
 * SelectCertificateFromTokenByUI, depending on EXTRA_SELECT_TYPE, and the activity then finishes.
 * If the activity closes any other way, onDestroy sends a canceled-by-user response for the same
 * command, controlled by shouldSendCancel. A resolved NFC intent reloads the list.
 */
package ir.co.quaberex.dastinemodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scdroid.util.SCActivity;

import ir.co.quaberex.dastinelib.DastineActivity;
import ir.co.quaberex.dastinemodule.model.AppConfig;
import ir.co.quaberex.dastinemodule.model.ConnectionData;
import ir.co.quaberex.dastinemodule.rpc.DastineRPC;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromTokenByUI;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromWindowsByUI;
import ir.co.quaberex.dastinemodule.service.DastineServer;
import ir.co.quaberex.dastinemodule.util.PixelUtil;
import ir.co.quaberex.dastine.model.GenericRecyclerAdapter;
import ir.co.quaberex.dastine.model.Section;
import ir.co.quaberex.dastine.views.CertItem;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.WebSocket;

import prirobex.X509Certificate2;

public class CertificateChooseActivity extends DastineActivity {

    /**
     * Values for EXTRA_SELECT_TYPE. They choose both the response class on success and the command
     * name used in the cancel response.
     */
    public interface SelectType {
        int WindowsByUI = 0;
        int TokenByUI = 1;
    }

    public static final String EXTRA_ISSUER = "EXTRA_ISSUER";
    public static final String EXTRA_KEY_USAGES = "EXTRA_KEY_USAGES";
    public static final String EXTRA_SELECT_TYPE = "EXTRA_SELECT_TYPE";
    RecyclerView recyclerView;
    TextView tvNotFound;
    ImageView icon;
    GenericRecyclerAdapter adapter = new GenericRecyclerAdapter();
    WebSocket connection;
    ConnectionData connectionData;
    int connectionId;
    String issuer;
    String keyUsage;
    int selectType = SelectType.WindowsByUI;
    /**
     * Stays true unless a selection succeeds, so that closing by any other path reports
     * cancellation exactly once.
     */
    boolean shouldSendCancel = true;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_choose);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        Intent intent = getIntent();
        issuer = intent.getStringExtra(EXTRA_ISSUER);
        keyUsage = intent.getStringExtra(EXTRA_KEY_USAGES);
        // Without the extra, the screen behaves as WindowsByUI.
        selectType = intent.getIntExtra(EXTRA_SELECT_TYPE, selectType);

        // Without an id extra, the most recently registered connection is used. If none exists,
        // connection and connectionData can end up null.
        connectionId = intent.getIntExtra("ExtraConnectionId", App.LastConnectionId());
        connection = App.getConnection(connectionId);
        connectionData = App.getConnectionData(connection);

        // With an empty issuer every certificate passes the filter, because contains("") is always
        // true.
        if(issuer == null) issuer = "";
        if(keyUsage == null) keyUsage = "";
        tvNotFound = findViewById(R.id.tv_not_found);
        icon = findViewById(R.id.icon);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter.setCertItemProvider(parent -> {
            return new CertItem(parent, certificate -> {
                try {
                    // If selecting by serial number throws, nothing is sent and the screen stays
                    // open so the user can pick again.
                    connectionData.crypto.selectCertificateFromTokenBySerialNumber(
                          certificate.getCertificate().getSerialNumber());
                } catch(Exception e) {
                    e.printStackTrace();
                    return;
                }
                DastineServer.sendResponse(
                      selectType == SelectType.WindowsByUI ?
                            new SelectCertificateFromWindowsByUI.Response(connection,
                                  connectionData) :
                            new SelectCertificateFromTokenByUI.Response(connection, connectionData));
                // Cleared before finish so that onDestroy does not also send a cancel after the
                // success response.
                shouldSendCancel = false;
                finish();
            });
        });
        recyclerView.setAdapter(adapter);
        getAllCertificatesFromToken(issuer, keyUsage);

        // The dedicated logo is shown only when the connection's config carries a dedicated config
        // with a non-null bitmap.
        if(connectionData != null && connectionData.config != null &&
              connectionData.config.getDedicatedConfig() != null) {
            Bitmap bmp = connectionData.config.getDedicatedConfig().getLogoBitmap();
            if(bmp != null) {
                icon.setMinimumWidth(PixelUtil.getWidthPx());
                icon.setImageBitmap(bmp);
            }
        }
    }

    @Override protected void onDestroy() {
        if(shouldSendCancel) {
            // The command name must match the select type, so the client sees the cancel answer
            // its own request.
            DastineRPC rpc = DastineRPC.canceledByUser(
                  selectType == SelectType.WindowsByUI ?
                        "SelectCertificateFromWindowsByUI" :
                        "SelectCertificateFromTokenByUI");
            rpc.setConnectionData(connectionData);
            rpc.setConnection(connection);
            DastineServer.sendResponse(rpc);
        }
        super.onDestroy();
    }

    /**
     * Delegates to the connection's card channel. The result is false when there is no connection
     * data.
     */
    @Override public boolean resolveNFCIntent(Intent intent) {
        setIntent(intent);
        if(connectionData != null) {
            return connectionData.crypto.getCardChannel().resolveNFCIntent(intent);
        } else {
            return false;
        }
    }

    @Override protected void onNewIntent(Intent nfcIntent) {
        super.onNewIntent(nfcIntent);
        setIntent(nfcIntent);
        // Only a successfully resolved NFC intent triggers a reload, so the list reflects the card
        // that was just presented.
        if(resolveNFCIntent(nfcIntent)) {
            getAllCertificatesFromToken(issuer, keyUsage);
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    private void getAllCertificatesFromToken(String issuer, String keyUsage) {
        try {
            // Certificates are requested with empty token and PIN strings. Filtering happens here
            // afterwards rather than in the crypto call.
            List<X509Certificate2> list_cert =
                  connectionData.crypto.getAllCertificatesFromToken("", "");
            ArrayList<X509Certificate2> properList = new ArrayList<>();
            for(X509Certificate2 cert : list_cert) {
                // Keeps non-null certificates whose issuer DN string contains issuer as a
                // substring. For example, issuer "Root" keeps a certificate issued by "CN=Test
                // Root CA".
                if(cert != null && cert.getCertificate().getSubjectDN() != null &&
                      cert.getCertificate().getIssuerDN().toString().contains(issuer)) {
                    properList.add(cert);
                }
            }
            // An empty result shows the not-found text instead of the list.
            if(properList.size() == 0) {
                tvNotFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                tvNotFound.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.setSections(Section.CertItem(properList));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the base activity's smart-card thread hook with the inner SCThread.
     */
    @Override protected SCThread createSCThread() {
        return new SCThread();
    }

    @Override protected void handleSCMessage(Message msg) {

    }

    class SCThread extends SCActivity.SCThread {

        @Override protected void RunCommands() {
        }

        private void SetOutput(String s) {

        }
    }
}
