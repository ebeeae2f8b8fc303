/*
 * Collects a payment code during certificate issuance, shows the profile's price and can open the
 * payment gateway in a browser with the user's details. onCreateView reads CERTIFICATE_PROFILE,
 * USER_DATA and an optional IPG_URL from the fragment arguments. Next checks the code, stores it
 * in shared preferences, then chooses face authentication, approval or issuance from the profile
 * flags. Each navigation adds to the same arguments bundle and hands it to the fragment that
 * replaces this one in issueCertPlaceholder, so data from earlier steps moves forward with it.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;


import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.muddz.styleabletoast.StyleableToast;

import org.apache.commons.lang3.StringUtils;

import prirobex.CertificateProfile;
import prirobex.UserData;

public class PaymentFragment extends Fragment {

    private Button btnPaymentNext;
    private Button btnPaymentPre;

    private TextView lblPaymentInBrowser;

    private CertificateProfile certificateProfile;
    private UserData userData;
    private EditText etPaymentCode;


    /**
     * Used three ways: as a preferences file name, as the key inside that file, and as the bundle
     * key for the entered code.
     */
    public static String PAYMENT_CODE = "PAYMENT_CODE";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Opened on the file named by LICESNE_TAG, and the licence XML is read from that file under
     * the same key.
     */
    SharedPreferences pref; // 0 - for private mode
    SharedPreferences.Editor editor;
    public String LICESNE_TAG = "APP_LICENSE";
    public String USERDATA_TAG = "USERDATA_TAG";
    /**
     * Holds the text between the first <email> and </email> tags of the stored licence, or null if
     * no licence is stored or the tags are missing.
     */
    private String licenceEmail;

    private TextView lblPrice;
    private String price;

    public PaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PaymentFragment.
     */
    public static PaymentFragment newInstance(String param1, String param2) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }



    }

    private void goToUserDataFragment() {
        // Puts userData back under USER_DATA before passing the whole arguments bundle to the user
        // data screen.
        Bundle bundle = getArguments();

        FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new UserDataFragment();

        bundle.putSerializable("USER_DATA", userData);

        fragment.setArguments(bundle);
        transaction.replace(R.id.issueCertPlaceholder, fragment);
        transaction.commit();
    }

    private void goToIssueCertFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new IssueCertFragment();

            // The typed code is added to the shared bundle as a String, next to the profile and
            // user data already in it.
            bundle.putSerializable(PAYMENT_CODE, etPaymentCode.getText().toString());

            fragment.setArguments(bundle);
            transaction.replace(R.id.issueCertPlaceholder, fragment);
            transaction.commit();
        }

    }

    private void goToFaceAuthFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new FaceAuthFragment();

            bundle.putSerializable(PAYMENT_CODE, etPaymentCode.getText().toString());

            fragment.setArguments(bundle);
            transaction.replace(R.id.issueCertPlaceholder, fragment);
            transaction.commit();
        }

    }

    private void goToApprovalFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new ApprovalFragment();

            bundle.putSerializable(PAYMENT_CODE, etPaymentCode.getText().toString());

            fragment.setArguments(bundle);
            transaction.replace(R.id.issueCertPlaceholder, fragment);
            transaction.commit();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        // Sets a process-wide font interceptor for views inflated through ViewPump, and this runs
        // again each time the view is created.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/desired_font.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                        .build());


        etPaymentCode = view.findViewById(R.id.et_paymentId);

        btnPaymentNext = (Button) view.findViewById(R.id.btn_paymentNext);
        btnPaymentNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // An empty code shows an error toast and does not navigate.
                if (TextUtils.isEmpty(etPaymentCode.getText())) {
                    StyleableToast.makeText(getActivity(), "\u0644\u0637\u0641\u0627\u064c \u0634\u0646\u0627\u0633\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                } else {
                    // The code is committed to preferences before navigation, and the button is
                    // briefly disabled so a double tap cannot start two transactions.
                    savePaymentId();
                    preventTwoClick(v);
                    // Flags are compared as the exact string "true", and face authentication wins
                    // when both are set; for example, faceAuth "true" with requireApproval "true"
                    // goes only to face authentication, and a value such as "True" counts as
                    // false.
                    if (certificateProfile.getFaceAuth().equals("true"))
                        goToFaceAuthFragment();

                    else if (certificateProfile.getRequireApproval().equals("true"))
                        goToApprovalFragment();

                    else
                        goToIssueCertFragment();
                }


            }

        });

        btnPaymentPre = (Button) view.findViewById(R.id.btn_PaymentPrevious);

        btnPaymentPre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                preventTwoClick(v);
                goToUserDataFragment();
            }

        });
        lblPaymentInBrowser=view.findViewById(R.id.lblPaymentCode);
        lblPaymentInBrowser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                preventTwoClick(v);
                openLinkInBrowser();
            }

        });
        etPaymentCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action hides the keyboard and runs the same checks as Next;
                // other actions return false so the default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(getActivity());
                    btnPaymentNext.callOnClick();
                    return true;
                }
                return false;
            }
        });


        lblPrice= (TextView) view.findViewById(R.id.lblPricePaymentFragment);

        // Mode 0 is private mode, so only this app can read the file.
        pref = getActivity().getSharedPreferences(LICESNE_TAG, 0); // 0 - for private mode
        editor = pref.edit();
        String licenceXML = pref.getString(LICESNE_TAG, null);

        licenceEmail= StringUtils.substringBetween(licenceXML,"<email>","</email>");
        Bundle bundle = getArguments();
        if(bundle != null) {
            certificateProfile = (CertificateProfile) bundle.getSerializable("CERTIFICATE_PROFILE");
            userData = (UserData) bundle.getSerializable("USER_DATA");

            String tmp= (String) bundle.getSerializable("IPG_URL");
           // The gateway address is replaced only by a non-empty IPG_URL; a missing or empty value
           // keeps the default in ipgUrl.
           if(tmp != null && !tmp.equals("")) ipgUrl= tmp;

        }

        // Needs CERTIFICATE_PROFILE in the arguments, because the price label is filled from the
        // profile without a null check.
        lblPrice.setText(certificateProfile.getPrice());

        return view;
    }

    // for edit text kyboard hide
    public static void hideKeyboard(Activity activity) {
        // When nothing has focus, a new View stands in so that there is still a view to ask for a
        // window token.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    // for stop click for two fast click on button
    public static void preventTwoClick(final View view){
        // The view is disabled at once and enabled again 500 ms later through its own message
        // queue, so clicks in that gap are ignored.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Set when the fragment is constructed, before onCreateView can replace it with the IPG_URL
     * argument.
     */
    private String ipgUrl="https://ca-provider.example/startpayment";


    public void openLinkInBrowser(){
        // Values are URL-encoded before being appended, e.g. price 1000 gives
        // "...?product=0&price=1000&name=<first>%20<last>&nid=...".
        String url = ipgUrl+"?product=0&price="+Uri.encode(certificateProfile.getPrice())+"&name="+Uri.encode(userData.getFaFirstName()+" "+userData.getFaLastName())
                +"&nid="+Uri.encode(userData.getNationalCode())+"&mobile="+Uri.encode(userData.getMobileNo())+"&postalcode="+Uri.encode(userData.getPostalCode())+"&address="
                +Uri.encode(userData.getAddress());

        String logString = "payment: " + url;

        // ACTION_VIEW lets the system choose which app opens the gateway address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }

    public void savePaymentId(){
        // The code goes in its own preferences file, and commit writes it synchronously so it is
        // stored before the next screen replaces this one.
        SharedPreferences preferences = getActivity().getSharedPreferences(PAYMENT_CODE, 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PAYMENT_CODE, etPaymentCode.getText().toString());
        editor.commit();
    }

    public void playOrStopHint(View v){
    }
}
