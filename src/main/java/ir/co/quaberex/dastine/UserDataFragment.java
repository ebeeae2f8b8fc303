/*
 * Collects an applicant's national code, birth date, postal code and mobile number, plus a card
 * serial number when the certificate profile's face authentication is "true", then asks a registry
 * service for the person's name. onCreateView wires the fields, a Persian date picker and the
 * buttons, and fillForm prefills them from a stored UserData or from tags in the stored license.
 * Next runs the Saripaar validator, whose success handler normalizes digits, checks the
 * national-code checksum and mobile prefix, saves the form and posts a signed XML request through
 * the shared Volley queue. A successful reply for a living person stores the names and replaces
 * this fragment with ConfirmationFragment, while Previous saves the form and goes to CaFragment.
 * certificateProfile must be loaded before fillForm, the picker listener and saveUserData read it.
 */
package ir.co.quaberex.dastine;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import saman.zamani.persiandate.PersianDateFormat;
import saman.zamani.persiandate.PersianDate;
import com.android.volley.Response;
import io.github.inflationx.viewpump.ViewPump;
import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;


import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomErrorDialog;
import ir.co.quaberex.dastinelib.Common;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taldabex.RequestSingleton;

import prirobex.CertificateProfile;
import prirobex.UserData;

/**
 * Registers itself as the validation listener, so Saripaar calls onValidationSucceeded or
 * onValidationFailed after each validate() that the Next button starts.
 */
public class UserDataFragment extends Fragment implements Validator.ValidationListener {
    /*      Progress bar       */
    ProgressDialog pDialog;
    /* ************************* */
    /*   Arguments tag constants */
    public static String LICESNE_TAG = "APP_LICENSE";
    public static String USERDATA_TAG = "USERDATA_TAG";
    public static final String TRACKING_CODE = "TRACKING_CODE";
    /**
     * Key under which goToConfirmationFragment puts the UserData into the next fragment's
     * arguments.
     */
    public static final String USER_DATA = "USER_DATA";
    /* ************************* */

    // Parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private Button btnUserDataNext;
    private Button btnUserDataPre;

    /**
     * faBirthDate holds the picked Persian date as zero-padded year/MM/dd and is both signed and
     * sent; it has no initializer, so it is null until the picker or fillForm sets it. enBirthDate
     * holds the converted Gregorian date without padding.
     */
    String faBirthDate, enBirthDate = "";

    /**
     * The last stored or saved profile: fillForm loads it from storage, and saveUserData reads its
     * old card serial before replacing it.
     */
    private UserData userData;

    private String licenceEmail;

    /**
     * Names taken from the registry reply; they stay empty until a successful lookup, so saving
     * before one stores empty names.
     */
    private String faFirstName = "", faLastName = "";
    private String enFirstName = "", enLastName = "";

    /**
     * Read from the arguments or from storage in onCreateView; its getFaceAuth string ("true" or
     * "false") decides whether the card serial field is editable and where the saved serial comes
     * from.
     */
    private CertificateProfile certificateProfile;

    private String trackingCode;

    // End of variables
    PersianCalendar initDate = new PersianCalendar();
    public UserDataFragment() {
    }

    // Dismisses the progress dialog
    private void cancelDialogue(){
        // Requires showDialogue to have run first, because pDialog is only assigned there.
        pDialog.cancel();
    }

    // The registry lookup failed or answered with an error code: a dialog and a toast say so
    private void showFetchError(){
        // Shared by the non-success code, the parse exception and the network error paths: a
        // dismissible dialog plus a long error toast.
        CustomErrorDialog customAlertDialog;
        customAlertDialog = new CustomErrorDialog(requireContext(),"خطا",
                "خطا در واکشی اطلاعات!","متوجه شدم");

        customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
            }
        });
        customAlertDialog.show();
        StyleableToast.makeText(requireContext(), "خطا در واکشی اطلاعات!",Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
    }

    //Function to fill the Form
    private void fillForm () {
        // Called once at the end of onCreateView, after every field has been looked up and
        // certificateProfile has been set.
        userData = restoreUserData();
        // With face authentication off, the serial field is enabled, given a fixed placeholder
        // text and disabled again.
        if (certificateProfile.getFaceAuth().equals("false")){
            edtcardSerialNumber.setEnabled(true);
            edtcardSerialNumber.setText("غیرفعال");
            edtcardSerialNumber.setEnabled(false);
        }
        if (userData == null) {
            // With no saved profile, the mobile number and national code come from the <tel> and
            // <nationalid> tags of the stored license; substringBetween returns null when a tag is
            // missing.
            String license = SharedPrefrencesFunctions.restoreLicense(requireContext());
            edtMobileNo.setText(StringUtils.substringBetween(license, "<tel>", "</tel>"));
            edtNationalCode.setText(StringUtils.substringBetween(license, "<nationalid>", "</nationalid>"));
        } else { // if user have a profile, restore that profile
            edtNationalCode.setText(userData.getNationalCode());
            edtBirthDate.setText(userData.getFaBirthDate());
            if (certificateProfile.getFaceAuth().equals("true"))
                edtcardSerialNumber.setText(userData.getCardSerialNumber());
            enBirthDate = userData.getEnBirthDate();
            faBirthDate = userData.getFaBirthDate();
            edtPostalCode.setText(userData.getPostalCode());
            edtMobileNo.setText(userData.getMobileNo());
            // Repeats the face-auth choice for the restored profile, so the serial field ends
            // either enabled with the saved serial or disabled with the placeholder.
            if (certificateProfile.getFaceAuth().equals("true")) {
                edtcardSerialNumber.getText().clear();
                edtcardSerialNumber.setEnabled(true);
                edtcardSerialNumber.getText().clear();
                edtcardSerialNumber.setText(userData.getCardSerialNumber());
            }
            else {
                edtcardSerialNumber.setEnabled(true);
                edtcardSerialNumber.setText("غیرفعال");
                edtcardSerialNumber.setEnabled(false);
            }
        }
    }

    /**
     * Saripaar rules checked by validate(): postal code exactly 10 characters, mobile exactly 11,
     * card serial 8 to 10, national code exactly 10, and a non-empty birth date. The checksum and
     * prefix checks run afterwards in onValidationSucceeded.
     */
    @Length(max = 10, message = "طول کد پستی نامعتبر است", min = 10)
    @NotEmpty(message = "فیلد اجباری می باشد")
    private EditText edtPostalCode;

    @Length(max = 11, message = "طول شماره تلفن همراه نامعتبر است", min = 11)
    private EditText edtMobileNo;

    @Length(max = 10, message = "تعداد ارقام سریال صحیح نیست", min = 8)
    @NotEmpty(message = "فیلد اجباری می باشد")
    private EditText edtcardSerialNumber;

    @Length(max = 10, message = "کد ملی باید 10 رقم باشد", min = 10)
    @NotEmpty(message = "فیلد اجباری می باشد")
    private EditText edtNationalCode;

    @NotEmpty(message = "فیلد اجباری می باشد")
    private EditText edtBirthDate;

    /**
     * Builds the XML body for the getpersoninfo action. The signed payload is the national code,
     * then faBirthDate, then the license text, concatenated and encoded as UTF-16LE. For example,
     * national code 0013542419 and birth date 1360/01/05 give "00135424191360/01/05" followed by
     * the license. Changing this order or the encoding changes the signature.
     */
    private String generateCivilRequest ()
    {
        String customerCode = SharedPrefrencesFunctions.getCustomerCode(requireContext());
        String license = SharedPrefrencesFunctions.restoreLicenseUsed(requireContext());
        Util util = new Util();
        String nationalcode = edtNationalCode.getText().toString();
        String birthdate = this.faBirthDate;
        String dataToSign = nationalcode + birthdate + license;
        String message = "Message To Sign: " + dataToSign;
        String base64 = "Base64: " + Common.convertToBase64(dataToSign.getBytes(StandardCharsets.UTF_16LE));
        byte[] bytesToSign = dataToSign.getBytes(StandardCharsets.UTF_16LE);
        String sign= util.signWithAppKey(bytesToSign);

        // Postal code, mobile and serial pass through escapeXml; the national code, birth date,
        // license and signature are inserted as they are.
        String xmlRequest = "<request>\n<application>8</application>\n" +
                "    <action>getpersoninfo</action>\n" +
                "    <customercode>" + customerCode + "</customercode>\n" +
                "    <body>\n" +
                "    <license>" + license + "</license>\n" +
                "     <sign>" + sign + "</sign>\n" +
                "     <birthdate>" + birthdate + "</birthdate>\n" +
                "     <postalcode>" + escapeXml(edtPostalCode.getText().toString()) + "</postalcode>\n" +
                "     <mobileno>" + escapeXml(edtMobileNo.getText().toString()) + "</mobileno>\n" +
                "     <serialno>" + escapeXml(edtcardSerialNumber.getText().toString()) + "</serialno>\n" +
                "     <nationalcode>" + edtNationalCode.getText().toString() + "</nationalcode>\n" +
                "    </body>\n" +
                "    </request>";

        return xmlRequest;
    }

    // Escapes XML special characters in user-entered values
    private static String escapeXml(String value) {
        // The ampersand must be replaced first; otherwise the "&" inside the entities added by the
        // later replacements would be escaped a second time. For example, "a<b&c" becomes
        // "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    //Get Information from civil servers
    private static final String endPoint = "https://api.issuer.example";
    /**
     * Shows a progress dialog, then queues a Volley POST to url whose form body has the single
     * field requestdata holding the XML. Both listeners cancel the dialog before acting, and the
     * reply is read by searching for tags rather than by parsing XML.
     */
    public void connectToCivilRegisteration(String url, final String request) {
        String message = "url: " + url;
        final String requestData = "request: " + request;
        showDialogue("در حال واکشی اطلاعات");
        StringRequest stringrequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelDialogue();
                        final String responseData = "civil Response: " + response;
                        try {
                            // The searched text contains a backslash before each quote around 0;
                            // when no match is found the person is reported as not found.
                            String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code == null){
                                CustomErrorDialog customAlertDialog;
                                customAlertDialog = new CustomErrorDialog(requireContext(),"خطا",
                                        "فرد مورد نظر یافت نشد، لطفا اطلاعات خود رو تصحیح نمایید!","متوجه شدم");

                                customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        customAlertDialog.dismiss();
                                    }
                                });
                                customAlertDialog.show();
                                StyleableToast.makeText(requireContext(), "فرد مورد نظر یافت نشد، لطفا اطلاعات خود رو تصحیح نمایید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();

                            } else {
                                // Only the exact code "success" continues. There, DeathState "0"
                                // leads to saving and navigation, and any other value shows the
                                // deceased-person error. A missing DeathState makes equals throw,
                                // and the catch below turns that into the fetch error.
                                if (code.equals("success")) {

                                    String deathstate = StringUtils.substringBetween(response,"<DeathState>", "</DeathState>");
                                    if(deathstate.equals("0")){

                                        // Each name is null when its tag is absent; saveUserData
                                        // passes it through correctSpaces, which returns null
                                        // unchanged.
                                        faFirstName = StringUtils.substringBetween(response,"<Name>", "</Name>");
                                        faLastName = StringUtils.substringBetween(response,"<Family>", "</Family>");
                                        enFirstName = StringUtils.substringBetween(response,"<EnName>", "</EnName>");
                                        enLastName = StringUtils.substringBetween(response,"<EnFamily>", "</EnFamily>");

                                        // Saved before navigating, and goToConfirmationFragment
                                        // saves the same object again before passing it on.
                                        saveUserData(faFirstName, faLastName, enFirstName, enLastName);
                                        goToConfirmationFragment();
                                    } else {
                                        CustomErrorDialog customAlertDialog;
                                        customAlertDialog = new CustomErrorDialog(requireContext(),"خطا",
                                                "فرد مورد نظر در قید حیات نمی باشد، لطفا با اطلاعات فرد دیگری تلاش کنید!","متوجه شدم");

                                        customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                customAlertDialog.dismiss();
                                            }
                                        });
                                        customAlertDialog.show();
                                        StyleableToast.makeText(requireContext(), "فرد مورد نظر در قید حیات نمی باشد، لطفا با اطلاعات فرد دیگری تلاش کنید!",Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                    }
                                } else {
                                    showFetchError();
                                }
                            }
                        } catch (Exception e) {
                            showFetchError();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelDialogue();
                        final String errorMsg = "Login error: " + error.getMessage();
                        showFetchError();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("requestdata", request);

                return param;
            }
        };

        // Adding request to volley request queue
        RequestSingleton.getInstance(requireContext()).addToRequestQueue(stringrequest);
    }

    //Nationalcode and nationalcode checksum validation.
    public static boolean validateNationalCode(String natcode) {
        // Length is checked first because the extraction below assumes exactly ten digits; a
        // non-digit character makes Long.parseLong throw NumberFormatException.
        if (natcode.length() != 10)
            return false;
        // Leading zeros vanish from the long, but the loop still yields ten digits: chArray[0] is
        // the last (check) digit and chArray[9] the first.
        long code = Long.parseLong(natcode);
        byte[] chArray = new byte[10];
        for (int i = 0; i < chArray.length; i++) {
            chArray[i] = (byte) (code % 10);
            code /= 10;
        }
        int sum = 0;
        // The first nine digits are weighted 10 down to 2. For 0013542419:
        // 0·10+0·9+1·8+3·7+5·6+4·5+2·4+4·3+1·2 = 101, and 101 % 11 = 2, so the check digit must be
        // 11 − 2 = 9, which matches.
        for (int i = chArray.length - 1; i > 0; i--) {
            sum += chArray[i] * (i + 1);
        }

        int mod = sum % 11;
        // A remainder of 0 or 1 is itself the expected check digit; otherwise the check digit is
        // 11 minus the remainder.
        if (mod < 2)
            return (chArray[0] == mod);
        else
            return (chArray[0] == (11 - mod));

    }

    //Save entered data to User Data.
    public void saveUserData(String entFaFname, String entFaLname, String enEnFname, String enEnLname)
    {

        // With face authentication on, the serial comes from the field. Otherwise the previously
        // stored serial is kept, and any exception, such as there being no earlier profile, leaves
        // it empty. The new UserData has fixed gender and nationality values and takes the
        // remaining fields from the form.
        String mCardSerial;
        if(certificateProfile.getFaceAuth().equals("true")) {
            mCardSerial = edtcardSerialNumber.getText().toString();
        } else {
            try {
                mCardSerial = userData.getCardSerialNumber();
            } catch (Exception e){
                mCardSerial = "";
            }
        }

        //Creating a instance from UserData
        userData = new UserData
                ("مرد", "ایرانی", correctSpaces(entFaFname), correctSpaces(enEnFname),correctSpaces(entFaLname), correctSpaces(enEnLname), edtNationalCode.getText().toString(),
                        faBirthDate, enBirthDate, correctSpaces(""), "ایران", null,
                        null, edtPostalCode.getText().toString(), null, edtMobileNo.getText().toString(),
                        mCardSerial, "");

        //Save UserData to sharedPrefrences
        SharedPrefrencesFunctions.saveUserData(userData, getActivity());

    }

    /**
     * Trims surrounding whitespace; null and empty input are returned as they are.
     */
    public String correctSpaces(String input) {
            if (input == null || input.length() == 0) {
                return input;
            }
            input = input.trim();
            return input;
    }

    public void getInformation() {
        // Always posts to the activation URL given here, with XML built from the current field
        // values.
        connectToCivilRegisteration("https://activation.issuer.example/api/activation/xmlrequest", generateCivilRequest());
    }

    public void goToConfirmationFragment() {
        // save infos again!
        SharedPrefrencesFunctions.saveUserData(userData, getActivity ());

        // Reuses the incoming arguments, including the certificate profile, and adds the UserData,
        // so ConfirmationFragment receives both; a fresh Bundle is used when there were no
        // arguments.
        Bundle arguments = getArguments();
        if (arguments == null) arguments = new Bundle();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ConfirmationFragment();
        arguments.putSerializable(USER_DATA, userData);
        fragment.setArguments(arguments);
        transaction.replace(R.id.issueCertPlaceholder, fragment);
        transaction.commit();

    }

    /**
     * Passes the same arguments object, which may be null, without adding UserData; the caller
     * saves the form first.
     */
    public void goToCaFragment() {
        Bundle arguments = getArguments();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new CaFragment();
        fragment.setArguments(arguments);
        transaction.replace(R.id.issueCertPlaceholder, fragment);
        transaction.commit();
    }

    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2, which onCreate reads back into mParam1
     * and mParam2.
     */
    public static UserDataFragment newInstance(String param1, String param2)
    {
        UserDataFragment fragment = new UserDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        licenceEmail = SharedPrefrencesFunctions.restoreEmail(getActivity());

        // Tied to this fragment as lifecycle owner. It hides Next and Previous while the soft
        // keyboard is open and shows them when it closes, using the buttons assigned in
        // onCreateView.
        KeyboardVisibilityEvent.setEventListener(getActivity(), this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {

                if(isOpen){

                    btnUserDataNext.setVisibility(View.GONE);
                    btnUserDataPre.setVisibility(View.GONE);
                }else{

                    btnUserDataNext.setVisibility(View.VISIBLE);
                    btnUserDataPre.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    Validator validator;
    PersianDate pdate;
    PersianDateFormat pdformater;
    PersianDatePickerDialog picker;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Any non-null arguments bundle is read for CERTIFICATE_PROFILE; the stored profile is
        // read only when there are no arguments at all.
        Bundle arguments = getArguments();
        if(arguments != null){
            certificateProfile = (CertificateProfile) arguments.getSerializable("CERTIFICATE_PROFILE");
        }else{
            // get cert profile here
            certificateProfile = restoreCertProfile();
        }

        View rootView = inflater.inflate(R.layout.fragment_user_data, container, false);

        // The validator scans this fragment's annotated EditText fields, so they must be assigned
        // below before validate() is called.
        validator = new Validator(this);
        validator.setValidationListener( this);

        // Installs a process-wide ViewPump with a default font, which affects views inflated after
        // this call.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        edtNationalCode = rootView.findViewById(R.id.et_nationalCode);

        // Tapping a non-empty field selects all its text so the next keystroke replaces it; the
        // serial, postal code and mobile fields use the same pattern.
        edtNationalCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edtNationalCode.getText().toString().isEmpty()) {
                    edtNationalCode.setSelection(0, edtNationalCode.getText().length());
                }
            }
        });

        edtcardSerialNumber = rootView.findViewById(R.id.et_cardSerialNumber);

        edtcardSerialNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edtcardSerialNumber.getText().toString().isEmpty()) {
                    edtcardSerialNumber.setSelection(0, edtcardSerialNumber.getText().length());
                }
            }
        });
        // Birthday pickerDialog
        edtBirthDate = rootView.findViewById(R.id.et_birthDate);
        pdate = new PersianDate();
        pdformater = new PersianDateFormat();

        // The picker allows years 1300 to 1390 and opens at 1360/1/1.
        picker = new PersianDatePickerDialog(getActivity())
                .setPositiveButtonString("تأیید")
                .setAllButtonsTextSize(20)
                .setPickerTextSize(20)
                .setNegativeButton("انصراف")
                .setMinYear(1300)
                .setMaxYear(1390)
                .setInitDate(1360, 1, 1)
                .setActionTextColor(getResources().getColor(R.color.black))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener(){
                    @Override
                    public void onDateSelected(PersianPickerDate persianCalendar) {
                        int year = persianCalendar.getPersianYear();
                        int month = persianCalendar.getPersianMonth();
                        int day = persianCalendar.getPersianDay();
                        // Month and day get a leading zero below 10, so year 1360, month 1, day 5
                        // becomes "1360/01/05" in both the field and faBirthDate.
                        edtBirthDate.setText(year + "/" + (month < 10 ? ("0" + month) : month) + "/" + (day < 10 ? ("0" + day) : day));
                        faBirthDate = year + "/" + (month < 10 ? ("0" + month) : month) + "/" + (day < 10 ? ("0" + day) : day);
                        // Loads the picked date into the converter so its Gregorian getters can
                        // build enBirthDate.
                        pdate.setShYear(year);
                        pdate.setShMonth(add_zero(month));
                        pdate.setShDay(add_zero(day));
                        pdformater.format(pdate);

                        enBirthDate = pdate.getGrgYear() + "/" + (pdate.getGrgMonth()) + "/" + pdate.getGrgDay();
                        // Moves focus to the next field to fill: the mobile field when the serial
                        // field is disabled, the serial field otherwise.
                        if (certificateProfile.getFaceAuth().equals("false"))
                            showSoftKeyboard(getActivity(), edtMobileNo);
                        else
                            showSoftKeyboard(getActivity(), edtcardSerialNumber);
                    }

                    public void onDismissed() {

                    }
                });


        edtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show();
            }
        });

        // Focusing the field does not open the keyboard, so the date is normally entered through
        // the picker.
        edtBirthDate.setShowSoftInputOnFocus(false);

        edtPostalCode = rootView.findViewById(R.id.et_postalCode);
        edtPostalCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edtPostalCode.getText().toString().isEmpty()) {
                    edtPostalCode.setSelection(0, edtPostalCode.getText().length());
                }
            }
        });

        edtMobileNo = rootView.findViewById(R.id.et_mobile);
        edtMobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edtMobileNo.getText().toString().isEmpty()) {
                    edtMobileNo.setSelection(0, edtMobileNo.getText().length());
                }
            }
        });

        btnUserDataNext = rootView.findViewById(R.id.btn_userDataNext);
        // preventTwoClick disables the button for 500 ms, so a double tap starts only one
        // validation and one request.
        btnUserDataNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                validator.validate();
            }
        });

        btnUserDataPre = rootView.findViewById(R.id.btn_userDataPrevious);
        // Stores the current form, with whatever names the last lookup returned, before going back
        // to CaFragment.
        btnUserDataPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                saveUserData(faFirstName, faLastName, enFirstName, enLastName);
                goToCaFragment();
            }
        });

        String[] genders = {"مرد", "زن"};
        ArrayAdapter<String> dataAdapterGender = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, genders);
        String[] diplomatic = {"ایرانی", "غیرایرانی"};
        ArrayAdapter<String> dataAdapterDtype = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, diplomatic);

        // The Done key on the postal code field hides the keyboard and acts as Next; returning
        // true consumes the action.
        edtPostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(getActivity());
                    btnUserDataNext.performClick();
                    return true;
                }
                return false;
            }
        });

        // Runs after all fields and the picker exist, since fillForm writes into them.
        fillForm();


        // The hint icon belongs to the activity layout, not to this fragment's view.
        requireActivity().findViewById(R.id.ivPlayHint).setOnClickListener(this::playOrStopHint);
        AppCompatImageView playHint = requireActivity().findViewById(R.id.ivPlayHint);

        if(!PrefrencesHelper.getAutoPlay(requireContext())){
            playHint.setImageResource(R.drawable.volume_off);
        }


        // auto play issue
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2 seconds, if this fragment's view is still attached and auto play is on,
                // clicking the hint icon starts the audio through playOrStopHint.
                if(edtPostalCode.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(requireContext())){
                    requireActivity().findViewById(R.id.ivPlayHint).performClick();
                }
            }
        }, 2000);

        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the shared audio player when the fragment is destroyed.
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also releases the player on pause, so the hint stops when the screen leaves the
        // foreground.
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Marks each invalid EditText with its message, or shows a toast for other views, and
        // moves focus only to the first error in the list.
        boolean requestFocus = true;
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(getActivity(), message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

            if (requestFocus) {
                view.requestFocus();
                requestFocus = false;
            }
        }
    }

    /**
     * Runs only after the annotation rules pass. Util.changeNumberToEnglish converts the digits in
     * the four text fields and writes them back, so the checksum parse, the "09" test and the
     * later request all see the converted digits. The checks below run in order and stop at the
     * first failure, setting an error on that field and sending nothing.
     */
    @Override
    public void onValidationSucceeded()
    {
        final String serial = "Card serial No.:" + edtcardSerialNumber.getText().toString();
        final String serialEn = "Card serial No.:" + Util.changeNumberToEnglish(edtcardSerialNumber.getText().toString());

        edtcardSerialNumber.setText(Util.changeNumberToEnglish(edtcardSerialNumber.getText().toString()));
        edtNationalCode.setText(Util.changeNumberToEnglish(edtNationalCode.getText().toString()));
        edtPostalCode.setText(Util.changeNumberToEnglish(edtPostalCode.getText().toString()));
        edtMobileNo.setText(Util.changeNumberToEnglish(edtMobileNo.getText().toString()));

        //Controlling for illegal characters
        if (edtcardSerialNumber.getText().toString().contains("'") || edtcardSerialNumber.getText().toString().contains("`"))
        {
            // A serial containing ' or ` is rejected here.
            edtcardSerialNumber.setError("کاراکتر غیرمجاز!");

        } else if (!validateNationalCode(edtNationalCode.getText().toString())) {
            edtNationalCode.setError("فیلد کد ملی نامعتبر است!");
        } else if (!edtMobileNo.getText().toString().startsWith("09")) {
            edtMobileNo.setError("فیلد تلفن همراه نا معتبر است!");
        } else {
            // The form is saved before the lookup. An exception while building or queueing the
            // request shows a toast; network failures arrive later through the Volley error
            // listener.
            saveUserData(faFirstName, faLastName, enFirstName, enLastName);
            try {
                getInformation();
            } catch (Exception e) {
                StyleableToast.makeText(getActivity(), "خطای رفتن به مرحله بعد!",Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        }
    }

    /* Functions */
    public static void hideKeyboard(Activity a)
    {
        // With nothing focused, a new View is used so there is a view to call getWindowToken on.
        InputMethodManager imm = (InputMethodManager) a.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        View view = a.getCurrentFocus();

        if (view == null) {
            view = new View(a);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public int add_zero(int z){
        if(z < 10){
            return Integer.parseInt("0" + Integer.toString(z));
        }else{
            return z;
        }
    }

    // preventing 2 time click on views
    public static void preventTwoClick(final View view) {
        // Re-enables the view after 500 ms by posting to its message queue.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Returns the profile kept by SharedPrefrencesFunctions; fillForm treats a null result as no
     * saved profile.
     */
    private UserData restoreUserData(){
        return SharedPrefrencesFunctions.restoreUserData(getActivity());
    }

    /**
     * Focuses the given field and shows the soft keyboard after a short delay.
     *
     * @param context Context
     * @param editText EditText - field to focus
     */
    public static void showSoftKeyboard (final Context context, final EditText editText) {
        // Focus is requested at once and the keyboard 200 ms later; exceptions are printed, not
        // rethrown.
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 200);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog.
     * @param message String - message is showing on ProgressDialogue
     */
    private void showDialogue(String message)
    {
        // prgress bar
        pDialog = ProgressDialog.show(requireContext(), "", message, true);
    }

    /**
     * Used only when onCreateView received no arguments.
     */
    private CertificateProfile restoreCertProfile(){
        return SharedPrefrencesFunctions.restoreCertProfile(getActivity());
    }
    /**
     * Toggles the spoken hint. While audio is playing, it stops it, shows the muted icon and turns
     * auto play off. Otherwise it prepares the m42.mpeg asset, starts it once prepared and turns
     * auto play on. The stored flag therefore follows the user's last choice and controls the
     * delayed auto start in onCreateView.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView btnStopAudio = (AppCompatImageView) view;
        MediaPlayer mediaPlayer = AudioPlayer.getMediaPlayerInstance();
        if (mediaPlayer.isPlaying()) {
            AudioPlayer.stopLocally();
            btnStopAudio.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(requireContext(), false);
        } else {
            AudioPlayer.setSourceAndPreparePlayer(requireContext(), "m42.mpeg", player -> {
                AudioPlayer.getMediaPlayerInstance().start();
            });

            btnStopAudio.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(requireContext(), true);
        }

    }
}
