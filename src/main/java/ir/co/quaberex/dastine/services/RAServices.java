/*
 * Issues asynchronous GET requests against a fixed API host for the CA list, a CA's profile info,
 * and a CA's availability. Each method builds a Volley StringRequest and queues it through the
 * shared RequestSingleton. On success, Gson parses the JSON body into the method's model class and
 * stores it in a one-element local array. Each method returns void right after enqueuing, before
 * any response arrives. Parse and network errors are reduced to message strings inside the
 * listeners.
 */
package ir.co.quaberex.dastine.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.co.quaberex.dastine.model.CaListResult;
import ir.co.quaberex.dastine.model.CaProfileInfoList;
import ir.co.quaberex.dastine.model.IsAvailableResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import taldabex.RequestSingleton;

public class RAServices {

    /**
     * Every request URL is this host plus a path; the host has no trailing slash, so each path
     * starts with one.
     */
    private static final String endPoint = "https://api.vendor.example";

    public void getCaList(Context context) {


        // One-element array, so the listener that runs later can write the parsed result through a
        // captured, effectively final reference.
        CaListResult[] caListResult = new CaListResult[1];
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, endPoint + "/api/GetCAList", new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();

                            // A body that is not valid JSON for CaListResult throws, and the catch
                            // below takes it; an empty body makes Gson return null.
                            CaListResult myclassObject = gson.fromJson(response, CaListResult.class);
                            caListResult[0] = myclassObject;
                        } catch (Exception e) {
                            String err = e.getMessage();
                        }
                    }
                }, new ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this on network failures, timeouts and non-2xx statuses
                        // instead of onResponse.
                        String qw = "error: " + error.getMessage();
                    }
                });
        // Queued on the app-wide queue held by RequestSingleton; the method returns before the
        // request runs.
        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    public void getCaProfileInfo(String caName, Context context) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so "My CA" becomes caName=My+CA; the declared
        // UnsupportedEncodingException cannot occur, because Java always supports utf-8.
        String method = "/api/GetCAProfileInfo?caName=" + URLEncoder.encode(caName, "utf-8");
        CaProfileInfoList[] caProfileInfoList = new CaProfileInfoList[1];
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, endPoint + method, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();

                            // Same parse-and-store pattern as getCaList, but into
                            // CaProfileInfoList.
                            CaProfileInfoList myclassObject = gson.fromJson(response, CaProfileInfoList.class);
                            caProfileInfoList[0] = myclassObject;
                        } catch (Exception e) {
                            String err = e.getMessage();
                        }
                    }
                }, new ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String qw = "error: " + error.getMessage();
                    }
                });
        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    public void isCaAvailable(String caName, Context context) throws UnsupportedEncodingException {
        // Same form encoding as getCaProfileInfo, applied to the IsAvailable endpoint.
        String method = "/api/IsAvailable?caName=" + URLEncoder.encode(caName, "utf-8");
        IsAvailableResult[] isAvailableResult = new IsAvailableResult[1];
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, endPoint + method, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();

                            IsAvailableResult myclassObject = gson.fromJson(response, IsAvailableResult.class);
                            isAvailableResult[0] = myclassObject;
                        } catch (Exception e) {
                            String err = e.getMessage();
                        }
                    }
                }, new ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String qw = "error: " + error.getMessage();
                    }
                });
        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
