/*
 * Lets the user pick a certificate authority and one of its certificate profiles, then hands the
 * chosen CertificateProfile to the next issuance step. fillForm fetches the CA list into
 * drpCaList. Any text change in that dropdown calls getCaProfileInfo, which fills drpProfileList
 * and checks whether certificateProfile, restored from preferences when the view is created, still
 * belongs to the chosen CA. caNextStepClicked saves the profile and replaces the fragment with
 * UserDataFragment. If saved user data already passes validateUser, the code can skip to
 * ConfirmationFragment. The volley callbacks, listeners and reset helpers share
 * certificateProfile, the one-slot result arrays, firstLoad and the hasOne flags.
 */
package ir.co.quaberex.dastine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.model.CaListResult;
import ir.co.quaberex.dastine.model.CaProfileInfoList;
import ir.co.quaberex.dastine.model.IssueCertificateInfo;
import ir.co.quaberex.dastine.model.Profile;
import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import taldabex.RequestSingleton;

import prirobex.ApduUtil;
import prirobex.CertificateProfile;
import prirobex.KeyoneCsrManager;
import prirobex.UserData;

public class CaFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static String CERTIFICATE_PROFILE_TAG = "CERTIFICATE_PROFILE_TAG";
    public static String FIRST_LOAD = "FIRST_LOAD";
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    IssueCertificateInfo issueCertificateInfo;

    private TextView lblPrice;
    private TextView lblDescription;

    private Button btnCaNextStep;
    private Button btnCancelCaFragment;
    private KeyoneCsrManager mkeyOne;
    private ProgressDialog pDialog;
    private AutoCompleteTextView drpCaList;//CaList
    private AutoCompleteTextView drpProfileList;//Profile
    /**
     * Set to true when the fetched CA list has exactly one entry. Together with hasOneProfile it
     * lets getCaProfileInfo advance to the next step without a click. Nothing here sets it back to
     * false.
     */
    private boolean hasOneCa = false;
    private boolean hasOneProfile = false;


    /**
     * One-slot holders that the response callbacks overwrite with the latest parsed JSON. Slot 0
     * stays null until a response has been parsed, and the click handlers test for that before
     * using it.
     */
    CaListResult[] caListResult = new CaListResult[1];
    CaProfileInfoList[] caProfileInfoList = new CaProfileInfoList[1];
    /**
     * The profile currently selected. It is restored from preferences in onCreateView, built from
     * list data on selection, and replaced with the server copy once confirmed. A value of null
     * means nothing is selected, and caNextStepClicked refuses to continue in that case.
     */
    CertificateProfile certificateProfile = null;
    private String customerCode;
    private static final String endPoint = "https://api.service.example";

    public CaFragment() {
        // Required empty public constructor
    }

    private void cancelDialogue() {
        pDialog.cancel();
    }

    /**
     * Turns the profile into bytes with Java serialization, which requires CertificateProfile to
     * be Serializable. On an IOException the trace is printed and null is returned. The byte
     * stream is closed in finally whichever way the method exits.
     */
    private byte[] convertCertificateProfile(CertificateProfile certificateProfile) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;

        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(certificateProfile);
            out.flush();
            return bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return null;
    }

    /**
     * Returns the profile names in list order, so adapter position i matches profile.get(i). The
     * item-click listener relies on this match to look up the chosen profile's details.
     */
    private String[] getCaProfiles(List<Profile> profiles) {
        String[] arr = new String[profiles.size()];
        int i = 0;
        for (Profile r : profiles) {
            arr[i] = r.ProfileName;
            i++;
        }
        return arr;
    }

    /**
     * Replaces the content of issueCertPlaceholder with UserDataFragment and passes the current
     * certificateProfile under "CERTIFICATE_PROFILE". The commit is asynchronous, so the swap
     * happens on a later frame.
     */
    private void goToUserDataFragment() {
        Fragment fragment;
        fragment = new UserDataFragment();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle args = new Bundle();
        args.putSerializable("CERTIFICATE_PROFILE", certificateProfile);
        fragment.setArguments(args);

        fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Searches the server list for a profile whose name equals the given profile's name. On a
     * match it builds a fresh CertificateProfile from the server fields, using the CA name
     * currently shown in drpCaList. It returns null when there is no match, and also when any
     * exception occurs, such as certificateProfile being null and getProfileName throwing.
     */
    private CertificateProfile isContainProfile(CertificateProfile certificateProfile, CaProfileInfoList caProfileInfoList, String profileType) {

        try {
            for (Profile item : caProfileInfoList.profile) {
                if (item.ProfileName.equals(certificateProfile.getProfileName())) {
                    return new CertificateProfile(item.subjectDNConfig, drpCaList.getText().toString(), item.ProfileName, item.price, item.faceAuth, item.approval, item.description, profileType);
                }
            }

            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The arguments bundle is set even if both params are null. getArguments() is therefore
     * non-null for instances built here, and goToConfirmationFragment and the shortcut in
     * getCaProfileInfo both skip navigation in that case.
     */
    public static CaFragment newInstance(String param1, String param2) {
        CaFragment fragment = new CaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the CA prompt back and clears the selection, but does nothing on the very first call.
     * firstLoad is shared with resetDrpProfiles, so whichever reset runs first only clears the
     * flag. Setting the text also fires the drpCaList TextWatcher.
     */
    private void resetDrpCas() {
        if (!firstLoad) {
            drpCaList.setText("مرکز صدور مورد نظر را انتخاب کنید.", false);
            certificateProfile = null;

        } else {
            firstLoad = false;
        }
    }

    /**
     * Clears the profile side: prompt text, price "0", an empty description and an empty adapter.
     * certificateProfile is left as it is. Like resetDrpCas, it only consumes firstLoad on its
     * first call.
     */
    private void resetDrpProfiles() {
        if (!firstLoad) {

            drpProfileList.setText("پروفایل مورد نظر را انتخاب کنید.", false);
            lblPrice.setText("0");
            lblDescription.setText("");

            String[] arr = {};
            ArrayAdapter aAdapter = new ArrayAdapter(getActivity(), R.layout.list_1line_item, arr);
            drpProfileList.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();

        } else {
            firstLoad = false;
        }
    }

    /**
     * Reads the Base64 string saved by saveCertificateProfile, with the same name for both the
     * preference file and the key. Any exception while reading, decoding or deserializing yields
     * null, which callers treat as "no saved profile".
     */
    private CertificateProfile restoreCertProfile() {
        try {
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences(CERTIFICATE_PROFILE_TAG, Context.MODE_PRIVATE);
            editor = sharedPrefs.edit();

            String hexTransferEvent = sharedPrefs.getString(CERTIFICATE_PROFILE_TAG, null);
            byte[] transferEvent = ApduUtil.fromBase64(hexTransferEvent);
            ByteArrayInputStream bis = new ByteArrayInputStream(transferEvent);
            ObjectInput in = new ObjectInputStream(bis);
            return (CertificateProfile) in.readObject();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Starts a new, empty IssueCertificateInfo. No stored data is read.
     */
    private void restoreIssueCertificateInfo() {
        issueCertificateInfo = new IssueCertificateInfo();

    }

    private UserData restoreUserData() {
        return SharedPrefrencesFunctions.restoreUserData(getActivity());
    }


    /**
     * Stored as Base64 of the Java-serialized object, as SharedPrefrencesFunctions stores it.
     * restoreCertProfile reverses exactly this encoding. commit() writes synchronously, so the
     * value is stored before the fragment is replaced.
     */
    private void saveCertificateProfile(CertificateProfile certificateProfile) {
        editor = getActivity().getSharedPreferences(CERTIFICATE_PROFILE_TAG, Context.MODE_PRIVATE).edit();
        byte[] bytes = convertCertificateProfile(certificateProfile);
        String str = ApduUtil.toBase64(bytes);
        editor.putString(CERTIFICATE_PROFILE_TAG, str);
        editor.commit();
    }

    /**
     * Shows an indeterminate, titleless dialog and keeps it in pDialog, which cancelDialogue later
     * cancels. Each call replaces the reference, so only the most recent dialog can be cancelled
     * through it.
     */
    private void showDialogue(String Message) {
        pDialog = ProgressDialog.show(requireContext(), "", Message, true);
    }

    /**
     * Fetches the profile list for caName, URL-encoded as UTF-8, and checks certificateProfile
     * against it. On a match it saves the server copy and goes straight to UserDataFragment
     * without the token check in caNextStepClicked. With no match, both dropdowns are reset.
     */
    private void validateProfile(String caName, Context context) throws UnsupportedEncodingException {
        String url = endPoint + "/api/GetCAProfileInfo?caName=" + URLEncoder.encode(caName, "utf-8");
        //region request cert info
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Gson gson = new Gson();
                            caProfileInfoList[0] = gson.fromJson(response, CaProfileInfoList.class);

                            ArrayAdapter aAdapter = new ArrayAdapter(getActivity(), R.layout.list_1line_item, getCaProfiles(caProfileInfoList[0].profile));
                            drpProfileList.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();

                            // isContainProfile returns null when certificateProfile is null, so
                            // this test also covers the case where no profile was selected.
                            CertificateProfile cp = isContainProfile(certificateProfile, caProfileInfoList[0], caProfileInfoList[0].profileType);
                            if (certificateProfile == null || cp == null) {
                                resetDrpCas();
                                resetDrpProfiles();
                            } else {
                                certificateProfile = cp;
                                SharedPrefrencesFunctions.saveCertificateProfile(certificateProfile, getActivity());
                                drpProfileList.setText(certificateProfile.getProfileName(), false);
                                lblPrice.setText(certificateProfile.getPrice());
                                lblDescription.setText(certificateProfile.getDescription());

                                //region Send To Other Fragments
                                goToUserDataFragment();
                                //endregion
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }

                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelDialogue();
            }
        });

// Add the request to the RequestQueue.
        RequestSingleton.getInstance(context).addToRequestQueue(request);
        //endregion
    }


    /**
     * Requires all ten personal fields to be non-empty. The method reads certificateProfile, so it
     * must not be null here. Example: if faceAuth is "true" and cardSerialNumber is "", the result
     * is false even when every other field is filled.
     */
    private boolean validateUser(UserData userData) {

        if (userData.getNationalCode().equals("") || userData.getPostalCode().equals("") || userData.getFaFirstName().equals("") || userData.getFaLastName().equals("") || userData.getIsMan().equals("") || userData.getMobileNo().equals("") || userData.getEnBirthDate().equals("") || userData.getFaBirthDate().equals("") || userData.getLaFirstName().equals("") || userData.getLaLastName().equals("")) {
            return false;
        }

        // faceAuth is compared as the string "true". Any other value, including "True", counts as
        // not requiring the card serial.
        if (certificateProfile.getFaceAuth().equals("true")) {
            return !userData.getCardSerialNumber().equals("");
        }
        return true;
    }

    /**
     * Shared by resetDrpCas and resetDrpProfiles. It starts true so the first reset, which fires
     * while the form is being restored, keeps the restored values instead of wiping them.
     */
    private boolean firstLoad = true;

    public void caCancelStepClicked() {
        getActivity().onBackPressed();
    }

    /**
     * Checks the selection first and the token second. Only when both pass is the profile saved to
     * preferences and UserDataFragment shown. getCaProfileInfo also calls this automatically when
     * exactly one CA and one profile exist.
     */
    public void caNextStepClicked() {
        // The two literals must equal the prompt texts that resetDrpCas and resetDrpProfiles set.
        // While either dropdown still shows its prompt, no real selection has been made.
        if (certificateProfile == null || drpCaList.getText().toString().equals("مرکز صدور مورد نظر را انتخاب کنید.") || drpProfileList.getText().toString().equals("پروفایل مورد نظر را انتخاب کنید.")) {
            StyleableToast.makeText(getActivity(), "مشخصات مرکز صدور گواهی و محصول را تعیین نمایید!", 1, R.style.myToast_Is_Error).show();
        } else {

            // mkeyOne stays null if its constructor threw in onCreate. That case is treated the
            // same as an applet that is not ready.
            if (mkeyOne == null || !mkeyOne.isAppletReady()) {
                StyleableToast.makeText(getActivity(), "قبل از صدور گواهی باید توکن را بازنشانی کنید!", 1, R.style.myToast_Is_Information).show();
            } else {
                // Saving here, before the fragment is replaced, means restoreCertProfile finds
                // this profile when the user comes back to this step.
                saveCertificateProfile(certificateProfile);

                goToUserDataFragment();
            }
        }
    }

    /**
     * Same request as getCaList, but the response also preselects a CA. With exactly one CA, that
     * CA is selected and hasOneCa is set. If the restored profile's CA is in the list, it is
     * selected instead. Each setText fires the TextWatcher, which in turn requests that CA's
     * profiles.
     */
    public void fillForm() {
        String path = "/api/GetCAList?customercode=" + customerCode;

        StringRequest request = new StringRequest(Request.Method.GET, endPoint + path,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelDialogue();
                            Gson gson = new Gson();
                            // Gson maps the JSON body onto CaListResult. A malformed body throws,
                            // the catch swallows the exception, and the dropdown keeps its old
                            // adapter.
                            caListResult[0] = gson.fromJson(response, CaListResult.class);

                            ArrayAdapter aAdapter = new ArrayAdapter(getActivity(), R.layout.list_1line_item, caListResult[0].cAList);
                            drpCaList.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();
                            // A list with exactly one CA is selected automatically. For example, a
                            // response of ["X"] puts X in the field and starts the profile request
                            // for X.
                            if (caListResult[0].cAList.length == 1) {
                                drpCaList.setText(drpCaList.getAdapter().getItem(0).toString(), false);
                                hasOneCa = true;
                            }

                            // This runs after the single-CA case, so when both apply the restored
                            // CA wins. In the one-CA case it is the same name anyway.
                            if (certificateProfile != null && Arrays.asList(caListResult[0].cAList).contains(certificateProfile.getCaName()))
                                drpCaList.setText(certificateProfile.getCaName(), false);

                        } catch (Exception ex) {
                            ex.getMessage();
                        }

                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelDialogue();
            }
        });
        request.toString();
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
        // The dialog is shown after the request is queued. With Volley's default main-thread
        // delivery the callbacks run only after this method returns, so pDialog is already set
        // when cancelDialogue runs.
        showDialogue("در حال دریافت اطلاعات ...");

    }

    /**
     * Reloads the CA list into drpCaList and only fills the adapter. Unlike fillForm, it selects
     * nothing, so no profile request follows. The drpCaList click listener calls it when no list
     * has been loaded.
     */
    public void getCaList(Context context) {
        String path = "/api/GetCAList?customercode=" + customerCode;

        StringRequest request = new StringRequest(Request.Method.GET, endPoint + path,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelDialogue();
                            Gson gson = new Gson();
                            caListResult[0] = gson.fromJson(response, CaListResult.class);

                            ArrayAdapter aAdapter = new ArrayAdapter(getActivity(), R.layout.list_1line_item, caListResult[0].cAList);
                            drpCaList.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.getMessage();
                        }

                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelDialogue();
            }
        });
        request.toString();
        RequestSingleton.getInstance(context).addToRequestQueue(request);
        showDialogue("در حال دریافت اطلاعات ...");

    }

    /**
     * Called on every CA text change and on every tap on the profile dropdown. The response fills
     * the profiles, builds a profile automatically when there is only one, and revalidates
     * certificateProfile against the CA now shown. It may then jump to the confirmation step or
     * advance automatically.
     */
    public void getCaProfileInfo(String caName, Context context) throws UnsupportedEncodingException {
        String url = endPoint + "/api/GetCAProfileInfo?caName=" + URLEncoder.encode(caName, "utf-8");
        //region request cert info
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Gson gson = new Gson();
                            caProfileInfoList[0] = gson.fromJson(response, CaProfileInfoList.class);

                            ArrayAdapter aAdapter = new ArrayAdapter(getActivity(), R.layout.list_1line_item, getCaProfiles(caProfileInfoList[0].profile));
                            drpProfileList.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();

                            // With a single profile, that profile is selected and built into
                            // certificateProfile before the check below. The check then always
                            // finds it, as long as its subjectDNConfig is non-null.
                            if (caProfileInfoList[0].profile.size() == 1) {
                                drpProfileList.setText(caProfileInfoList[0].profile.get(0).ProfileName, false);
                                hasOneProfile = true;

                                if (caProfileInfoList[0] != null) {
                                    if (caProfileInfoList[0].profile != null) {
                                        if (caProfileInfoList[0].profile.get(0) != null) {
                                            if (caProfileInfoList[0].profile.get(0).subjectDNConfig != null) {
                                                String subjectDNConfig = caProfileInfoList[0].profile.get(0).subjectDNConfig;
                                                lblPrice.setText(caProfileInfoList[0].profile.get(0).price);
                                                lblDescription.setText(caProfileInfoList[0].profile.get(0).description);

                                                certificateProfile = new CertificateProfile(subjectDNConfig, drpCaList.getText().toString(), drpProfileList.getText().toString(), caProfileInfoList[0].profile.get(0).price, caProfileInfoList[0].profile.get(0).faceAuth, caProfileInfoList[0].profile.get(0).approval, caProfileInfoList[0].profile.get(0).description, caProfileInfoList[0].profileType);
                                            }
                                        }
                                    }
                                }
                            }
                            // certificateProfile here is either the profile restored from
                            // preferences or the one just built. This step confirms that it is
                            // offered by the CA whose list just arrived.
                            CertificateProfile cp = isContainProfile(certificateProfile, caProfileInfoList[0], caProfileInfoList[0].profileType);
                            // Not found, or nothing selected: the profile side is reset directly
                            // rather than through resetDrpProfiles, so firstLoad does not apply.
                            // The CA text is left as it is.
                            if (certificateProfile == null || cp == null) {
                                drpProfileList.setText("پروفایل مورد نظر را انتخاب کنید.", false);
                                lblPrice.setText("0");
                                lblDescription.setText("");
                                certificateProfile = null;
                            } else {
                                // The server copy cp is saved through SharedPrefrencesFunctions,
                                // not through this class's saveCertificateProfile.
                                SharedPrefrencesFunctions.saveCertificateProfile(cp, getActivity());
                                // The stored CA name, taken from the restored or previous profile,
                                // is compared with the dropdown text. The labels are filled only
                                // when they agree. cp always carries the dropdown's CA name.
                                if (certificateProfile.getCaName().equals(drpCaList.getText().toString())) {
                                    drpProfileList.setText(certificateProfile.getProfileName(), false);
                                    lblPrice.setText(certificateProfile.getPrice());
                                    lblDescription.setText(certificateProfile.getDescription());
                                }

                                // Replaced with the server-fresh copy, which is the copy that
                                // was saved.
                                certificateProfile = cp;

                                //region Send To Other Fragments
                                UserData usr_Data = restoreUserData();
                                // This shortcut applies only when saved user data exists, passes
                                // validateUser, and the fragment has no arguments. The return
                                // skips the single-CA/single-profile auto-advance below.
                                if (usr_Data != null) {
                                    if (validateUser(usr_Data) && getArguments() == null) {
                                        goToConfirmationFragment(certificateProfile, usr_Data);
                                        return;
                                    }
                                }
                                //endregion
                            }
                            // Auto-advances when both lists had one entry. caNextStepClicked still
                            // enforces its selection and token checks, so it may only show a
                            // toast.
                            if (hasOneProfile && hasOneCa)
                                caNextStepClicked();


                        } catch (Exception ex) {
                            ex.getMessage();
                        }

                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelDialogue();
            }
        });

// Add the request to the RequestQueue.
        RequestSingleton.getInstance(context).addToRequestQueue(request);
        //endregion
    }

    /**
     * Navigates only when getArguments() is null, meaning the fragment was not created through
     * newInstance. The user data and the profile are both passed as Serializable extras for
     * ConfirmationFragment.
     */
    public void goToConfirmationFragment(CertificateProfile certificateProfile, UserData userData) {
        if (getArguments() == null) {
            Bundle bu = new Bundle();
            Fragment fragment;
            fragment = new ConfirmationFragment();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            bu.putSerializable("USER_DATA", userData);
            bu.putSerializable("CERTIFICATE_PROFILE", certificateProfile);

            fragment.setArguments(bu);

            fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // customerCode is fixed here. It is appended without encoding to the GetCAList query in
        // fillForm and getCaList.
        this.customerCode = "YOUR_CUSTOMER_CODE";

        //Check KeyOneManager
        try {
            // Any of the three checked exceptions only prints a trace and leaves mkeyOne null.
            // caNextStepClicked then shows the token message instead of continuing.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewHierarchy = getActivity().getLayoutInflater().inflate(R.layout.fragment_ca, container, false);
        // Sets up the process-wide ViewPump with a Calligraphy default font. The setup runs again
        // every time this view is created.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                new CalligraphyInterceptor(
                                        new CalligraphyConfig.Builder()
                                                .setDefaultFontPath("fonts/desired_font.ttf")
                                                .setFontAttrId(R.attr.fontPath)
                                                .build())
                        )
                        .build()
        );


        lblPrice = (TextView) viewHierarchy.findViewById(R.id.lblPrice);
        lblDescription = (TextView) viewHierarchy.findViewById(R.id.lblDescription);
        //region CaList
        drpCaList = (AutoCompleteTextView) viewHierarchy.findViewById(R.id.drpCaList);
        // Only afterTextChanged does any work. It runs for typed input and also for every
        // programmatic setText on drpCaList, including the prompt set by resetDrpCas.
        drpCaList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Clears the profile side first, then requests profiles for the new CA text. On the
            // first change after creation, firstLoad makes the reset a no-op, so the restored
            // profile can still be matched.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    resetDrpProfiles();
                    getCaProfileInfo(drpCaList.getText().toString(), getActivity());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        // Loads the CA list only when none is usable: no response yet, an empty array, or a null
        // first entry. With no network connection, an error toast is shown instead.
        drpCaList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isConnected(requireContext())) {
                    if (caListResult[0] == null || caListResult[0].cAList.length == 0 || caListResult[0].cAList[0] == null) {
                        getCaList(getActivity());
                    }
                } else
                    StyleableToast.makeText(getActivity(), "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", 1, R.style.myToast_Is_Error).show();
            }
        });
        //endregion
        //region ProfileList
        drpProfileList = (AutoCompleteTextView) viewHierarchy.findViewById(R.id.drpProfileList);
        // Builds certificateProfile from the tapped entry. It reads the CA and profile names from
        // the dropdown texts, and price, faceAuth, approval and description from the list at the
        // clicked position.
        drpProfileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (caProfileInfoList[0] != null) {
                    if (caProfileInfoList[0].profile != null) {
                        if (caProfileInfoList[0].profile.get(i) != null) {
                            // An entry without subjectDNConfig is ignored. The labels and any
                            // earlier selection stay unchanged.
                            if (caProfileInfoList[0].profile.get(i).subjectDNConfig != null) {
                                String subjectDNConfig = caProfileInfoList[0].profile.get(i).subjectDNConfig;
                                lblPrice.setText(caProfileInfoList[0].profile.get(i).price);
                                lblDescription.setText(caProfileInfoList[0].profile.get(i).description);
                                certificateProfile = new CertificateProfile(subjectDNConfig, drpCaList.getText().toString(), drpProfileList.getText().toString(), caProfileInfoList[0].profile.get(i).price, caProfileInfoList[0].profile.get(i).faceAuth, caProfileInfoList[0].profile.get(i).approval, caProfileInfoList[0].profile.get(i).description, caProfileInfoList[0].profileType);
                            }
                        }
                    }
                }
            }
        });

        // Each tap fetches the profiles for the current CA text again. With no connection, an
        // error toast is shown instead.
        drpProfileList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    if (Util.isConnected(requireContext()))
                        getCaProfileInfo(drpCaList.getText().toString(), getActivity());
                    else
                        StyleableToast.makeText(getActivity(), "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", 1, R.style.myToast_Is_Error).show();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        //endregion

        btnCancelCaFragment = viewHierarchy.findViewById(R.id.btn_caPrevious);
        btnCancelCaFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                caCancelStepClicked();
            }
        });
        btnCaNextStep = viewHierarchy.findViewById(R.id.btn_caNext);
        btnCaNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                caNextStepClicked();
            }
        });


        // The profile is restored before fillForm, so the CA-list response can reselect its CA and
        // getCaProfileInfo can check it.
        certificateProfile = restoreCertProfile();

        //call get cas
        fillForm();

        //listen on audio player button to start and stop playing hint

        AppCompatImageView imageView;
        // The hint icon belongs to the host activity, not this fragment's layout. It starts in the
        // "off" image when autoplay is disabled.
        imageView = requireActivity().findViewById(R.id.ivPlayHint);
        if (!PrefrencesHelper.getAutoPlay(requireContext())) {
            imageView.setImageResource(R.drawable.volume_off);
        }

        requireActivity().findViewById(R.id.ivPlayHint).setOnClickListener(this::playOrStopHint);

        //set hint
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The attachment check comes first, so after the 2000 ms delay nothing runs if
                // this view has already been replaced. requireContext would throw on a detached
                // fragment. If autoplay is on, a simulated click starts the hint.
                if (btnCaNextStep.isAttachedToWindow()) {
                    if (PrefrencesHelper.getAutoPlay(requireContext())) {
                        requireActivity().findViewById(R.id.ivPlayHint).performClick();
                    }
                }
            }
        }, 2000);
        return viewHierarchy;
    }

    /**
     * The hint player is released both here and in onPause, so leaving or covering the screen
     * stops playback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }


    /**
     * Toggles the hint and stores the new state as the autoplay preference. Stopping turns
     * autoplay off for later visits, and starting turns it on.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            imageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(requireContext(), false);
        } else {
            // Playback starts in the prepared callback, so it begins only once the player is
            // ready.
            AudioPlayer.setSourceAndPreparePlayer(requireContext(), "m41.mpeg", mediaPlayer -> AudioPlayer.getMediaPlayerInstance().start());
            imageView.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(requireContext(), true);
        }
    }

}
