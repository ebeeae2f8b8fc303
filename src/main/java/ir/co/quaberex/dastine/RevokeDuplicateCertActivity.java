/*
 * Asks a certificate authority service for the mobile certificates tied to a national code when
 * launched with caName and nid extras. onCreate reads the extras and sends the GET request at once
 * through the shared Volley queue. The response arrives in the listener as a string, and a failure
 * shows the error message in a toast.
 */
package ir.co.quaberex.dastine;

import com.android.volley.Request;
import com.android.volley.Response;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import taldabex.RequestSingleton;

public class RevokeDuplicateCertActivity extends AppCompatActivity {

    String caName;
    String nid;

    private String toRevokeCertificate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revoke_duplicate_cert);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
          // If the activity starts without extras, caName and nid stay null.
          caName = bundle.getString("caName");
          nid = bundle.getString("nid");
        }
        try {
            getCertificateToRevoke(nid,caName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void getCertificateToRevoke(String natialCode, String caName) throws UnsupportedEncodingException {

        // Names and values are form-encoded as UTF-8, so caName "A B" becomes "caName=A+B", joined
        // by "&" to the NationalCode pair.
        String query=URLEncoder.encode("caName", "utf-8")+"="+URLEncoder.encode(caName, "utf-8")+"&"+
                URLEncoder.encode("NationalCode", "utf-8")+"="+URLEncoder.encode(natialCode, "utf-8");

        String getGetMobileCertAddress = "https://"+"api.ca-provider.example"+"/api/GetAllMobileCert?"+query;
        String logString= "getMobileCert: "+getGetMobileCertAddress;

        // 0 = GET
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getGetMobileCertAddress,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String logString1= "getMobileCert Response: "+response;
                        } catch (Exception e) {
                            String logString2 = e.getMessage();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String logString = "error: "+error.getMessage();
                Toast.makeText(RevokeDuplicateCertActivity.this, logString, Toast.LENGTH_LONG).show();
            }
        });

// Add the request to the RequestQueue.
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
