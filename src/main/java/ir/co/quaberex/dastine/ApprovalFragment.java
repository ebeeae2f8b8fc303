/*
 * Asks a remote service whether a tracking code has been approved and moves the certificate flow
 * forward. onCreate reads the tracking code from the arguments and fires a silent check. The next
 * button repeats the check and shows a dialog for every outcome. When ResultCode is true, the
 * success dialog's button replaces this fragment with IssueCertFragment. The previous button
 * replaces it with ConfirmationFragment, and both fragments receive the same arguments. A progress
 * dialog is opened before each request and cancelled by the response handlers, and the shared
 * audio hint player is released on pause and destroy.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;


import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomErrorDialog;
import ir.co.quaberex.dastine.views.CustomSuccessDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prirobex.CertificateProfile;
import taldabex.RequestSingleton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ApprovalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ApprovalFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Read from the arguments under ConfirmationFragment.TRACKING_CODE in both onCreate and
     * onCreateView. It is sent as the request body and shown in lblTrackingCode.
     */
    private String trackingCode;
    private TextView lblTrackingCode;
    private Button btnnext;
    private Button btnPre;
    /**
     * Filled from the "CERTIFICATE_PROFILE" argument in onCreateView; the bundle value must be a
     * CertificateProfile or the cast throws.
     */
    private CertificateProfile certificateProfile;
    /**
     * Holds only the most recently opened progress dialog. showDialogue replaces it and
     * cancelDialogue cancels it, so cancelDialogue needs showDialogue to have run first, because
     * the field starts null.
     */
    private ProgressDialog pDialog;
    /**
     * Base URL to which "/api/IsApproved" is appended by both request methods.
     */
    private static final String endPoint="https://api.vendor-services.example";


    public ApprovalFragment() {
        // Required empty public constructor
    }

    private void cancelDialogue(){
        pDialog.cancel();
    }

    /**
     * Navigates only when arguments exist. The same Bundle, holding the tracking code and
     * certificate profile, goes to IssueCertFragment, which takes the issueCertPlaceholder
     * container.
     */
    private void goNext() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = new IssueCertFragment();
            fragment.setArguments(bundle);
            ft.replace(R.id.issueCertPlaceholder, fragment);
            ft.commit();
        }
    }

    /**
     * Unlike goNext, this runs even when the arguments are null and passes them to
     * ConfirmationFragment unchanged.
     */
    private void goPrevious(){
        Bundle bundle = getArguments();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new ConfirmationFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.issueCertPlaceholder, fragment);
        ft.commit();
    }

    /**
     * Posts the tracking code to IsApproved and reports every outcome in a dialog. The outcomes
     * are a true ResultCode, which offers a continue button that calls goNext, a false ResultCode,
     * a response that cannot be read, or a network error.
     */
    private void isApprovedRequest() throws JSONException {
        showDialogue(getResources().getString(R.string.loading_message));
        // The body is built by concatenation. For example, tracking code ABC gives {\ntrackingCode
        // : "ABC"\n}, which JSONObject accepts despite the unquoted key. If parsing fails, the
        // JSONException propagates to the caller.
        String requestedJson = "{" +
                "\ntrackingCode"+" : " + "\"" +trackingCode+ "\"" +
                "\n}";

        String url = endPoint + "/api/IsApproved";

        // method 1 is POST
        Request<JSONObject>  signRequestToken = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(requestedJson), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return; // the screen has gone
                String isApprovedRequest = "isApprovedRequest: " + response;

                try {
                    // getBoolean throws JSONException when ResultCode is absent or is neither a
                    // boolean nor the text true/false. That case falls to the first catch and its
                    // error dialog.
                    if(response.getBoolean("ResultCode")){
                        final CustomSuccessDialog dialog;
                        dialog=new CustomSuccessDialog(getActivity(),"توجه","فرایند استعلام احراز هویت حضوری با موفقیت انجام شد.","ادامه");
                        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                dialog.dismiss();
                                goNext();


                            }
                        });
                        // The success dialog is shown before the progress dialog is cancelled.
                        // Navigation waits for the user to press the continue button.
                        dialog.show();
                        cancelDialogue();
                    } else {
                        String msg = "Response: " + response;
                        cancelDialogue();
                        final CustomErrorDialog dialog;
                        // A false ResultCode shows an error dialog whose button only dismisses it,
                        // so the user stays here and can press next again.
                        dialog=new CustomErrorDialog(getActivity(),"پایان فرایند","فرایند احراز هویت حضوری انجام نشده است.","متوجه شدم");
                        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    final String message = "JSONException: " + e;
                    cancelDialogue();
                    final CustomErrorDialog dialog;
                    dialog=new CustomErrorDialog(getActivity(),"پایان فرایند","فرایند استعلام احراز هویت حضوری با خطا مواجه شد.","متوجه شدم");
                    dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.preventTwoClick(v);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    e.printStackTrace();
                } catch (Exception e) {
                    final String message = "exception: " + e;
                    cancelDialogue();
                    final CustomErrorDialog dialog;
                    dialog=new CustomErrorDialog(getActivity(),"پایان فرایند","فرایند استعلام احراز هویت حضوری با خطا مواجه شد.","متوجه شدم");
                    dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.preventTwoClick(v);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return; // the screen has gone
                // Any Volley failure, including a timeout after the retry below, ends here with a
                // generic error dialog.
                cancelDialogue();
                final CustomErrorDialog dialog;
                dialog=new CustomErrorDialog(getActivity(),"پایان فرایند","فرایند استعلام احراز هویت حضوری با خطا مواجه شد.","متوجه شدم");
                dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.preventTwoClick(v);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }) {

            // Adds the JSON content type as an explicit request header. The body's content type is
            // set separately by getBodyContentType.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json;charset=UTF-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // With DefaultRetryPolicy(90000, 1, 1.0f), the first attempt waits 90 s, and then one
        // retry is made with the timeout grown by 90000 × 1.0. The retry therefore waits 180000
        // ms, so a user can wait up to about 270 s in total.
        int socketTimeout = 90000;// 90 seconds
        String a = signRequestToken.toString();
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        signRequestToken.setRetryPolicy(policy);
        // Queueing makes the call asynchronous. The method returns at once, and the listeners run
        // later when Volley delivers the result.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(signRequestToken);


    }

    /**
     * Sends the same request as isApprovedRequest but stays silent unless approval succeeds. A
     * false ResultCode, a parse problem or a network error only cancels the progress dialog, so
     * the user stays on this screen. Only a true ResultCode shows the success dialog that leads to
     * goNext.
     */
    private void isApprovedRequestOnStart() throws JSONException {
        showDialogue(getResources().getString(R.string.loading_message));
        String requestedJson = "{" +
                "\ntrackingCode"+" : " + "\"" +trackingCode+ "\"" +
                "\n}";

        String url = endPoint + "/api/IsApproved";

        // method 1 is POST
        Request<JSONObject>  signRequestToken = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(requestedJson), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return; // the screen has gone
                String isApprovedRequest = "isApprovedRequest: " + response;

                try {
                    if(response.getBoolean("ResultCode")){
                        final CustomSuccessDialog dialog;
                        dialog=new CustomSuccessDialog(getActivity(),"توجه","فرایند استعلام احراز هویت حضوری با موفقیت انجام شد.","ادامه");
                        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                dialog.dismiss();
                                goNext();
                            }
                        });
                        dialog.show();
                        cancelDialogue();
                    } else {
                        String msg = "Response: " + response;
                        cancelDialogue();
                    }
                } catch (JSONException e) {
                    final String message = "JSONException: " + e;
                    cancelDialogue();
                    e.printStackTrace();
                } catch (Exception e) {
                    final String message = "exception: " + e;
                    cancelDialogue();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other handlers, this one has no getActivity() check; it only cancels
                // the progress dialog.
                cancelDialogue();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json;charset=UTF-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        int socketTimeout = 90000;// 90 seconds
        String a = signRequestToken.toString();
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        signRequestToken.setRetryPolicy(policy);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(signRequestToken);


    }

    /**
     * Set as the click handler of the activity's ivPlayHint view in onCreateView, and also reached
     * by the delayed auto-play click there.
     */
    public void playOrStopHint(View view) {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ApprovalFragment.
     */
    public static ApprovalFragment newInstance(String param1, String param2) {
        ApprovalFragment fragment = new ApprovalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void showDialogue(String message) {
        // Shows an indeterminate dialog with an empty title. requireContext throws
        // IllegalStateException if the fragment is not attached.
        pDialog = ProgressDialog.show(requireContext(), "", message, true);
    }

    /**
     * The silent approval check starts here, before the view exists, so the progress dialog can be
     * on screen while the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {

            // The value is cast to String, so the argument must hold a String or the cast throws
            // ClassCastException. A missing key leaves trackingCode null.
            trackingCode = (String) bundle.getSerializable(ConfirmationFragment.TRACKING_CODE);
        }

        try {
           // The only JSONException here comes from building the request body, and it is just
           // printed.
           isApprovedRequestOnStart();
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_approval, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {

            // The tracking code is read again here because onCreateView can run without a fresh
            // onCreate, for example when the view is rebuilt.
            trackingCode = (String) bundle.getSerializable(ConfirmationFragment.TRACKING_CODE);
          certificateProfile = (CertificateProfile) bundle.getSerializable("CERTIFICATE_PROFILE");
        }

        String text = "Tracking Code: " + trackingCode;
       // ViewPump.init sets a shared static configuration, so each time the view is created, the
       // Calligraphy font setup is replaced with an identical one.
       ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                new CalligraphyInterceptor(
                                        new CalligraphyConfig.Builder()
                                                .setDefaultFontPath("fonts/desired_font.ttf")
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build()
        );
        lblTrackingCode = (TextView) view.findViewById(R.id.lblTrackingCode);
        lblTrackingCode.setText(trackingCode);

        btnnext = (Button) view.findViewById(R.id.btn_approvalNext);


        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.preventTwoClick(v);
                try {
                    // Each click sends a new approval request, this time with an error dialog for
                    // every failure.
                    isApprovedRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        btnPre = (Button) view.findViewById(R.id.btn_approvalPre);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Util.preventTwoClick(v);
           goPrevious();
            }
        });
        // ivPlayHint belongs to the host activity's layout, not this fragment's view, so it is
        // found through requireActivity(). The icon is switched to volume_off when auto play is
        // disabled.
        AppCompatImageView playHint = requireActivity().findViewById(R.id.ivPlayHint);
        if (!PrefrencesHelper.getAutoPlay(requireContext())) playHint.setImageResource(R.drawable.volume_off);
        requireActivity().findViewById(R.id.ivPlayHint).setOnClickListener(this::playOrStopHint);

        // Auto play voice
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // After 2000 ms, the hint icon is clicked only if this fragment's next button is still
            // attached and auto play is on. The && checks attachment first, so requireContext runs
            // only while the view is attached.
            if (btnnext.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(requireContext()))
                requireActivity().findViewById(R.id.ivPlayHint).performClick();
        }, 2000);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player again when the fragment is destroyed.
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause stops hint audio as soon as the screen leaves the foreground.
        AudioPlayer.releasePlayer();
    }
}
