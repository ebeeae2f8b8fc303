/*
 * Shows the certificate profile and user details gathered earlier, registers them with a remote
 * service after the user confirms, and then moves the issuance flow to the next fragment.
 * onCreateView takes the profile and user data from the arguments, or from preferences when
 * absent, and fills the labels. When the box is ticked, Next calls registerUser, which signs a
 * license-based string and posts a JSON body. A successful response leads to goNext, which either
 * routes a free profile straight on with payment code "0" or starts payment validation, whose
 * PaymentHandler picks the next fragment. The arguments bundle is changed in place and handed to
 * each next fragment, and process-lifecycle flags decide whether result dialogs may appear.
 */
package ir.co.quaberex.dastine;

import org.apache.commons.lang3.StringUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomErrorCodeDialog;
import ir.co.quaberex.dastine.views.CustomErrorDialog;
import ir.co.quaberex.dastine.views.CustomSuccessDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import prirobex.CertificateProfile;
import prirobex.CsrContainer;
import prirobex.KeyoneCsrManager;
import prirobex.UserData;
import taldabex.RequestSingleton;

public class ConfirmationFragment extends Fragment implements LifecycleObserver {

    /**
     * Filled once in onCreateView from certificateProfile and userData; nothing later in this
     * class updates them.
     */
    private TextView lblCaName, lblProfileNae, lblFaFirstName, lblFaLastName,lblNationalCode,
                    lblBirthDate,lblCardSerialNumber,lblPostalCode,lblTelNo;
    private CheckBox checkBox;
    private Button btnPre,btnNext;
    /**
     * Keys newInstance stores its two strings under.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Set from the TrackingCode field of a successful registration response and copied into the
     * bundle and preferences by goNext and the payment routes, so it is null until that response
     * arrives.
     */
    private String trackingCode;
    /**
     * Created by validatePayment; the no-argument navigation methods read its payment id and
     * result, so they may run only after validatePayment has set it.
     */
    Payment payment;
    private Bundle bundle;
    /**
     * Stays null when the constructor in onCreate throws, because those exceptions are only
     * printed.
     */
    private KeyoneCsrManager mkeyOne;
    UserData userData;
    CertificateProfile certificateProfile;
    /**
     * PAYMENT_Result is the bundle key under which the paid approval and face-auth routes store
     * the payment result.
     */
    public static final String PAYMENT_ID="PAYMENT_ID",PAYMENT_Result="PAYMENT_Result";
    public static String TRACKING_CODE ="TRACKING_CODE";
    public static String CSR_TAG="CSR_TAG";

    /**
     * Written by the process lifecycle callbacks at the end of the class; every result dialog in
     * the registration callbacks needs is_foreground true and is_background false, and both start
     * false, so no dialog can show before the first ON_START reaches this observer.
     */
    boolean is_foreground,is_background;

    /**
     * Holds the single progress dialog; showDialogue assigns it and cancelDialogue closes it.
     */
    ProgressDialog pDialog ;
    /**
     * Base address; registerUser appends "/api/RegisterInfo" to build the request URL.
     */
    private static final String endPoint = "https://api.service.example";




    /**
     * ProgressDialog.show with indeterminate true and an empty title, so only the message and a
     * spinner appear.
     */
    private void showDialogue(String msg){
        pDialog = ProgressDialog.show(requireContext(), "", msg, true);
    }


    /**
     * Needs showDialogue to have run first, since pDialog is only assigned there; every callback
     * of the registration request and each PaymentHandler case relies on that order.
     */
    private void cancelDialogue(){
        pDialog.cancel();

    }

    /**
     * Shared error toast for the checked exceptions registerUser can throw, other than
     * JSONException.
     */
    private void showRegisterError(){
        StyleableToast.makeText(getActivity(), "فرایند بررسی مشخصات با خطا مواجه شد."
                , Toast.LENGTH_LONG , R.style.myToast_Is_Error).show();
    }


    public ConfirmationFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into a new arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static ConfirmationFragment newInstance(String param1, String param2) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure of any of the three caught exception types is printed only, leaving mkeyOne
        // null.
        try {
            mkeyOne = new KeyoneCsrManager(getActivity());

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmation, container, false);
        bundle=getArguments();
        // Sets the process-wide ViewPump with a Calligraphy interceptor and default font path; it
        // runs again on every view creation, each time replacing the earlier configuration.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                )).build());
        // Adding an observer brings it up to the lifecycle's current state, so if the app is
        // already started ON_START is delivered at once and is_foreground becomes true;
        // onDestroyView removes it again, keeping one registration per view.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Arguments are read under the keys "CERTIFICATE_PROFILE" and "USER_DATA"; the label setup
        // below dereferences both objects, so either the bundle or the saved preferences must
        // supply them.
        if (bundle!=null){
            certificateProfile=(CertificateProfile)bundle.getSerializable("CERTIFICATE_PROFILE");
            userData=(UserData)bundle.getSerializable("USER_DATA");
        }

            //Restore the certificate profile if it was not passed in the arguments
                if (certificateProfile==null)
                    certificateProfile = SharedPrefrencesFunctions.restoreCertProfile(getActivity());
            //Restore the user data if it was not passed in the arguments
                try {
                    // A RuntimeException from restoring is printed only and userData keeps its
                    // current value.
                    if (userData == null)
                       userData = SharedPrefrencesFunctions.restoreUserData(getActivity());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }


        //Initial Views
        lblCaName=(TextView)view.findViewById(R.id.lblCaName);
        lblProfileNae=(TextView)view.findViewById(R.id.lblProfileName);
        lblFaFirstName=(TextView)view.findViewById(R.id.lblFaFisrtName);
        lblFaLastName=(TextView)view.findViewById(R.id.lblFaLastName);
        lblNationalCode=(TextView)view.findViewById(R.id.lblNationalCode);
        lblBirthDate=(TextView)view.findViewById(R.id.lblBirthDate);
        lblCardSerialNumber=(TextView)view.findViewById(R.id.lblCardSerialNumber);
        lblPostalCode=(TextView)view.findViewById(R.id.lblPostalCode);
        lblTelNo=(TextView)view.findViewById(R.id.lblTelNo);

        lblCaName.setText(certificateProfile.getCaName());
        lblProfileNae.setText(certificateProfile.getProfileName());
        lblFaFirstName.setText(userData.getFaFirstName());
        lblFaLastName.setText(userData.getFaLastName());
        lblNationalCode.setText(userData.getNationalCode());
        lblBirthDate.setText(userData.getFaBirthDate());

        // The face-auth flag is a string compared exactly with "true"; any other value, for
        // example "True" or null-free "false", shows the fixed text instead of the card serial
        // number.
        if(certificateProfile.getFaceAuth().equals("true"))
             lblCardSerialNumber.setText(userData.getCardSerialNumber());
        else
            lblCardSerialNumber.setText("غیرفعال");

        lblPostalCode.setText(userData.getPostalCode());
        lblTelNo.setText(userData.getMobileNo());


        checkBox=(CheckBox)view.findViewById(R.id.chkConfirm);
        btnPre=(Button)view.findViewById(R.id.btn_ConfirmPrevious);
        btnNext=(Button)view.findViewById(R.id.btn_ConfirmNext);

        // Next starts registration only when the confirmation box is ticked; otherwise it shows a
        // warning toast.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button for 500 ms so a quick double tap cannot send two
                // registration requests in that window.
                preventTwoClick(view);
    if (checkBox.isChecked()){
                    // A JSONException from building the request body shows its toast directly,
                    // while each other checked exception is printed and then reported through
                    // showRegisterError.
                    try {
                        registerUser(userData);

                    } catch (JSONException e) {
                         StyleableToast.makeText(getActivity(),
                                    "فرایند بررسی مشخصات با خطا مواجه شد."
                                , Toast.LENGTH_LONG , R.style.myToast_Is_Error)
                                .show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showRegisterError();
                    } catch (CertificateException e) {
                        e.printStackTrace();
                        showRegisterError();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        showRegisterError();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                        showRegisterError();
                    } catch (UnrecoverableEntryException e) {
                        e.printStackTrace();
                        showRegisterError();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                        showRegisterError();
                    } catch (SignatureException e) {
                        e.printStackTrace();
                        showRegisterError();
                    }
     }else
                StyleableToast.makeText(getActivity(),
                    "لطفا صحت اطلاعات را تایید کنید!"
                    , Toast.LENGTH_LONG , R.style.myToast_Is_Error)
                    .show();

            }
        });

       // Previous returns to the user data screen with the same arguments, after the same 500 ms
       // click guard.
       btnPre.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               preventTwoClick(view);
               goPrevious();

           }
       });

        // The hint icon belongs to the host activity's layout, not this fragment's view, so its
        // click listener is replaced each time this fragment creates its view.
        AppCompatImageView imageView = (AppCompatImageView) requireActivity().findViewById(R.id.ivPlayHint);
        // The icon starts as volume_off only when the stored autoplay preference is false;
        // otherwise it keeps whatever image it already has.
        if (!PrefrencesHelper.getAutoPlay(requireContext())){
            imageView.setImageResource(R.drawable.volume_off);
        }
        requireActivity().findViewById(R.id.ivPlayHint).setOnClickListener(this::playOrStopHint);


        // After 2000 ms, with autoplay on, a simulated click on the icon goes through
        // playOrStopHint, starting the hint; if audio were already playing, the same click would
        // stop it and turn autoplay off.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the delayed click once this fragment's view is detached, since
                // requireContext and requireActivity need the fragment still attached.
                if (btnPre.isAttachedToWindow()){
                    if (PrefrencesHelper.getAutoPlay(requireContext()))
                        requireActivity().findViewById(R.id.ivPlayHint).performClick();
                }
            }
        }, 2000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addObserver call in onCreateView, so a later view creation does not leave
        // two registrations of this fragment.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing in both onPause and onDestroy stops the hint whenever the fragment leaves the
        // screen, not only when it is destroyed.
        AudioPlayer.releasePlayer();
    }



    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }

    /**
     * Toggles the hint and stores the choice as the autoplay preference, so stopping it by hand
     * also stops automatic playback on later views.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            imageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(requireContext(), false);
        } else {
            // The player is prepared asynchronously and started in the prepared callback on the
            // shared AudioPlayer instance rather than through the callback's own argument.
            AudioPlayer.setSourceAndPreparePlayer(requireContext(), "m43.mpeg", mediaPlayer -> AudioPlayer.getMediaPlayerInstance().start());
            imageView.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(requireContext(), true);

        }
    }



    /**
     * Writes the tracking code, user data and gateway URL into the arguments bundle in place,
     * saves the tracking code to preferences, then opens PaymentFragment with that same bundle.
     */
    private void goPaymentFragment(String ipgUrl){
        Bundle bundle=getArguments();
        bundle.putSerializable("TRACKING_CODE",trackingCode);
        bundle.putSerializable("USER_DATA",userData);
        bundle.putSerializable("IPG_URL",ipgUrl);
        SharedPrefrencesFunctions.saveTrackingCode(trackingCode, getActivity());
        goToPaymenFragment(bundle);
    }

    /**
     * Same as goPaymentFragment minus the gateway URL and the preferences save; used when the
     * payment type is not "IPG" or its message cannot be parsed.
     */
    private void goPaymentInfoFragment(){
        Bundle bundle=getArguments();
        bundle.putSerializable("TRACKING_CODE",trackingCode);
        bundle.putSerializable("USER_DATA",userData);

        goToPaymentInfoFragment(bundle);

    }

    /**
     * Replaces the content of issueCertPlaceholder without addToBackStack, so this transaction
     * adds no back-stack entry; the three goTo helpers below follow the same pattern.
     */
    private void goToPaymentInfoFragment(Bundle bundle){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new PaymentInfoFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
        fragmentTransaction.commit();
    }

    private void goToPaymenFragment(Bundle bundle){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new PaymentFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
        fragmentTransaction.commit();
    }

    private void goToUserDataFragment(Bundle bundle){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new UserDataFragment();
        bundle.putSerializable("PAYMENT_CODE",userData);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
        fragmentTransaction.commit();
    }




    /**
     * Creates the handler on the calling thread, here the main thread, and gives it to a new
     * Payment; the wait dialog shown here is closed by whichever PaymentHandler case handles the
     * reply.
     */
    private void validatePayment(String trackingCode,String payAmount){
        PaymentHandler handler = new PaymentHandler();
        payment=new Payment( "YOUR_PAYMENT_CLIENT_ID", getActivity() ,handler);
        showDialogue("لطفا منتظر بمانید.");
        payment.validatePaymentIdByTrackingCode(trackingCode,payAmount);

    }



    /**
     * This no-argument form runs after payment validation, with the validated payment id.
     */
    private void goToIssueCertFragment(){
        Bundle bundle=getArguments();
        if (bundle!=null){
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new IssueCertFragment();
            // The bundle is this fragment's own arguments object, so the payment code put here
            // also stays on this fragment's arguments.
            bundle.putSerializable("PAYMENT_CODE",payment.getPaymentId());
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }

    }


    /**
     * Free-profile variant: the next fragment receives the fixed payment code "0" in place of a
     * payment id.
     */
    private void goToIssueCertFragment(Bundle bundle){
        if (bundle!=null){
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new IssueCertFragment();
            bundle.putSerializable("PAYMENT_CODE","0");
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * Paid variant reached from PaymentHandler case 6; it forwards both the payment id and the
     * payment result.
     */
    private void goToApprovalFragment(){
        Bundle bundle=getArguments();
        if (bundle!=null){
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new ApprovalFragment();
            bundle.putSerializable("PAYMENT_CODE",payment.getPaymentId());
            bundle.putSerializable(PAYMENT_Result,payment.getPaymentResult());
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }

    }


    /**
     * Free variant; TRACKING_CODE holds the text "TRACKING_CODE", the same key goNext already
     * filled, so this rewrites it with the same value.
     */
    private void goToApprovalFragment(Bundle bundle){
        if (bundle!=null){
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new ApprovalFragment();
            bundle.putSerializable("PAYMENT_CODE","0");
            bundle.putSerializable(TRACKING_CODE,trackingCode);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * Paid face-auth route; it reads payment, so it runs only after validatePayment.
     */
    private void goToFaceAuthFragment(){
        Bundle bundle=getArguments();
        if (bundle!=null){
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new FaceAuthFragment();
            bundle.putSerializable("PAYMENT_CODE",payment.getPaymentId());
            bundle.putSerializable(PAYMENT_Result,payment.getPaymentResult());
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * Free face-auth route with payment code "0".
     */
    private void goToFaceAuthFragment(Bundle bundle){
        if (bundle!=null){
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new FaceAuthFragment();
            bundle.putSerializable("PAYMENT_CODE","0");
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * Needs non-null arguments, because the tracking code and user data are written into that
     * bundle before routing.
     */
    private void goNext(){
            Bundle bundle = getArguments();
            bundle.putSerializable("TRACKING_CODE", trackingCode);
            bundle.putSerializable("USER_DATA", userData);

            SharedPrefrencesFunctions.saveTrackingCode(trackingCode, getActivity());

            // Price is compared as text with "0", so "0" takes the free path while "0.0" or "00"
            // goes to payment validation; on the free path face auth comes before approval, and
            // approval before direct issuance.
            if (certificateProfile.getPrice().equals("0")) {
                if (certificateProfile.getFaceAuth().equals("true"))
                    goToFaceAuthFragment(bundle);
                 else if(certificateProfile.getRequireApproval().equals("true"))
                    goToApprovalFragment(bundle);
                else
                goToIssueCertFragment(bundle);
            }else
                validatePayment(trackingCode,certificateProfile.getPrice() );

    }

    /**
     * The license preference is one string holding tagged sections; substringBetween returns null
     * when the stored value is absent or a tag pair is missing, and either null sends the code to
     * the invalid-license toast.
     */
    private void registerUser(UserData userData) throws JSONException, IOException, CertificateException, NoSuchAlgorithmException, InvalidKeyException, UnrecoverableEntryException, KeyStoreException, SignatureException {
        SharedPreferences preferences = getActivity().getSharedPreferences(UserDataFragment.LICESNE_TAG, Context.MODE_PRIVATE);
        // Example: "<customercode>C1</customercode><license>L2</license>" yields customerCode "C1"
        // and license "L2".
        String customerCode = StringUtils.substringBetween(preferences.getString(UserDataFragment.LICESNE_TAG,null),"<customercode>","</customercode>");
        String license = StringUtils.substringBetween(preferences.getString(UserDataFragment.LICESNE_TAG,null),"<license>","</license>");

        if (customerCode!=null && license!=null){

            // With customerCode "C1", license "L2" and national code "123", data is "C1-L2-123",
            // which becomes 18 bytes in UTF-16LE, two per character, before signing with the app
            // key.
            String data = customerCode+"-"+license+"-"+userData.getNationalCode();
            byte[] dataBytes = data.getBytes(StandardCharsets.UTF_16LE);
             String signature = new Util().signWithAppKey(dataBytes);

            // The wait dialog appears before the body is parsed, and a JSONException from parsing
            // goes back to the Next click handler.
            showDialogue(getResources().getString(R.string.loading_message));
            String url=endPoint+"/api/RegisterInfo";
            // The body is built as text and parsed by org.json, which accepts unquoted keys and
            // single-quoted strings; escapeJsonValue keeps quotes inside values from ending their
            // strings, while signature, customer code and IsForeign are inserted as they are,
            // IsForeign without quotes.
            String requestBody="{\n" +
                    "\tcaName:'"+escapeJsonValue(certificateProfile.getCaName())+"' ,\n" +
                    "\tprofileName:'"+escapeJsonValue(certificateProfile.getProfileName())+"',\n" +
                    "\tsignature:'"+signature+"',\n" +
                    "\tcustomercode:'"+customerCode+"-"+license+"',\n" +
                    "\tpersonData:{\n" +
                    "                Name:'"+escapeJsonValue(userData.getFaFirstName())+"',\n" +
                    "\t           LastName:'"+escapeJsonValue(userData.getFaLastName())+"',\n" +
                    "\t\t      EnName:'"+escapeJsonValue(userData.getLaFirstName())+"',\n" +
                    "\t\t      EnLastName:'"+escapeJsonValue(userData.getLaLastName())+"',\n" +
                    "                NationalCode : \""+escapeJsonValue(userData.getNationalCode())+"\",\n" +
                    "                IsMan :\""+escapeJsonValue(userData.getIsMan())+"\",\n" +
                    "                PostalCode : \""+escapeJsonValue(userData.getPostalCode())+"\",\n" +
                    "                Telephone : \""+escapeJsonValue(userData.getMobileNo())+"\",\n" +
                    "                IsForeign : "+userData.getIsForeign()+",\n" +
                    "                BirthCertificateID :\""+escapeJsonValue(userData.getBirthCertificateId())+"\",\n" +
                    "                BirthDate : \""+escapeJsonValue(userData.getEnBirthDate())+"\"\n" +
                    "      }\n" +
                    "}";

            // A POST whose body is the JSONObject parsed from requestBody; the response is parsed
            // as a JSON object and passed to one of the two listeners.
            Request<JSONObject> jsonObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url,new JSONObject(requestBody),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    String msg = "onResponse register user: " + response;
                                    try {
                                        // IsSuccess decides the branch; a missing field throws
                                        // JSONException, which the first catch below handles.
                                        if (response.getBoolean("IsSuccess")){
                                            trackingCode= response.getString("TrackingCode");
                                            String desc= response.getString("Description");
                                            // Description holds a second JSON document as a
                                            // string, so it is parsed on its own to read Address,
                                            // City, ProvinceName and AgencySN.
                                            JSONObject jsonObject=new JSONObject(desc);
                                            userData.setAddress(jsonObject.getString("Address"));
                                            userData.setCity(jsonObject.getString("City"));
                                            userData.setState(jsonObject.getString("ProvinceName"));
                                            userData.setAgencySerialNumber(jsonObject.getString("AgencySN"));
                                            // User data and tracking code are saved before any
                                            // dialog, so they are kept even when the app is in the
                                            // background and only the toast appears.
                                            SharedPrefrencesFunctions.saveUserData(userData, getActivity());
                                            SharedPrefrencesFunctions.saveTrackingCode(trackingCode, getActivity());

                                            // goNext is reached only through this dialog's button,
                                            // so a response that arrives while the app is in the
                                            // background does not move the flow forward.
                                            if(is_foreground && !is_background){
                                                CustomSuccessDialog customDialog = new CustomSuccessDialog(getActivity(), "توجه!", "فرایند بررسی مشخصات با موفقیت انجام شد.", "ادامه");
                                                customDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        preventTwoClick(view);
                                                        customDialog.dismiss();
                                                        goNext();
                                                    }
                                                });
                                                customDialog.show();
                                            }
                                            else{
                                                StyleableToast.makeText(getActivity(),
                                                    "فرایند بررسی اولیه مشخصات با خطا روبرو نشد.\r\n" +
                                                            "لطفاً به برنامه بازگشته و مجدد نلاش کنید."
                                                    , Toast.LENGTH_LONG , R.style.myToast_Is_Successfull)
                                                    .show();
                                            }

                                            cancelDialogue();
                                        }else {
                                            msg = "Response: " + response;
                                            cancelDialogue();
                                            StyleableToast.makeText(getActivity(),
                                                    response.getString("ErrorMessage")
                                                    , Toast.LENGTH_LONG , R.style.myToast_Is_Error)
                                                    .show();

                                            if(is_foreground && !is_background){
                                                CustomErrorCodeDialog customErrorCodeDialog = new CustomErrorCodeDialog(getActivity(), "خطا در فرایند", "کد خطا: "+response.getString("ErrorCode"), response.getString("ErrorMessage"), "متوجه شدم");
                                                customErrorCodeDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        preventTwoClick(view);
                                                        customErrorCodeDialog.dismiss();
                                                    }
                                                });
                                                customErrorCodeDialog.show();
                                            }
                                        }
                                    } catch (JSONException e) {                                       msg = "JSONException: " + e;
                                        cancelDialogue();
                                        StyleableToast.makeText(getActivity(), "خطا در فرایند: "+e.toString()
                                                , Toast.LENGTH_LONG , R.style.myToast_Is_Error)
                                                .show();

                                        if(is_foreground && !is_background){
                                            CustomErrorDialog customDialog = new CustomErrorDialog(getActivity(), "پایان فرایند", "فرایند بررسی مشخصات با خطا مواجه شد.", "متوجه شدم");
                                            customDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    preventTwoClick(view);
                                                    customDialog.dismiss();
                                                }
                                            });
                                            customDialog.show();
                                        }
                                        e.printStackTrace();
                                    }
                                    catch (Exception e){
                                        msg = "exception: " + e;
                                        cancelDialogue();
                                        StyleableToast.makeText(getActivity(), e.toString()
                                                , Toast.LENGTH_LONG , R.style.myToast_Is_Error)
                                                .show();

                                        if(is_foreground && !is_background)
                                        {
                                            CustomErrorDialog customDialog = new CustomErrorDialog(getActivity(), "پایان فرایند", "فرایند بررسی مشخصات با خطا مواجه شد.", "متوجه شدم");
                                            customDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    preventTwoClick(view);
                                                    customDialog.dismiss();
                                                }
                                            });
                                            customDialog.show();
                                        }
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Runs for network failures, error status codes and timeouts once the
                            // retry policy is exhausted.
                            cancelDialogue();
                            StyleableToast.makeText(getActivity(), error.toString()
                                    , Toast.LENGTH_LONG , R.style.myToast_Is_Error)
                                    .show();

                            if(is_foreground && !is_background){
                                CustomErrorDialog customDialog = new CustomErrorDialog(getActivity(), "پایان فرایند", "فرایند بررسی مشخصات با خطا مواجه شد.", "متوجه شدم");
                                customDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preventTwoClick(view);
                                        customDialog.dismiss();
                                    }
                                });
                                customDialog.show();
                            }
                        }
                    }){
                        // Headers and body content type both declare JSON for the request.
                        @Override
                        public Map<String,String> getHeaders() {
                            Map<String, String>  headers = new HashMap<>();
                            headers.put("Content-Type", "application/json;charset=UTF-8");
                            return headers;
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };


            jsonObjRequest.toString();
            // 90000 ms timeout, one retry, backoff multiplier 1.0: Volley adds timeout times
            // multiplier on retry, so the first attempt waits up to 90 s and the retry up to 180
            // s.
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
            // Uses the shared request queue singleton built from the activity.
            RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjRequest);
        }else
        {
            // Shown when customer code or license is missing, before any signing or network work.
            StyleableToast.makeText(getActivity(),
                            "عدم اهتبار مجور فعالسازی!"
                    , Toast.LENGTH_LONG , R.style.myToast_Is_Error)
                    .show();
        }

    }

    // Escapes backslashes and quotes so a value cannot break out of its quoted string in the request body
    private static String escapeJsonValue(String value) {
        // Null passes through, and string concatenation then inserts the text null, so a null
        // first name is sent as the string "null"; for O'Neil the single quote becomes \' and the
        // value stays O'Neil after parsing.
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }


    /**
     * Goes back to UserDataFragment with the same arguments bundle, and does nothing when the
     * fragment has no arguments.
     */
    public void goPrevious(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new UserDataFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }
    }


    /**
     * Receives Payment's replies on the thread that created it; cases 5 and 6 move to another
     * fragment, while 7 and 8 only close the wait dialog.
     */
    public class PaymentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    try {
                        cancelDialogue();
                        // msg.obj is text split at the first dash: "IPG-abc-def" gives type "IPG"
                        // and URL "abc-def", since the limit of 2 keeps later dashes in the URL.
                        String paymentType = msg.obj.toString().split("-")[0];
                        String ipgUrl = msg.obj.toString().split("-", 2)[1];
                        String msg1="PaymentType: " + paymentType;
                        String msg2="ipgUrl: " + ipgUrl;

                        if (paymentType.equals("IPG")){
                            goPaymentFragment(ipgUrl);
                        }else
                        {
                            goPaymentInfoFragment();
                        }
                    } catch (Exception e) {
                        // Any failure, such as text without a dash making index 1 out of bounds,
                        // falls back to the payment info screen.
                        goPaymentInfoFragment();
                    }
                    break;
                case 6:
                    cancelDialogue();
                    // Uses the same order as goNext's free path, face auth before approval before
                    // issuance, but the no-argument routes carry the real payment id.
                    if(certificateProfile.getFaceAuth().equals("true"))
                        goToFaceAuthFragment();
                    else if (certificateProfile.getRequireApproval().equals("true"))
                         goToApprovalFragment();
                    else
                    goToIssueCertFragment();
                    break;
                // Cases 7 and 8 only close the wait dialog and keep the user on this screen.
                case 7:
                    cancelDialogue();
                    break;
                case 8:
                    cancelDialogue();
                    break;
            }
        }
    }


    /**
     * Loads the saved CSR container from preferences through SharedPrefrencesFunctions.
     */
    private CsrContainer restoreCsrContainer(){
        return SharedPrefrencesFunctions.restoreCsrContainer(getActivity());

    }

    /**
     * Fires on the process-wide ON_START from ProcessLifecycleOwner, not this fragment's own
     * start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        is_foreground=true;is_background=false;
        //App in foreground
    }

    /**
     * Fires on the process-wide ON_STOP, when the whole app goes to the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        //App in background
        is_foreground=false;is_background=true;
    }

    /**
     * Disables the view and re-enables it 500 ms later through the view's own message queue;
     * static so the dialog button listeners can call it as well.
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
     * Writes the object with Java serialization into an in-memory buffer and returns the bytes, or
     * null when serialization throws an IOException.
     */
    private byte[] convertUserDataToBytes(UserData data){



        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(data);
            out.flush();
            byte[] yourBytes = bos.toByteArray();
            return  yourBytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing a ByteArrayOutputStream has no effect on its data, so an exception here is
            // ignored.
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }
}
