package ir.co.quaberex.dastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyPairGenerator;
import java.util.function.BooleanSupplier;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import prirobex.UserData;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import start.StartApp;

/** The certificate issuance wizard, step by step, as ClearDataAlertDialog opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IssueWizardTest {
    Context context;
    IssueCertificateWizardActivity wizard;

    @Before
    public void behindTheGate() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StartApp.playAPhone((android.app.Application) context);
        // the activation gate stands before the wizard: its flag, licence and the app key are seeded here
        context.getSharedPreferences("USER_ACTIVATED", 0).edit().putString("USER_ACTIVATED", "3").commit();
        context.getSharedPreferences("APP_LICENSE", 0).edit().putString("APP_LICENSE", "<license>LIC-7</license>"
                + "<customercode>CC7</customercode><tel>09121234567</tel><nationalid>0012345679</nationalid><email>a@b.example</email>").commit();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder("RSA_MASTER", KeyProperties.PURPOSE_SIGN).build());
        generator.generateKeyPair();
        PrefrencesHelper.setAutoPlay(context, false);
        // a personalized software token (the card test's helper)
        Class<?> card = Class.forName("prirobex.Card");
        Constructor<?> make = card.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        Method personalize = card.getDeclaredMethod("personalize");
        personalize.setAccessible(true);
        personalize.invoke(make.newInstance(context));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Fragment step() {
        shadowOf(Looper.getMainLooper()).idle();
        return wizard.getSupportFragmentManager().findFragmentById(R.id.issueCertPlaceholder);
    }

    /** The wizard as ClearDataAlertDialog opens it, at CaFragment with the profile chosen; Next goes to the person's data. */
    void chooseProfile(String profile) throws Exception {
        // a saved profile and person would resume the wizard at the confirmation
        context.getSharedPreferences(SharedPrefrencesFunctions.CERTIFICATE_PROFILE_TAG, 0).edit().clear().commit();
        wizard = Robolectric.buildActivity(IssueCertificateWizardActivity.class).setup().get();
        assertTrue(step() instanceof CaFragment);
        AutoCompleteTextView cas = wizard.findViewById(R.id.drpCaList), profiles = wizard.findViewById(R.id.drpProfileList);
        // the server's one CA is picked by the screen itself, which then asks for its profiles
        await(() -> cas.getAdapter() != null && cas.getAdapter().getCount() == 1 && cas.getText().toString().equals("StandInCA"));
        await(() -> profiles.getAdapter() != null && profiles.getAdapter().getCount() == 5);
        int at = 0;
        while (!profiles.getAdapter().getItem(at).equals(profile))
            at++;
        profiles.setText(profile, false);
        profiles.getOnItemClickListener().onItemClick(null, null, at, at);
        wizard.findViewById(R.id.btn_caNext).performClick();
    }

    static void all(View view, Class<?> type, java.util.List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** Step 2's form: national code, birth date through the picker (year/month/day), postal code, mobile, card serial; Next. */
    void enterPerson(String code, int year, int month, int day) {
        assertTrue(step() instanceof UserDataFragment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((EditText) wizard.findViewById(R.id.et_nationalCode)).setText(code);
        wizard.findViewById(R.id.et_birthDate).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<View> wheels = new java.util.ArrayList<>();
        all(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        ((NumberPicker) wheels.get(0)).setValue(year);
        ((NumberPicker) wheels.get(1)).setValue(month);
        ((NumberPicker) wheels.get(2)).setValue(day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wizard.findViewById(R.id.et_postalCode)).setText("1234567890");
        ((EditText) wizard.findViewById(R.id.et_mobile)).setText("09121234567");
        EditText serial = wizard.findViewById(R.id.et_cardSerialNumber);
        if (serial.isEnabled())
            serial.setText("12345678");
        wizard.findViewById(R.id.btn_userDataNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Step 3: the confirmation ticked, RegisterInfo, its success dialog's Continue; returns the step the routing leads to. */
    Fragment confirm() throws Exception {
        await(() -> step() instanceof ConfirmationFragment);
        ((CheckBox) wizard.findViewById(R.id.chkConfirm)).setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        wizard.findViewById(R.id.btn_ConfirmNext).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.continoue_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.continoue_btn).performClick();
        await(() -> !(step() instanceof ConfirmationFragment));
        return step();
    }

    /** Step 1: the CA list and the profiles come from the server; a picked profile shows price and description;
     * Next (with a ready token) keeps the profile as the later steps read it and goes to the person's data. */
    @Test
    public void caAndProfile() throws Exception {
        chooseProfile("Silver");
        assertEquals("250000", ((TextView) wizard.findViewById(R.id.lblPrice)).getText().toString());
        assertEquals("گواهی امضای همراه با پرداخت از درگاه", ((TextView) wizard.findViewById(R.id.lblDescription)).getText().toString());
        assertTrue(step() instanceof UserDataFragment);
        assertEquals("Silver", SharedPrefrencesFunctions.restoreCertProfile(context).getProfileName());
    }

    /** Step 2: the registry lookup fills the names from the national code and birth date; a wrong check digit stops at the field. */
    @Test
    public void personDataAndRegistryLookup() throws Exception {
        chooseProfile("Bronze");
        enterPerson("0012345678", 1360, 1, 5);
        assertTrue(step() instanceof UserDataFragment);
        assertEquals("فیلد کد ملی نامعتبر است!", ((EditText) wizard.findViewById(R.id.et_nationalCode)).getError().toString());
        enterPerson("0012345679", 1360, 1, 5);
        await(() -> step() instanceof ConfirmationFragment);
        UserData person = (UserData) step().requireArguments().getSerializable("USER_DATA");
        assertEquals("علی", person.getFaFirstName());
        assertEquals("Rezaei", person.getLaLastName());
        assertEquals("1360/01/05", person.getFaBirthDate());
        assertEquals("علی", ((TextView) wizard.findViewById(R.id.lblFaFisrtName)).getText().toString());
    }

    /** Step 3: RegisterInfo gives a tracking code; a free profile without face or approval goes to the issue step. */
    @Test
    public void confirmationRegistersAndRoutes() throws Exception {
        chooseProfile("Bronze");
        enterPerson("0012345679", 1360, 1, 5);
        Fragment next = confirm();
        assertTrue(next instanceof IssueCertFragment);
        assertEquals(SharedPrefrencesFunctions.restoreTrackingCode(context), next.requireArguments().getSerializable("TRACKING_CODE"));
        assertEquals("0", next.requireArguments().getSerializable("PAYMENT_CODE"));
    }

    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Steps 3-4: priced profiles go to payment while unpaid (gateway or card by the server's payment type); the
     * card screen's payment id is refused unpaid and goes on paid; a paid registration goes straight to issue. */
    @Test
    public void paymentRoutingAndBilling() throws Exception {
        java.io.File paid = new java.io.File("target/standin/paid");
        paid.delete();
        try {
            chooseProfile("Silver");
            enterPerson("0012345679", 1360, 1, 5);
            Fragment gateway = confirm();
            assertTrue(gateway instanceof PaymentFragment);
            assertEquals("https://activation.service.example/startpayment", gateway.requireArguments().getSerializable("IPG_URL"));

            chooseProfile("Gold");
            enterPerson("0012345679", 1360, 1, 5);
            assertTrue(confirm() instanceof PaymentInfoFragment);
            String paymentId = "7" + SharedPrefrencesFunctions.restoreTrackingCode(context);
            ((EditText) wizard.findViewById(R.id.et_payment_id)).setText(paymentId);
            wizard.findViewById(R.id.btnValidatePaymentId).performClick();
            await(() -> wizard.getString(R.string.invalid_payment_id).equals(toast()));
            assertTrue(step() instanceof PaymentInfoFragment);
            assertTrue(paid.createNewFile());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            wizard.findViewById(R.id.btnValidatePaymentId).performClick();
            await(() -> step() instanceof IssueCertFragment);
            assertEquals(paymentId, step().requireArguments().getSerializable("PAYMENT_CODE"));

            chooseProfile("Silver");
            enterPerson("0012345679", 1360, 1, 5);
            Fragment issue = confirm();
            assertTrue(issue instanceof IssueCertFragment);
            assertEquals("7" + SharedPrefrencesFunctions.restoreTrackingCode(context), issue.requireArguments().getSerializable("PAYMENT_CODE"));
        } finally {
            paid.delete();
        }
    }

    /** The text of the latest dialog of the app's own kinds, once one shows. */
    static String dialogText() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_description) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_description)).getText().toString();
    }

    /** Step 5, approval: IsApproved from the agency's record: an approved person goes on to issue, another stays. */
    @Test
    public void approval() throws Exception {
        chooseProfile("InPerson");
        enterPerson("0123456789", 1365, 7, 21);
        assertTrue(confirm() instanceof ApprovalFragment);
        assertEquals("فرایند استعلام احراز هویت حضوری با موفقیت انجام شد.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.continoue_btn).performClick();
        assertTrue(step() instanceof IssueCertFragment);

        chooseProfile("InPerson");
        enterPerson("0012345679", 1360, 1, 5);
        assertTrue(confirm() instanceof ApprovalFragment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        wizard.findViewById(R.id.btn_approvalNext).performClick();
        assertEquals("فرایند احراز هویت حضوری انجام نشده است.", dialogText());
        assertTrue(step() instanceof ApprovalFragment);

        // the answer comes after the screen has gone
        wizard.findViewById(R.id.btn_approvalNext).performClick();
        wizard.getSupportFragmentManager().beginTransaction()
                .remove(wizard.getSupportFragmentManager().findFragmentById(R.id.issueCertPlaceholder)).commitNow();
        for (int wait = 0; wait < 100; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Step 5, face: CreateKYCJWT, the re-signed JWT and signdata start the eKYC flow with token, signature and
     * server; the eKYC return (an intent whose action is the application id) opens the face step, which asks IsApproved:
     * before the flow is done it stays, after it goes on to issue with this issuance's data. */
    @Test
    public void faceAuthenticationStartsTheEkycFlow() throws Exception {
        chooseProfile("FaceAuth");
        enterPerson("0012345679", 1360, 1, 5);
        assertTrue(confirm() instanceof FaceAuthFragment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        wizard.findViewById(R.id.btn_FaceAuthNext).performClick();
        await(() -> shadowOf(wizard).peekNextStartedActivity() != null);
        android.content.Intent ekyc = shadowOf(wizard).getNextStartedActivity();
        assertEquals(net.obrevan.ekyc.firstStarterActivity.class.getName(), ekyc.getComponent().getClassName());
        assertEquals("https://ekyc.example", ekyc.getStringExtra("serverAddress"));
        assertEquals(3, java.net.URLDecoder.decode(ekyc.getStringExtra("tokenValue"), "UTF-8").split("\\.").length);
        assertTrue(ekyc.getStringExtra("tokenSignature").length() > 0);

        wizard = Robolectric.buildActivity(IssueCertificateWizardActivity.class, new android.content.Intent(context.getPackageName())).setup().get();
        assertTrue(step() instanceof FaceAuthFragment);
        await(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(step() instanceof FaceAuthFragment);

        android.content.Intent callback = net.obrevan.ekyc.EkycFlowTest.passAllSteps(ekyc);
        assertEquals(context.getPackageName(), callback.getAction());
        wizard = Robolectric.buildActivity(IssueCertificateWizardActivity.class, callback).setup().get();
        await(() -> step() instanceof IssueCertFragment);
        android.os.Bundle issue = step().requireArguments();
        assertEquals("FaceAuth", ((prirobex.CertificateProfile) issue.getSerializable("CERTIFICATE_PROFILE")).getProfileName());
        assertEquals(SharedPrefrencesFunctions.restoreTrackingCode(context), issue.getSerializable("TRACKING_CODE"));
        assertEquals("0012345679", ((TextView) wizard.findViewById(R.id.lblIssueCertNid)).getText().toString());
    }

    /** Step 6: PIN dialog, then the CSR: the hidden string stops generateCsr and the step ends in the code's error. */
    @Test
    public void issueStopsAtTheHiddenCsrString() throws Exception {
        chooseProfile("Bronze");
        enterPerson("0012345679", 1360, 1, 5);
        assertTrue(confirm() instanceof IssueCertFragment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        wizard.findViewById(R.id.btn_issueCert).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_pinToVerify)).setText("1111");
        pin.findViewById(R.id.btn_ok).performClick();
        assertTrue(toast(), toast().startsWith("رمز کاربری وارد شده صحیح نمی باشد"));
        ((EditText) pin.findViewById(R.id.et_pinToVerify)).setText("1234");
        pin.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("خطا در فرایند تولید کلید!", toast());
        assertTrue(step() instanceof IssueCertFragment);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog && !progress.isShowing());
    }

    /** The issue request as IssueCertFragment sends it once it has a CSR (the hidden string keeps the app's own
     * generateCsr from making one, so the test hands in a CSR for a key of its own). */
    static void requestIssue(Fragment issue) throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair key = generator.generateKeyPair();
        byte[] csr = new org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder(new javax.security.auth.x500.X500Principal("CN=Ali Rezaei"), key.getPublic())
                .build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded();
        Method send = IssueCertFragment.class.getDeclaredMethod("issueCertificateByTrackingCode", prirobex.CsrContainer.class,
                prirobex.CertificateProfile.class, UserData.class, String.class);
        send.setAccessible(true);
        send.invoke(issue, new prirobex.CsrContainer(java.util.Base64.getEncoder().encodeToString(csr), new byte[]{1}),
                issue.requireArguments().getSerializable("CERTIFICATE_PROFILE"), issue.requireArguments().getSerializable("USER_DATA"), "0");
    }

    /** Steps 6-7: an issued certificate goes to activation, whose prompt builds; a second issue for the same person
     * and profile is answered 1001 (duplicate), and accepting the offer leads to the revocation of the certificate held. */
    @Test
    public void issuedGoesToActivationAndDuplicateToRevocation() throws Exception {
        chooseProfile("Bronze");
        enterPerson("0012345679", 1360, 1, 5);
        requestIssue(confirm());
        await(() -> step() instanceof CertificateActivationFragment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        wizard.findViewById(R.id.btn_ActivateCert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toast(), !"فعالسازی با خطا مواجه شد!".equals(toast()));

        chooseProfile("Bronze");
        enterPerson("0012345679", 1360, 1, 5);
        requestIssue(confirm());
        assertEquals(wizard.getString(R.string.duplicate_cert_error), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.continoue_btn).performClick();
        await(() -> step() instanceof DuplicateCertRevokationFragment);
        assertTrue(step().requireArguments().getString("DUPPLICATE_CERT").length() > 0);
        wizard.getSupportFragmentManager().beginTransaction().replace(R.id.issueCertPlaceholder, new Fragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }
}
