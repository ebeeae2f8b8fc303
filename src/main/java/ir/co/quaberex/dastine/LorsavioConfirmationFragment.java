/*
 * Shows the applicant's collected identity and certificate-profile details for a final
 * confirmation in a certificate-issuing wizard, then registers them with a remote service and
 * moves the wizard on according to the reply. Profile and user data come from the fragment
 * arguments or from local storage. Once the checkbox is ticked, registerUser hashes a
 * license-derived string and posts a JSON body through Volley. Its listener then does one of three
 * things: it verifies and stores a returned certificate against the locally kept CSR, it offers to
 * show a duplicate certificate, or it saves address data and starts a payment whose results come
 * back as PaymentHandler messages. Every step swaps a new fragment into the activity's
 * issueCertPlaceholder container, and process-wide lifecycle flags decide whether result dialogs
 * are shown.
 */
package ir.co.quaberex.dastine;

import android.graphics.Color;
import android.media.MediaPlayer;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.selviro.special.dastine.R;
import ir.co.quaberex.dastine.util.CertUtils;
import ir.co.quaberex.dastine.util.HashUtils;
import ir.co.quaberex.dastine.util.HintPreferences;
import ir.co.quaberex.dastine.util.StorageUtils;

import java.io.IOException;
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

import wizard.FaceAuthFragment;
import wizard.DuplicateCertFragment;
import wizard.IpgPaymentFragment;
import wizard.IssuedCertFragment;
import wizard.IssueCertFragment;
import wizard.NationalCodeFragment;
import wizard.NurseFragment;
import wizard.PaymentFragment;
import wizard.TrackingFragment;
import wizard.HintPlayer;
import wizard.PaymentTask;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;
import dialogs.InfoDialog;

import common.StringUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import prirobex.CertificateProfile;
import prirobex.CryptoUtil;
import prirobex.CsrContainer;
import prirobex.InactiveCertificates;
import prirobex.UserData;
import prirobex.X509Certificate2;
import taldabex.RequestSingleton;

/**
 * Registered in onCreateView as an observer of the process lifecycle, so the annotated ON_START
 * and ON_STOP methods follow the whole app becoming visible or hidden, not just this fragment.
 */
public class LorsavioConfirmationFragment extends Fragment implements LifecycleObserver {

    /**
     * Built in onCreate and passed to certificate verification in the registration listener; it
     * stays null if its constructor throws, because those exceptions are only printed.
     */
    private prirobex.KeyStoreHelper keyStoreHelper;
    /**
     * Read in onCreateView from arguments or storage; after a successful check without a CSR it is
     * updated with address fields and saved again.
     */
    UserData userData;
    CertificateProfile certificateProfile;
    /**
     * Set only from the TrackingCode of a successful registration reply; later steps read it when
     * building their argument bundles and when starting payment.
     */
    private String trackingCode;
    /**
     * Both start false and are always flipped together by the lifecycle callbacks; reply handlers
     * show dialogs only when isForeground is true and isBackground false, otherwise they fall back
     * to a toast or nothing.
     */
    boolean isForeground, isBackground;
    /**
     * Shared by registerUser and showProgress; each call replaces it, so the Volley listeners and
     * PaymentHandler cancel whichever dialog was created last.
     */
    SweetAlertDialog progressDialog;

    private TextView caNameLabel, profileNameLabel, faFirstNameLabel, faLastNameLabel, enFirstNameLabel, nationalCodeLabel,
            jobTitleLabel, doctorIdLabel, cardSerialLabel, telNoLabel;
    private CheckBox confirmCheckBox;
    private Button nextButton, previousButton;
    /**
     * Copied from the hosting IssueCertificateWizardActivity each time the view is created, and
     * compared against the literal "true".
     */
    private String faceAuthFlag;
    String certType;

    /**
     * Kept as a field so the task stays referenced after startPayment returns; its results arrive
     * as PaymentHandler messages.
     */
    PaymentTask paymentTask;

    /**
     * Disables the view and re-enables it 500 ms later through the view's own message queue, so a
     * second tap inside that window is ignored.
     */
    public static void disableTemporarily(View view) {
        view.setEnabled(false);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        // Reached when the process lifecycle stops; the two flags are kept as opposites so the
        // reply handlers can test either.
        isForeground = false;
        isBackground = true;
    }

    /**
     * If the observer is added while the app is already started, the lifecycle replays ON_START to
     * it, so the flags switch to foreground at once rather than staying false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        isForeground = true;
        isBackground = false;
    }

    @Override
    public void o00000o0() {
        // Calls the superclass first, then releases the shared HintPlayer.
        super.o00000o0();

        HintPlayer.release();
    }

    /**
     * Goes back one wizard step. The nurse certificate type gets a fresh NurseFragment without
     * arguments; otherwise a faceAuthFlag of "true" picks FaceAuthFragment and any other value
     * picks NationalCodeFragment, and both receive this fragment's arguments when there are any.
     */
    public void showCertTypeStep() {
        Bundle arguments = getArguments();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        if (certType != null && certType.equals(getString(R.string.Cert_Type_Nurse))) {
            ft.replace(R.id.issueCertPlaceholder, new NurseFragment());
            ft.commit();
        } else {
            if (faceAuthFlag.equals("true")) {
                Fragment faceAuthFragment = new FaceAuthFragment();
                if (arguments != null) {
                    faceAuthFragment.setArguments(arguments);
                }
                ft.replace(R.id.issueCertPlaceholder, faceAuthFragment);
                ft.commit();
            } else {
                Fragment natCodeFragment = new NationalCodeFragment();
                if (arguments != null) {
                    natCodeFragment.setArguments(arguments);
                }
                ft.replace(R.id.issueCertPlaceholder, natCodeFragment);
                ft.commit();
            }
        }
    }

    /**
     * Needs certificateProfile, userData and all label fields set, which is why onCreateView calls
     * it last, after binding the views and loading the data.
     */
    public void populateLabels() {
        caNameLabel.setText(R.string.CA_NAME);
        profileNameLabel.setText(certificateProfile.getProfileName());
        faFirstNameLabel.setText(userData.getFaFirstName());
        faLastNameLabel.setText(userData.getFaLastName());
        // Latin first and last names are joined with one space, so "A" and "B" show as "A B".
        enFirstNameLabel.setText(userData.getLaFirstName() + " " + userData.getLaLastName());
        nationalCodeLabel.setText(userData.getNationalCode());
        // The doctor ID value appears next to a caption that onCreateView chooses by certificate
        // type.
        doctorIdLabel.setText(userData.getDoctorId());
        // The card serial is shown only when the profile's faceAuth value equals "true"; any other
        // value shows a fixed text instead.
        if (certificateProfile.getFaceAuth().equals("true"))
            cardSerialLabel.setText(userData.getCardSerialNumber());
        else
            cardSerialLabel.setText("غیرفعال");

        telNoLabel.setText(userData.getMobileNo());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lorsavio_confirmation, container, false);
        Bundle args = this.getArguments();
        String idinSignature = null;

        // Installs a global ViewPump with a Calligraphy interceptor, so views inflated afterwards
        // get the default font from fonts/desired_font.ttf; this runs again on every view
        // creation.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Observes the process lifecycle rather than this fragment's, so isForeground and
        // isBackground reflect whether the whole app is visible.
        androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Both casts require the host to be IssueCertificateWizardActivity; any other host throws
        // ClassCastException here.
        certType = ((IssueCertificateWizardActivity) getActivity()).certType;
        faceAuthFlag = ((IssueCertificateWizardActivity) getActivity()).faceAuth;

        // Arguments, when present, supply the profile and user data; without them both are read
        // from storage, and load errors are only printed.
        if (args != null) {
            idinSignature = (String) args.getSerializable("IDIN_SIGNATURE");
            certificateProfile = (CertificateProfile) args.getSerializable("CERTIFICATE_PROFILE_TAG");
            userData = (UserData) args.getSerializable("USER_DATA");
        } else {
            try {
                certificateProfile = StorageUtils.loadCertificateProfile(getActivity());
                userData = StorageUtils.loadUserData(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Whatever is still null, either absent from the arguments or not loaded above, is read
        // from storage once more through requireContext.
        if (certificateProfile == null)
            certificateProfile = StorageUtils.loadCertificateProfile(requireContext());
        if (userData == null) {
            try {
                userData = StorageUtils.loadUserData(requireContext());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        caNameLabel = view.findViewById(R.id.lblCaName);
        profileNameLabel = (TextView) view.findViewById(R.id.lblProfileName);
        faFirstNameLabel = (TextView) view.findViewById(R.id.lblFaFisrtName);
        faLastNameLabel = (TextView) view.findViewById(R.id.lblFaLastName);
        enFirstNameLabel = (TextView) view.findViewById(R.id.lblEnFirstName);
        nationalCodeLabel = (TextView) view.findViewById(R.id.lblNationalCode);
        cardSerialLabel = (TextView) view.findViewById(R.id.lblCardSerialNumber);
        jobTitleLabel = (TextView) view.findViewById(R.id.lblJobTitle);
        doctorIdLabel = (TextView) view.findViewById(R.id.lblDoctorId);
        telNoLabel = (TextView) view.findViewById(R.id.lblTelNo);

        confirmCheckBox = (CheckBox) view.findViewById(R.id.chkConfirm);
        previousButton = (Button) view.findViewById(R.id.btn_ConfirmPrevious);
        nextButton = (Button) view.findViewById(R.id.btn_ConfirmNext);
        // Registration starts only with the confirmation checkbox ticked. A JSONException from
        // building the request body shows an error toast and the other checked exceptions are only
        // printed; network results arrive later through the Volley listeners.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashUtils.preventDoubleClick(view);
                if (confirmCheckBox.isChecked()) {
                    try {
                        registerUser(userData);
                    } catch (JSONException e) {
                        StyleableToast.makeText(getActivity(), "فرایند بررسی مشخصات با خطا مواجه شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (UnrecoverableEntryException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    } catch (SignatureException e) {
                        e.printStackTrace();
                    }
                } else {
                    StyleableToast.makeText(getActivity(), "لطفا صحت اطلاعات را تایید کنید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                }
            }
        });
        // Blocks repeated taps for 500 ms and then returns to the step before this one.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableTemporarily(view);
                showCertTypeStep();
            }
        });

        // The hint icon belongs to the activity layout, not to this fragment's view; it shows
        // volume_off whenever hints are disabled in preferences.
        AppCompatImageView ivPlayHint =
                (AppCompatImageView) requireActivity().findViewById(R.id.ivPlayHint);
        if (!HintPreferences.isHintEnabled(requireContext())) {
            ivPlayHint.setImageResource(R.drawable.volume_off);
        }

        requireActivity().findViewById(R.id.ivPlayHint).setOnClickListener(this::playOrStopHint);
        // After 2000 ms, if this fragment's view is still attached and hints are enabled, the icon
        // is clicked programmatically, which runs playOrStopHint; if a hint is already playing at
        // that moment, the click stops it instead of starting one.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (nextButton.isAttachedToWindow() && HintPreferences.isHintEnabled(requireContext())) {
                requireActivity().findViewById(R.id.ivPlayHint).performClick();
            }
        }, 2000);

        String certTypeTag = ((IssueCertificateWizardActivity) getActivity()).certType;
        // Sets the caption for the number shown in doctorIdLabel: one text for the nurse
        // certificate type, another for every other type, including a null type.
        if (certTypeTag != null && certTypeTag.equals(getString(R.string.Cert_Type_Nurse))) {
            jobTitleLabel.setText("شماره پرستاری:");
        } else {
            jobTitleLabel.setText("شماره نظام پزشکی:");
        }

        populateLabels();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StorageUtils.loadLicense(getActivity());
        try {
            keyStoreHelper = new prirobex.KeyStoreHelper(getActivity());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void oo0o0Oo() {
        // Calls the superclass first, then releases the shared HintPlayer.
        super.oo0o0Oo();

        HintPlayer.release();
    }

    /**
     * Toggles the hint. A playing hint is stopped, the icon set to volume_off and the preference
     * turned off; otherwise m43.mpeg is played, the icon set to volume_high and the preference
     * turned on. Any exception, including a failed cast of the clicked view, is swallowed.
     */
    public void playOrStopHint(View view) {
        try {
            AppCompatImageView ivPlayHint = (AppCompatImageView) view;

            if (HintPlayer.getPlayer().isPlaying()) {
                HintPlayer.stop();
                ivPlayHint.setImageResource(R.drawable.volume_off);
                HintPreferences.setHintEnabled(requireContext(), Boolean.FALSE);
            } else {
                HintPlayer.play(requireContext(), "m43.mpeg",
                        LorsavioConfirmationFragment::startHintPlayback);

                ivPlayHint.setImageResource(R.drawable.volume_high);
                HintPreferences.setHintEnabled(requireContext(), Boolean.TRUE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callback passed to HintPlayer.play; it ignores its MediaPlayer argument and starts the
     * player that HintPlayer holds.
     */
    private static void startHintPlayback(MediaPlayer player) {
        HintPlayer.getPlayer().start();
    }

    /**
     * Writes the tracking code and user data into this fragment's own argument bundle, or a new
     * one when there is none, and hands that bundle to the payment step.
     */
    private void showPaymentConfirmation() {
        Bundle arguments = getArguments();
        if (arguments == null) arguments = new Bundle();

        arguments.putSerializable("TRACKING_CODE", trackingCode);
        arguments.putSerializable("USER_DATA", userData);

        showPaymentOptions(arguments);
    }

    /**
     * Like showPaymentConfirmation, but also adds the gateway URL and persists the tracking code
     * before switching to the IPG payment fragment.
     */
    private void showIpgPayment(String ipgUrl) {
        Bundle arguments = getArguments();
        if (arguments == null) arguments = new Bundle();

        arguments.putSerializable("TRACKING_CODE", trackingCode);
        arguments.putSerializable("USER_DATA", userData);
        arguments.putSerializable("IPG_URL", ipgUrl);

        StorageUtils.saveTrackingCode(trackingCode, getActivity());
        showIpgPaymentStep(arguments);
    }

    private void showTrackingStep() {
        FragmentTransaction ft;
        Bundle arguments = getArguments();
        // Without arguments a new bundle is used, so the wizard still moves on.
        if (arguments == null) arguments = new Bundle();
        // Builds a TrackingFragment whose arguments carry the tracking code set by the last
        // successful registration reply.
        if (arguments != null) {
            ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment trackingFragment = new TrackingFragment();

            arguments.putSerializable("TRACKING_CODE", trackingCode);
            trackingFragment.setArguments(arguments);

            ft.replace(R.id.issueCertPlaceholder, trackingFragment);
            ft.commit();
        }
    }

    /**
     * Passes the certificate string from the reply, unchanged, under the key DUPPLICATE_CERT.
     */
    private void showDuplicateCert(String certData) {
        Bundle arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle();
        Fragment duppCertFragment = new DuplicateCertFragment();
        arguments.putString("DUPPLICATE_CERT", certData);
        duppCertFragment.setArguments(arguments);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.issueCertPlaceholder, duppCertFragment);
        ft.commit();
    }

    /**
     * Receives the already encoded certificate from saveIssuedCertificate and passes it under
     * ISSUED_CERTIFICATE.
     */
    private void showIssuedCertificate(String certData) {
        Bundle arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle();
        Fragment issuedCertFragment = new IssuedCertFragment();
        arguments.putString("ISSUED_CERTIFICATE", certData);
        issuedCertFragment.setArguments(arguments);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.issueCertPlaceholder, issuedCertFragment);
        ft.commit();
    }

    /**
     * Asks the user whether to view a certificate the server returned for a different CSR. Cancel
     * only dismisses the dialog; confirm dismisses it and opens the duplicate view with certData.
     * Both buttons are guarded against double clicks.
     */
    private void showDuplicateCertDialog(final String certData) {
        final ConfirmDialog dialog = new ConfirmDialog(requireContext(), "خطا در صدور گواهی", getResources().getString(R.string.duplicate_cert_error), "خیر", "بله");
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashUtils.preventDoubleClick(view);
                dialog.dismiss();
            }
        });
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashUtils.preventDoubleClick(view);
                dialog.dismiss();
                showDuplicateCert(certData);
            }
        });
        dialog.show();
    }

    /**
     * Reached on payment success (message 6). The checkbox is tested again, and then a
     * faceAuthFlag of "true" leads to the tracking step while any other value, including null,
     * leads to the issue step.
     */
    private void proceedToNextStep() {
        if (confirmCheckBox.isChecked()) {
            if (faceAuthFlag != null && faceAuthFlag.equals("true")) {
                showTrackingStep();
            } else {
                showIssueCertStep();
            }
        } else {
            StyleableToast.makeText(getActivity(), "لطفا صحت اطلاعات را تایید کنید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Replaces the current wizard step with PaymentFragment using the given bundle as its
     * arguments.
     */
    private void showPaymentOptions(Bundle arguments) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment paymentFragment = new PaymentFragment();
        paymentFragment.setArguments(arguments);
        ft.replace(R.id.issueCertPlaceholder, paymentFragment);
        ft.commit();
    }

    /**
     * Replaces the current wizard step with IpgPaymentFragment using the given bundle as its
     * arguments.
     */
    private void showIpgPaymentStep(Bundle arguments) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment ipgPaymentFragment = new IpgPaymentFragment();
        ipgPaymentFragment.setArguments(arguments);
        ft.replace(R.id.issueCertPlaceholder, ipgPaymentFragment);
        ft.commit();
    }

    /**
     * Builds and queues the registration request; the outcome is handled asynchronously by the
     * listener and errorListener defined below, not by the return of this method.
     */
    private void registerUser(UserData data) throws JSONException, IOException, CertificateException,
            NoSuchAlgorithmException, InvalidKeyException, UnrecoverableEntryException, KeyStoreException,
            SignatureException {
        // customercode and license are cut from the stored license XML; if either tag is missing,
        // a toast is shown and the method returns before any dialog or request is created.
        String xmlData = StorageUtils.loadLicense(getActivity());
        String customerCode = StringUtils.extractBetween(xmlData, "<customercode>", "</customercode>");
        String license = StringUtils.extractBetween(xmlData, "<license>", "</license>");

        if (customerCode == null || license == null) {
            StyleableToast.makeText(getActivity(), "عدم اهتبار مجور فعالسازی!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }

        // For customer code "C1", license "L9" and national code "123", the string is "C1-L9-123";
        // its UTF-16LE bytes, two per character, are hashed and sent as signature.
        String preSignature = customerCode + "-" + license + "-" + userData.getNationalCode();
        HashUtils hu = new HashUtils();
        String signature = hu.computeHash(preSignature.getBytes(StandardCharsets.UTF_16LE));

        // This dialog cannot be cancelled by the user, so it stays up until a listener or the JSON
        // failure path below cancels it.
        progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("ممکن است این فرایند چند دقیقه به طول انجامد. لطفا منتظر بمانید...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String requestBody = "";

        String email = "";
        // The Email member is added only when the profile email contains "@"; its value is the
        // national code followed by the profile email, quoted. The leading comma keeps it a
        // separate member after AgencySN.
        if (certificateProfile.getEmail() != null && certificateProfile.getEmail().contains("@"))
            email = ", Email:" + JSONObject.quote(userData.getNationalCode() + certificateProfile.getEmail());
        // Relies on org.json's lenient parsing, which accepts unquoted keys and single-quoted
        // values. Profile name, signature and customercode go in unescaped inside single quotes,
        // while user fields pass through JSONObject.quote, with String.valueOf turning null into
        // "null". IsForeign is inserted bare, so its text becomes a JSON literal such as true.
        requestBody =
                "{\n" +
                        "\tcaName:'05' ,\n" +
                        "\tprofileName:'" + certificateProfile.getProfileName() + "',\n" +
                        "\tsignature:'" + signature + "',\n" +
                        "\tcustomercode:'" + customerCode + "-" + license + "',\n" +
                        "\tpersonData:{\n" +
                        "Name:" + JSONObject.quote(String.valueOf(userData.getFaFirstName())) + ",\n" +
                        "LastName:" + JSONObject.quote(String.valueOf(userData.getFaLastName())) + ",\n" +
                        "EnName:" + JSONObject.quote(String.valueOf(userData.getLaFirstName())) + ",\n" +
                        "EnLastName:" + JSONObject.quote(String.valueOf(userData.getLaLastName())) + ",\n" +
                        "NationalCode : " + JSONObject.quote(String.valueOf(userData.getNationalCode())) + ",\n" +
                        "IsMan :" + JSONObject.quote(String.valueOf(userData.getIsMan())) + ",\n" +
                        "PostalCode : " + JSONObject.quote(String.valueOf(userData.getPostalCode())) + ",\n" +
                        "Telephone : " + JSONObject.quote(String.valueOf(userData.getMobileNo())) + "," +
                        "\nIsForeign : " + userData.getIsForeign() + ",\n" +
                        "BirthCertificateID :" + JSONObject.quote(String.valueOf(userData.getBirthCertificateId())) + ",\n" +
                        "BirthDate : " + JSONObject.quote(String.valueOf(userData.getEnBirthDate())) + ",\n" +
                        "AgencySN: " + JSONObject.quote(String.valueOf(userData.getDoctorId())) + "\n" +
                        email +
                        "}\n" +
                        "}";

        // A malformed body throws JSONException here, before any request is queued. The progress
        // dialog above is closed before the exception propagates.
        JSONObject jsonRequest;
        try {
            jsonRequest = new JSONObject(requestBody);
        } catch (JSONException e) {
            progressDialog.cancel();
            throw e;
        }

        // Volley delivers this callback on the main thread. The progress dialog is cancelled
        // first, so every branch below starts without it.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LorsavioConfirmationFragment.this.progressDialog.cancel();
                try {
                    // A reply with IsSuccess false takes the else branch further down; a missing
                    // IsSuccess key throws JSONException and lands in the first catch.
                    if (response.getBoolean("IsSuccess")) {
                        trackingCode = response.getString("TrackingCode");

                        StorageUtils.saveTrackingCode(trackingCode, getActivity());

                        // Description holds JSON as text and is parsed a second time; a missing
                        // CSR or Certificate key throws JSONException, handled below.
                        String description = response.getString("Description");
                        JSONObject objDescription = new JSONObject(description);
                        String csr = objDescription.getString("CSR");
                        String certificate = objDescription.getString("Certificate");
                        CsrContainer csrContainer = null;
                        // A CSR longer than 10 characters means a certificate was issued. A key
                        // length of 1024 selects the stored 1024-bit CSR, and any other length
                        // selects the 2048-bit one.
                        if (csr != null && csr.length() > 10) {
                            if (certificateProfile.getKeyLength() == 1024) {
                                csrContainer = StorageUtils.loadCsr1024(requireContext());
                            } else {
                                csrContainer = StorageUtils.loadCsr2048(requireContext());
                            }
                            // The returned CSR must equal the stored one exactly; then the
                            // certificate is checked against that CSR and the key store before it
                            // is saved. If no CSR is stored or the two differ, the certificate is
                            // treated as an earlier issue and the user is asked whether to view
                            // it.
                            if (csrContainer != null && csr.equals(csrContainer.getCsr())) {
                                if (CertUtils.Companion.verifyCertificate(certificate, csrContainer, keyStoreHelper)) {
                                    saveIssuedCertificate(csrContainer, certificate);
                                } else {
                                    StyleableToast.makeText(getActivity(), "گواهی صادر شده با کلید عمومی انطباق ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                }
                            } else {
                                showDuplicateCertDialog(certificate);
                            }

                        } else {
                            // Without a usable CSR the reply only confirms the details; its
                            // address, city, province and agency serial are copied into the user
                            // data and saved before payment can begin.
                            userData.setAddress(objDescription.getString("Address"));
                            userData.setCity(objDescription.getString("City"));
                            userData.setState(objDescription.getString("ProvinceName"));
                            userData.setAgencySerialNumber(objDescription.getString("AgencySN"));
                            StorageUtils.saveUserData(userData, getActivity());
                            // In the foreground a dialog's continue button starts payment with the
                            // tracking code and the profile price; in the background only a toast
                            // is shown and payment is not started.
                            if (isForeground && !isBackground) {
                                final InfoDialog dialog = new InfoDialog(getActivity(), "توجه!", "فرایند بررسی مشخصات با موفقیت انجام شد.", "ادامه");
                                dialog.getButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        disableTemporarily(view);
                                        dialog.dismiss();
                                        startPayment(trackingCode, certificateProfile.getPrice());
                                    }
                                });
                                dialog.show();
                            } else {
                                StyleableToast.makeText(getActivity(), "فرایند بررسی اولیه مشخصات با خطا روبرو نشد.\r\nلطفاً به برنامه بازگشته و مجدد نلاش کنید.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            }
                        }
                    } else {
                        // The server's own Description is shown as an error toast, followed by a
                        // closing dialog when the app is in the foreground.
                        StyleableToast.makeText(getActivity(), response.getString("Description"), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        if (isForeground && !isBackground) {
                            final MessageDialog dialog = new MessageDialog(getActivity(), "پایان فرایند", "فرایند بررسی مشخصات با خطا مواجه شد.", "متوجه شدم");
                            dialog.getButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    disableTemporarily(view);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete reply shows the exception text as a toast and, in
                    // the foreground, the same closing dialog used for failed replies.
                    StyleableToast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    if (isForeground && !isBackground) {
                        final MessageDialog dialog = new MessageDialog(getActivity(), "پایان فرایند", "فرایند بررسی مشخصات با خطا مواجه شد.", "متوجه شدم");
                        dialog.getButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                disableTemporarily(view);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    // Catches everything else, including the RuntimeException that
                    // saveIssuedCertificate throws on storage errors, and reports it the same way.
                    StyleableToast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    if (isForeground && !isBackground) {
                        final MessageDialog dialog = new MessageDialog(getActivity(), "پایان فرایند", "فرایند بررسی مشخصات با خطا مواجه شد.", "متوجه شدم");
                        dialog.getButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                disableTemporarily(view);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network errors, timeouts and HTTP error statuses; it cancels the
                // progress dialog and shows the error text before the optional dialog.
                LorsavioConfirmationFragment.this.progressDialog.cancel();
                StyleableToast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                if (isForeground && !isBackground) {
                    final MessageDialog dialog = new MessageDialog(getActivity(), "پایان فرایند", "فرایند بررسی مشخصات با خطا مواجه شد.", "متوجه شدم");
                    dialog.getButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            disableTemporarily(view);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        };

        // Overrides the headers and body content type so the POST is sent as JSON.
        Request<JSONObject> jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.certservice.example/api/RegisterInfo", jsonRequest, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json;charset=UTF-8");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        jsObjRequest.toString();

//Adding request to the queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 1, 1.0f));
        // With the retry policy set just above there is one retry: the first attempt waits 90000
        // ms, and with multiplier 1.0 the retry waits 90000 + 90000 × 1.0 = 180000 ms before the
        // error listener fires.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Stores a verified certificate. The key id from the CSR container is normalized, the
     * certificate is wrapped with it, added to the inactive-certificate cache and saved, then
     * hex-converted and encoded for the issued-certificate view.
     */
    private void saveIssuedCertificate(CsrContainer csrContainer, String certificate) {
        String keyId = CryptoUtil.normalizeKeyId(csrContainer.getKeyId());
        X509Certificate2 x509Cert = new X509Certificate2(prirobex.KeyStoreType.MKEYONE, keyId, CertUtils.Companion.decodeCertificate(certificate), false);

        try {
            InactiveCertificates inactiveCertificatesCache = StorageUtils.loadInactiveCertificates(requireContext());

            inactiveCertificatesCache.add(x509Cert);
            StorageUtils.saveInactiveCertificates(inactiveCertificatesCache, requireContext());

            String hexCertificate = StorageUtils.certificateToHex(x509Cert);
            String encodedCertificate = CryptoUtil.encodeCertificate(hexCertificate);

            // Only key lengths 1024 and 2048 clear a stored CSR; any other length leaves both
            // stored CSRs in place.
            if (certificateProfile.getKeyLength() == 1024)
                StorageUtils.clearCsr1024(requireContext());
            else if (certificateProfile.getKeyLength() == 2048)
                StorageUtils.clearCsr2048(requireContext());

            showIssuedCertificate(encodedCertificate);
        } catch (IOException e) {
            // Storage errors are rethrown unchecked; when called from the registration listener
            // they reach its generic catch.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the current wizard step with IssueCertFragment, which gets no arguments from here.
     */
    private void showIssueCertStep() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment certFragment = new IssueCertFragment();
        ft.replace(R.id.issueCertPlaceholder, certFragment);
        ft.commit();
    }

    private void startPayment(String trackingCode, String price) {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here because this runs from a dialog click, so handleMessage also runs there.
        PaymentHandler resultHandler = new PaymentHandler();
        paymentTask = new PaymentTask("YOUR_PAYMENT_CLIENT_ID", getActivity(), resultHandler);

        // Replaces progressDialog with a new one; PaymentHandler cancels this one when a known
        // result code arrives.
        this.showProgress("لطفا منتظر بمانید.");
        paymentTask.requestPayment(trackingCode, price);
    }

    /**
     * Same non-cancelable dialog setup as in registerUser, with a caller-supplied title; the
     * previous dialog reference is overwritten, not cancelled.
     */
    private void showProgress(String message) {
        progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Turns PaymentTask result codes into wizard moves; every known code first closes the progress
     * dialog, and unknown codes are ignored while the dialog stays open.
     */
    public class PaymentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // message codes are sent by PaymentTask
            switch (msg.what) {
                // Code 6 continues the wizard through proceedToNextStep.
                case 6:
                    LorsavioConfirmationFragment.this.progressDialog.cancel();
                    LorsavioConfirmationFragment.this.proceedToNextStep();
                    break;
                // Codes 7 and 8 only close the progress dialog and show nothing further.
                case 7:
                    LorsavioConfirmationFragment.this.progressDialog.cancel();
                    break;
                case 8:
                    LorsavioConfirmationFragment.this.progressDialog.cancel();
                    break;
                // Code 5 carries text of the form type-url, split on "-": "IPG-abc" gives type
                // "IPG" and URL "abc" and opens the IPG step, while "X-abc" opens PaymentFragment.
                // Text without a dash, or a null obj, throws and shows the error toast.
                case 5:
                    LorsavioConfirmationFragment.this.progressDialog.cancel();

                    try {
                        String PaymentType = msg.obj.toString().split("-")[0];
                        String ipgUrl = msg.obj.toString().split("-")[1];
                        if (PaymentType.equals("IPG"))
                            showIpgPayment(ipgUrl);
                        else
                            showPaymentConfirmation();
                    } catch (Exception e) {
                        StyleableToast.makeText(getActivity(), "خطا در پردازش اطلاعات سرور!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
