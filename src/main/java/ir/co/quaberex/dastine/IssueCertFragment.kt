/*
 * Runs the final step of a certificate-issuing wizard. It shows the chosen profile and applicant,
 * checks the user PIN on the token, prepares a signing request and key pair through
 * KeyoneCsrManager, and sends them with a tracking code to CertificateApi. Profile, user data,
 * tracking code and payment code come from the fragment arguments or, when there are none, from
 * SharedPrefrencesFunctions. A tap runs onClickedIssueCert, verifyPin, issueCertificate and both
 * issueCertificateByTrackingCode overloads; on success importIssuedCertOnToken stores the returned
 * certificate as inactive and opens CertificateActivationFragment. The pDialog and retryCounter
 * fields are shared by the network callbacks, so progress and retry state last for the fragment
 * instance.
 */
package ir.co.quaberex.dastine

import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyInfo
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.muddz.styleabletoast.StyleableToast

import ir.co.quaberex.dastine.model.webservice.CertificateApi
import ir.co.quaberex.dastine.model.webservice.IssueCertRequest
import ir.co.quaberex.dastine.model.webservice.RetrofitHelper
import ir.co.quaberex.dastine.model.webservice.results.CertificateResult
import ir.co.quaberex.dastine.model.webservice.results.GetAllMobileCertResult
import ir.co.quaberex.dastine.model.webservice.results.IssueCertificateByTrackingCodeResult
import ir.co.quaberex.dastine.util.PrefrencesHelper
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions
import ir.co.quaberex.dastine.util.Util
import ir.co.quaberex.dastine.views.CustomAlertDialog
import ir.co.quaberex.dastine.views.CustomAlertDialogWithOneButton
import ir.co.quaberex.dastine.views.CustomErrorCodeDialog
import ir.co.quaberex.dastine.views.CustomErrorDialog
import ir.co.quaberex.dastine.views.CustomErrorDialogWithTwoButton
import ir.co.quaberex.dastine.views.CustomSuccessDialog

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.Serializable
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.InvalidKeySpecException
import java.util.HashMap
import java.util.zip.DataFormatException

import javax.crypto.NoSuchPaddingException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import prirobex.AccessDeniedException
import prirobex.ErrorCode
import prirobex.ApduUtil
import prirobex.CertificateProfile
import prirobex.CsrContainer
import prirobex.InactiveCertificates
import prirobex.KeyOneType
import prirobex.KeyoneCsrManager
import prirobex.UserData
import prirobex.X509Certificate2

/**
 * Fragment placed in the container with id issueCertPlaceholder. Each fragment navigation below
 * replaces this fragment in that same container; the activity navigations start
 * CertificateActivity or the wizard activity instead.
 */
class IssueCertFragment : Fragment() {
    private lateinit var btnNext: Button
    private lateinit var btnPre: Button

    private lateinit var lblName: TextView
    private lateinit var lblNid: TextView
    private lateinit var lblCaName: TextView
    private lateinit var lblProfileName: TextView

    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Server-issued certificate wrapped with its token key id. It is set by
     * importIssuedCertOnToken, checkCertificateIssued or getCertificate, and read with !! by
     * activateCertificateAlert and activateCert, so both need one of those to have run first.
     */
    var issuedCert: X509Certificate2? = null
    /**
     * Inactive certificates restored from preferences. A newly issued certificate is appended here
     * before activation and removed by activateCert once installed; makePersist saves the list
     * after each change.
     */
    var inactiveCerts: InactiveCertificates? = null
    /**
     * Sent in every issuance request and in confirmRecievedCert. The !! at those calls means it
     * must have come from the arguments or from preferences before a PIN is confirmed.
     */
    var trackingCode: String? = null
    /**
     * Progress dialog of the current request. showDialogue replaces the reference on each call,
     * and every callback cancels it only if it is still showing, so a second cancel does nothing.
     */
    var pDialog: ProgressDialog? = null
    /**
     * Stays null when KeyoneCsrManager construction fails in onCreateView. issueCertificate then
     * throws a NullPointerException inside its try, which ends as the key-generation error toast.
     */
    private var mkeyOne: KeyoneCsrManager? = null
    /**
     * Assigned in onCreateView; reading it before the view exists throws
     * UninitializedPropertyAccessException. Its keyLength, 1024 or 2048, picks which saved CSR
     * slot is reused, saved and later deleted.
     */
    lateinit var certificateProfile: CertificateProfile
    var userData: UserData? = null
    /**
     * Payment code that is joined with the profile price into the paymentId request field. It is
     * forced to "0" for free profiles and set to "0" when it is still null at issuance.
     */
    var paymentID: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_issue_cert, container, false)
        // Configures the process-wide ViewPump with a Calligraphy interceptor and a default font
        // path. The layout above is inflated before this runs, and the configuration is repeated
        // on every onCreateView call.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/desired_font.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                ).build()
        )
        lblCaName = v.findViewById<TextView>(R.id.lblIssueCerCaName)
        lblName = v.findViewById<TextView>(R.id.lblIssueCertName)
        lblProfileName = v.findViewById<TextView>(R.id.lblIssueCertProfile)
        lblNid = v.findViewById<TextView>(R.id.lblIssueCertNid)

        btnNext = v.findViewById<Button>(R.id.btn_issueCert)
        // The next button starts the connectivity check, PIN check and issuance chain; the
        // previous button asks before leaving to CertificateActivity.
        btnNext!!.setOnClickListener { view -> onClickedIssueCert(view) }
        btnPre = v.findViewById<Button>(R.id.btn_issueCertPrevious)
        btnPre!!.setOnClickListener { view -> onClickedCancel(view) }

        // Crypto or IO failures while building the token manager are only logged. The screen still
        // loads, and the failure shows up later when a key is generated.
        try {
            mkeyOne = KeyoneCsrManager(activity)
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // With a bundle, the four values come from its keys. Without one, the same values are
        // restored from preferences, so a fragment recreated without arguments can still continue
        // the flow.
        if (arguments != null) {
            // The cast here is non-null, so a bundle without CERTIFICATE_PROFILE throws; USER_DATA
            // and PAYMENT_CODE are cast as nullable.
            certificateProfile = requireArguments().getSerializable("CERTIFICATE_PROFILE") as CertificateProfile
            userData = requireArguments().getSerializable("USER_DATA") as UserData?
            paymentID = requireArguments().getSerializable("PAYMENT_CODE") as String?
            if (certificateProfile!!.price == "0") paymentID = "0"
            trackingCode = requireArguments().getSerializable(ConfirmationFragment.TRACKING_CODE) as String?
        } else {
            certificateProfile = restoreCertProfile()
            trackingCode = restoreTrackingCode()
            paymentID = SharedPrefrencesFunctions.restorePaymentCode(requireContext())
            // Failures while restoring user data are only logged and leave userData null; the
            // userData!! label code below then throws.
            try {
                userData = restoreUserData()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

        }
        // Labels are filled from the profile and user data; userData!! requires user data from one
        // of the two paths above.
        lblCaName.setText(certificateProfile!!.caName)
        lblProfileName.setText(certificateProfile!!.profileName)
        lblName.setText(userData!!.faFirstName + " " + userData!!.faLastName)
        lblNid.setText(userData!!.nationalCode)

        // The hint icon is looked up in the host activity's view, not in this fragment's layout.
        // It starts as volume_off when auto-play is disabled.
        val ivPlayHint = requireActivity().findViewById<AppCompatImageView>(R.id.ivPlayHint)
        if (!PrefrencesHelper.getAutoPlay(requireContext()))
            ivPlayHint.setImageResource(R.drawable.volume_off)
        ivPlayHint.setOnClickListener {
            playOrStopHint(
                it
            )
        }
        // After 2000 ms the hint is started by simulating a tap, but only while the next button is
        // still attached to a window, so nothing plays once this view has been removed.
        Handler(Looper.getMainLooper()).postDelayed({
            if (btnNext.isAttachedToWindow) {
                val auto = PrefrencesHelper.getAutoPlay(requireContext())
                if (auto)
                    ivPlayHint.performClick()
            }
        }, 2000)
        return v
    }

    /**
     * Toggles the audio hint depending on whether the shared player is playing. The choice is
     * written to the auto-play preference, so stopping the hint also turns off auto-play on later
     * visits, and starting it turns auto-play back on.
     */
    fun playOrStopHint(view: View) {
        val ivPlayHint = view as AppCompatImageView
        if (AudioPlayer.getMediaPlayerInstance().isPlaying) {
            AudioPlayer.stopLocally()
            ivPlayHint.setImageResource(R.drawable.volume_off)
            PrefrencesHelper.setAutoPlay(requireContext(), false)
        } else {
            // Playback starts only inside the callback given to setSourceAndPreparePlayer, not
            // right after this call.
            AudioPlayer.setSourceAndPreparePlayer(
                requireContext(), "m47.mpeg"
            ) { mp: MediaPlayer? -> AudioPlayer.getMediaPlayerInstance().start() }
            ivPlayHint.setImageResource(R.drawable.volume_high)
            PrefrencesHelper.setAutoPlay(requireContext(), true)
        }
    }

    /**
     * The shared player is released on pause and again on destroy, so the hint does not keep
     * playing after the user leaves this screen.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.releasePlayer()
    }

    /**
     * Asks for confirmation. "Yes" opens CertificateActivity and finishes the host activity, "no"
     * only closes the dialog.
     */
    private fun onClickedCancel(v: View) {
        Util.preventTwoClick(v)
        val dialog = CustomAlertDialog(
            requireContext(),
            "توجه", getString(R.string.to_managecertificates_activity), "خیر",
            "بله"
        )
        dialog.btnConfirm.setOnClickListener { view: View ->
            Util.preventTwoClick(view)
            startActivity(
                Intent(
                    requireContext(), CertificateActivity::class.java
                )
            )
            requireActivity().finish()
        }
        dialog.btnCancel.setOnClickListener { view: View ->
            Util.preventTwoClick(view)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The PIN dialog opens only when Util.isConnected reports a connection; otherwise an
     * information toast is shown and nothing else happens.
     */
    private fun onClickedIssueCert(v: View) {
        preventTwoClick(v)
        if (Util.isConnected(
                requireContext()
            )
        ) verifyPin() else {
            StyleableToast.makeText(
                requireContext(),
                "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!",
                1,
                R.style.myToast_Is_Information
            )
                .show()
            return
        }
    }

    /**
     * Opens the PIN dialog. The ok button does the check, and the keyboard's done action triggers
     * the same handler through callOnClick. The dialog stays open on a wrong PIN so the user can
     * try again.
     */
    fun verifyPin() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.activity_verify_pin)

        // btn and et_pin are looked up with the same id, so both refer to the one PIN field in the
        // dialog.
        val btn = dialog.findViewById<EditText>(R.id.et_pinToVerify)
        val cancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val ok = dialog.findViewById<Button>(R.id.btn_ok)
        val et_pin = dialog.findViewById<TextInputEditText>(R.id.et_pinToVerify)
        cancel.setOnClickListener { view: View? -> dialog.dismiss() }
        et_pin.setOnEditorActionListener { textView: TextView?, actionId: Int, keyEvent: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ok.callOnClick()
                return@setOnEditorActionListener true
            }
            false
        }
        ok.setOnClickListener {
            // The text is passed through Util.changeNumberToEnglish and written back to the field,
            // so the emptiness check and the value sent to the token both use the converted text.
            et_pin.setText(Util.changeNumberToEnglish(et_pin.text.toString()))
            // An empty PIN shows an error toast and returns without closing the dialog.
            if (et_pin.text.toString().length == 0 || et_pin.text.toString() === "") {
                StyleableToast.makeText(
                    requireContext(),
                    "رمزکاربری وارد نشده است",
                    1,
                    R.style.myToast_Is_Error
                )
                    .show()
                return@setOnClickListener
            }

            //MKEYONE
            var keyOneManager: KeyoneCsrManager? = null
            try {
                keyOneManager = KeyoneCsrManager(activity)
                // When isAppletReady is false, the dialog closes with an error toast and no PIN is
                // sent.
                if (!keyOneManager.isAppletReady) {
                    StyleableToast.makeText(
                        requireActivity(),
                        "توکن بازنشانی اولیه نشده است!",
                        1,
                        R.style.myToast_Is_Error
                    )
                        .show()
                    dialog.dismiss()
                    return@setOnClickListener
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: NoSuchPaddingException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Starts at -1 so any failure before or during verifyUserPin falls through to the
            // generic error. In Kotlin -1 % 10 is -1 and -1 / 10 is 0, so neither decoded branch
            // below matches.
            var result: Int = -1
            try {
                var pass = et_pin.text.toString()
                if (et_pin.text.toString().length == 0) pass = et_pin.text.toString()
                result = keyOneManager!!.verifyUserPin(btn.text.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // On success the dialog closes before issuance starts. Exceptions from
            // issueCertificate, including its "Key generation failed", are only logged here.
            if (result == ErrorCode.SUCCESSFUL.code) {
                StyleableToast.makeText(
                    requireContext(),
                    "احراز صحت رمز کاربری با موفقیت انجام شد",
                    1,
                    R.style.myToast_Is_Successfull
                )
                    .show()
                dialog.dismiss()
                try {
                    issueCertificate()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (result == ErrorCode.E_PIN_BLOCKED.code) {
                    StyleableToast.makeText(
                        requireContext(),
                        " رمز کاربری مسدود گردید",
                        1,
                        R.style.myToast_Is_Error
                    )
                        .show()
                    return@setOnClickListener
                }
                // The last decimal digit of a failure code is taken as the number of attempts
                // left. For 93, num is 3 and 93 / 10 is 9, so the wrong-PIN toast shows 3. For 90,
                // num is 0, so the blocked toast wins before the / 10 check. For 41, num is 1 but
                // 41 / 10 is 4, so the generic error toast is shown.
                val num = result % 10
                if (num == 0) {
                    StyleableToast.makeText(
                        requireContext(),
                        "رمز کاربری مسدود گردید",
                        1,
                        R.style.myToast_Is_Error
                    )
                        .show()
                    return@setOnClickListener
                }
                if (result / 10 == 9) {
                    StyleableToast.makeText(
                        requireContext(),
                        "رمز کاربری وارد شده صحیح نمی باشد. تعداد دفعات مجاز برای وارد کردن رمزکاربری : " + num,
                        1,
                        R.style.myToast_Is_Error
                    )
                        .show()
                    return@setOnClickListener
                }
                StyleableToast.makeText(
                    requireContext(),
                    "عملیات با خطا مواجه شد",
                    1,
                    R.style.myToast_Is_Error
                )
                    .show()
            }
        }
        dialog.show()
    }

    //ISSUE CERT
    @Throws(Exception::class)
    fun issueCertificate() {
        // Stays null when the key length is unsupported or generation fails early; that null leads
        // to the progress cancel and the exception at the end of this method.
        var certificate: CsrContainer? = null
        try {
            val message = resources.getString(R.string.loading_message)
            // The progress dialog shown here stays up until a network callback cancels it or the
            // failure branch at the end does.
            showDialogue(message)
            if (certificateProfile!!.keyLength == 1024) {
                //MANAGE CSR+KEY GENERATION

                certificate = restoreCsrContainer()
                if (certificate != null && certificate.csr != "") {
                    val keyPair = mkeyOne!!.findKeyPairById(certificate.keyId)
                    val kf = KeyFactory.getInstance(
                        keyPair.private.algorithm,
                        "AndroidKeyStore"
                    )
                    var keyInformation: KeyInfo? = null
                    try {
                        keyInformation = kf.getKeySpec(keyPair.private, KeyInfo::class.java)
                    } catch (e: InvalidKeySpecException) {
                        e.printStackTrace()
                    }
                    // A size mismatch forces a new key and CSR. Otherwise the CSR is rebuilt
                    // around the existing key with the current profile and user data; this also
                    // happens when KeyInfo could not be read. Example: a 2048-bit key found in the
                    // 1024 slot gives keySize 2048, which differs from 1024, so generateCsr runs.
                    if (keyInformation != null && keyInformation.keySize != 1024) {
                        certificate = mkeyOne!!.generateCsr(certificateProfile, userData)
                    } else {
                        certificate = mkeyOne!!
                            .buildCsrContainer(
                                keyPair, certificate.keyId,
                                certificateProfile, userData
                            )
                    }
                    // The chosen container overwrites the 1024 slot, so the next attempt finds
                    // this key.
                    SharedPrefrencesFunctions.saveCsr(certificate, requireContext())
                } else {
                    certificate = mkeyOne!!.generateCsr(certificateProfile, userData)
                    saveCsr(certificate)
                }
            } else if (certificateProfile!!.keyLength == 2048) {
                certificate = restoreCsr2048()
                if (certificate != null && certificate.csr != "") {
                    val keyPair = mkeyOne!!.findKeyPairById(certificate.keyId)
                    val kf = KeyFactory.getInstance(
                        keyPair.private.algorithm,
                        "AndroidKeyStore"
                    )
                    var keyInformation: KeyInfo? = null
                    try {
                        keyInformation = kf.getKeySpec(keyPair.private, KeyInfo::class.java)
                    } catch (e: InvalidKeySpecException) {
                        e.printStackTrace()
                    }
                    if (keyInformation != null && keyInformation.keySize != 2048) {
                        certificate = mkeyOne!!.generateCsr(certificateProfile, userData)
                    } else {
                        certificate = mkeyOne!!
                            .buildCsrContainer(
                                keyPair, certificate.keyId,
                                certificateProfile, userData
                            )
                    }
                    SharedPrefrencesFunctions.saveCsr2048(certificate, requireContext())
                } else {
                    certificate = mkeyOne!!.generateCsr(certificateProfile, userData)
                    SharedPrefrencesFunctions.saveCsr2048(certificate, requireContext())
                }
            } else {
                // Any other key length only shows an unsupported-length toast, which leaves
                // certificate null.
                StyleableToast.makeText(
                    requireContext(),
                    "طول کلید مورد نظر پشتیبانی نمی شود!",
                    1,
                    R.style.myToast_Is_Error
                )
                    .show()
            }
        } catch (e: Exception) {
            // Any exception during restore or generation shows the key-generation error toast;
            // certificate keeps whatever value it last held.
            StyleableToast.makeText(
                requireContext(),
                "خطا در فرایند تولید کلید!",
                1,
                R.style.myToast_Is_Error
            )
                .show()
        }
        // A null payment code becomes "0" so the paymentID!! below cannot fail.
        if (paymentID == null) paymentID = "0"

        // With a container, a success toast is shown and the request is sent. The progress dialog
        // from the start of this method is left for the network callbacks to cancel.
        if (certificate != null) {
            StyleableToast.makeText(
                requireContext(), "کلید با موفقیت تولید شد.", 1,
                R.style.myToast_Is_Successfull
            ).show()
            issueCertificateByTrackingCode(
                certificate!!,
                certificateProfile!!, userData!!, paymentID!!
            )
        } else {
            // Without a container, the progress dialog is cancelled and the exception reaches
            // verifyPin, which logs it.
            if (pDialog != null && pDialog!!.isShowing) {
                pDialog!!.cancel()
            }
            throw Exception("Key generation failed")
        }
    }

    /**
     * Counts retries for issueCertificateByTrackingCode and getCertificate together. Nothing in
     * this class resets it, so the limit of three retries is a budget for the whole fragment
     * instance.
     */
    var retryCounter = 0
    /**
     * Turns the container, profile and payment code into the flat request fields and passes them
     * to the overload that calls the server.
     */
    private fun issueCertificateByTrackingCode(
        certificate: CsrContainer,
        selectedProfile: CertificateProfile, userData: UserData, paymentID: String
    ) {
        //Certificate Request
        val info = SharedPrefrencesFunctions.restoreLicense(requireContext())
        // Customer code for the configured brand
        val customerCode: String
        // Both sides of the first comparison are the same literal, so customerCode always takes
        // the first value.
        customerCode = if ("AlphaBrand" == "AlphaBrand") {
            "CUSTOMER_CODE_1"
        } else {
            if ("AlphaBrand" == "BetaBrand") {
                "CUSTOMER_CODE_2"
            } else if ("AlphaBrand" == "GammaBrand") {
                "CUSTOMER_CODE_3"
            } else {
                "CUSTOMER_CODE_4"
            }
        }
        // The stored used-license value becomes the part of the customercode field after the dash,
        // for example 5 gives "<customer code>-5".
        val usedLicense = SharedPrefrencesFunctions.restoreLicenseUsed(requireContext())
        // The CSR is Base64-decoded and signed with Util().signWithAppKey; the resulting string is
        // sent as the signature field.
        val signature = Util().signWithAppKey(ApduUtil.fromBase64(certificate.csr))

        val map = HashMap<String, String>()
        map["caName"] = selectedProfile.caName
        map["profileName"] = selectedProfile.profileName
        map["trackingCode"] = trackingCode!!
        map["csr"] = certificate.csr

        // The payment code and the price are joined with a dash: payment code "77" and price
        // "150000" give "77-150000", and a free profile gives "0-0".
        map["paymentId"] = paymentID + "-" + selectedProfile.price
        map["signature"] = signature
        //customerCode,usedLicense (payment code)
        map["customercode"] = "$customerCode-$usedLicense"
        // trackingCode!! throws here when no tracking code was set.
        issueCertificateByTrackingCode(
            selectedProfile.caName,
            selectedProfile.profileName,
            trackingCode!!,
            certificate,
            paymentID + "-" + selectedProfile.price, signature,
            "$customerCode-$usedLicense"
        )
    }

    /**
     * Builds an IssueCertRequest and sends it asynchronously. Retries call this method again with
     * the same arguments, so a retry resends the same CSR and signature.
     */
    private fun issueCertificateByTrackingCode(
        caName: String?,
        profileName: String?,
        trackingCode: String,
        csr: CsrContainer,
        paymentId: String?,
        signature: String?,
        customercode: String?
    ) {
        try {
            val api = RetrofitHelper.getInstance().create(
                CertificateApi::class.java
            )
            val call = api.issueCertificateByTrackingCode(
                IssueCertRequest(
                    caName,
                    profileName,
                    paymentId,
                    signature,
                    customercode,
                    trackingCode,
                    csr.csr
                )
            )
            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can show dialogs and toasts directly.
            call.enqueue(object : Callback<IssueCertificateByTrackingCodeResult> {
                override fun onResponse(
                    call: Call<IssueCertificateByTrackingCodeResult>,
                    response: Response<IssueCertificateByTrackingCodeResult>
                ) {
                    try {
                        // Progress is cancelled before any branch so that no path leaves it
                        // showing.
                        if (pDialog != null && pDialog!!.isShowing) {
                            pDialog!!.cancel()
                        }
                        if (response.isSuccessful) {
                            // A successful body goes straight to import on the token, with the
                            // PEM-free Base64 certificate from the response body.
                            if (response.body() != null && response.body()!!.isSuccess) {
                                //****IMPORT ISSUED CERTIFICATE
                                importIssuedCertOnToken(csr, response.body()!!
                                    .certificate)
                                return
                            } else if (response.body() != null && response.body()!!.errorCode != null && response.body()!!.errorCode!!
                                    .toInt() == 1001
                            ) {
                                //****FAILED MESSAGE
                                val errorDialog = CustomErrorDialogWithTwoButton(
                                    requireContext(), "خطا در صدور گواهی", resources.getString(
                                        R.string.duplicate_cert_error
                                    ), "بله", "خیر"
                                )
                                // Reached for server error code 1001. errorCode is parsed with
                                // toInt, so a non-numeric code throws and ends in showErrorDialog
                                // through the catch below. The cancel button only closes the
                                // dialog.
                                errorDialog.btnCancel.setOnClickListener { view: View ->
                                    Companion.preventTwoClick(
                                        view
                                    )
                                    errorDialog.dismiss()
                                }
                                errorDialog.show()
                                val btnConfirm = errorDialog.btnConfirm
                                // When offline, confirm only shows the connection toast. Otherwise
                                // it starts the certificate lookup on the main dispatcher. The
                                // dialog closes in both cases.
                                btnConfirm.setOnClickListener { view: View ->
                                    Companion.preventTwoClick(
                                        view
                                    )
                                    if (!Util.isConnected(
                                            requireContext()
                                        )
                                    ) {
                                        StyleableToast.makeText(
                                            requireContext(),
                                            "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!",
                                            1,
                                            R.style.myToast_Is_Information
                                        )
                                            .show()
                                    }
                                    else if (certificateProfile != null) {
                                        // runGetCertificate looks up the person's certificates of
                                        // this CA (the tracking code is sent empty) and opens the
                                        // revocation of the first one.
                                        GlobalScope.launch(Dispatchers.Main) { runGetCertificate(RetrofitHelper.getInstance().create(CertificateApi::class.java),
                                            hashMapOf("caName" to certificateProfile!!.caName, "NationalCode" to userData!!.nationalCode, "trackingCode" to "")) }
                                    }
                                    errorDialog.dismiss()
                                }
                                errorDialog.show()
                                // The server's description is also shown as an error toast next to
                                // the dialog.
                                StyleableToast.makeText(
                                    requireContext(), response.body()!!.description, 1,
                                    R.style.myToast_Is_Error
                                )
                                    .show()
                                return
                            } else {
                                // Any other server error shows its errorCode and errorMessage. A
                                // null body makes the !! throw, which the catch turns into the
                                // generic error dialog.
                                val errorDialog = CustomErrorCodeDialog(
                                    requireContext(),
                                    "خطا در فرایند",
                                    response.body()!!.errorCode
                                        .toString() + " کد خطا: ",
                                    response.body()!!.errorMessage,
                                    "متوجه شدم"
                                )
                                errorDialog.btnConfirm.setOnClickListener { view: View ->
                                    Companion.preventTwoClick(view)
                                    errorDialog.dismiss()
                                }
                                errorDialog.show()
                                return
                            }
                        } else {
                            // For a non-2xx HTTP response, up to three retries are made, each with
                            // a new progress dialog. With the counter at 0, requests 2, 3 and 4
                            // are retries; at 3 the generic error dialog is shown instead.
                            if (retryCounter < 3) {
                                retryCounter++
                                val message = resources.getString(R.string.loading_message)
                                showDialogue(message)

                                //****REQUEST AGAIN
                                issueCertificateByTrackingCode(
                                    caName,
                                    profileName,
                                    trackingCode,
                                    csr,
                                    paymentId,
                                    signature,
                                    customercode
                                )
                            } else {
                                showErrorDialog()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while handling the response, such as a null body or a
                        // detached fragment, ends in the generic error dialog.
                        showErrorDialog()
                    }
                }

                override fun onFailure(
                    call: Call<IssueCertificateByTrackingCodeResult>,
                    t: Throwable
                ) {
                    // Network failures retry under the same shared limit, but no new progress
                    // dialog is shown for these retries.
                    if (pDialog != null && pDialog!!.isShowing) {
                        pDialog!!.cancel()
                    }
                    if (retryCounter < 3) {
                        retryCounter++

                        //****REQUEST AGAIN
                        issueCertificateByTrackingCode(
                            caName,
                            profileName,
                            trackingCode,
                            csr,
                            paymentId,
                            signature,
                            customercode
                        )
                    } else {
                        //****ERROR MESSAGE
                        showErrorDialog()
                    }
                }
            })
        } catch (e: Exception) {
            // Failures while building or enqueueing the call show the retry-advice error dialog,
            // and no retry is made.
            val errorDialog = CustomErrorDialog(
                requireContext(), "پایان فرایند",
                " فرایند صدور با خطا مواجه شد.  لطفا مجددا تلاش کنید.", "متوجه شدم"
            )
            errorDialog.btnConfirm.setOnClickListener { view: View ->
                preventTwoClick(
                    view
                )
                errorDialog.dismiss()
            }
            errorDialog.show()
        }
    }

    /**
     * Asks the server for the certificates of this CA, national code and tracking code. The first
     * list entry is treated as the issued certificate and stored the same way as in
     * importIssuedCertOnToken.
     */
    private fun checkCertificateIssued(
        trackingCode: String,
        certificateContainer: CsrContainer
    ) {
        //Certificate Request
        val api = RetrofitHelper.getInstance().create(
            CertificateApi::class.java
        )
        showDialogue("در حال بررسی نتیجه ...")
        // certificateProfile and userData!! must be set before this runs.
        val call = api.getAllMobileCert(certificateProfile!!.caName, userData!!.nationalCode, trackingCode)

        //Callback
        call.enqueue(object : Callback<GetAllMobileCertResult?> {
            override fun onResponse(
                call: Call<GetAllMobileCertResult?>,
                response: Response<GetAllMobileCertResult?>
            ) {
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.cancel()
                }
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()!!.isSuccess) {
                        // Only the first entry of certList is used.
                        val certEncoded2 = response.body()!!.certList[0]
                        if (certEncoded2 != null) {
                            try {
                                //****MAKE CERTIFICATE PERSIST
                                restoreInactiveCerts()
                                removeSelectedProfileInfo()
                                // An empty entry shows an error toast, but this path goes on to
                                // the storing steps below.
                                if (certEncoded2 == "") {
                                    StyleableToast.makeText(
                                        requireContext(), "فرایند صدور با خطا مواجه شد", 1,
                                        R.style.myToast_Is_Error
                                    )
                                        .show()
                                }
                                inactiveCerts = restoreInactiveCerts()
                                // The certificate is bound to the token key by hex-encoding the
                                // container's keyId, so activation can find the matching key.
                                issuedCert = X509Certificate2(
                                    KeyOneType.MKEYONE,
                                    ApduUtil.toHex(certificateContainer.keyId),
                                    getCertificateFromStream(ApduUtil.fromBase64(certEncoded2)), false
                                )
                                inactiveCerts!!.certs.add(issuedCert)
                                removeIssuedCsr()
                                makePersist(inactiveCerts)

                                //****ACTIVATE CERTIFICATE
                                val issuedCert2 =
                                    ApduUtil.toBase64(serializeX509Certificate2(issuedCert!!))
                                // The wrapper is Java-serialized, Base64-encoded and handed to the
                                // activation fragment.
                                goToCertActivationFragment(issuedCert2)
                            } catch (e: Exception) {
                                val errorDialog = CustomErrorDialog(
                                    requireContext(),
                                    "پایان فرایند",
                                    "فرایند صدور با خطا مواجه شد.",
                                    "متوجه شدم"
                                )
                                errorDialog.btnConfirm.setOnClickListener { view: View ->
                                    Companion.preventTwoClick(
                                        view
                                    )
                                    errorDialog.dismiss()
                                }
                                errorDialog.show()
                            }
                        } else {
                            val errorDialog = CustomErrorDialog(
                                requireContext(),
                                "پایان فرایند",
                                "فرایند صدور با خطا مواجه شد.",
                                "متوجه شدم"
                            )
                            errorDialog.btnConfirm.setOnClickListener { view: View ->
                                Companion.preventTwoClick(
                                    view
                                )
                                errorDialog.dismiss()
                            }
                            errorDialog.show()
                        }
                    } else {
                        val errorDialog = CustomErrorDialog(
                            requireContext(),
                            "پایان فرایند",
                            "فرایند صدور با خطا مواجه شد.",
                            "متوجه شدم"
                        )
                        errorDialog.btnConfirm.setOnClickListener { view: View ->
                            Companion.preventTwoClick(
                                view
                            )
                            errorDialog.dismiss()
                        }
                        errorDialog.show()
                    }
                } else {
                    // A non-2xx response shows the HTTP status code and message. If building that
                    // dialog throws, the generic error dialog is shown instead.
                    try {
                        val errorDialog = CustomErrorCodeDialog(
                            requireContext(),
                            "خطا در فرایند", response.code()
                                .toString() + " کد خطا: ",
                            response.message(),
                            "متوجه شدم"
                        )
                        errorDialog.btnConfirm.setOnClickListener { view: View ->
                            Companion.preventTwoClick(
                                view
                            )
                            errorDialog.dismiss()
                        }
                        errorDialog.show()
                    } catch (e: Exception) {
                        val errorDialog = CustomErrorDialog(
                            requireContext(),
                            "پایان فرایند",
                            "فرایند صدور با خطا مواجه شد.  لطفا مجددا تلاش کنید.",
                            "متوجه شدم"
                        )
                        errorDialog.btnConfirm.setOnClickListener { view: View ->
                            Companion.preventTwoClick(
                                view
                            )
                            errorDialog.dismiss()
                        }
                        errorDialog.show()
                    }
                }
            }

            // A network failure cancels progress and shows the error dialog; this path has no
            // retry.
            override fun onFailure(call: Call<GetAllMobileCertResult?>, t: Throwable) {
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.cancel()
                }
                val errorDialog = CustomErrorDialog(
                    requireContext(), "پایان فرایند",
                    "فرایند صدور با خطا مواجه شد.  لطفا مجددا تلاش کنید.", "متوجه شدم"
                )
                errorDialog.btnConfirm.setOnClickListener { view: View ->
                    Companion.preventTwoClick(
                        view
                    )
                    errorDialog.dismiss()
                }
                errorDialog.show()
            }
        })
    }

    /**
     * Signs the decoded certificate bytes with the app key, builds the same customercode as
     * issuance, and sends a confirmation for the tracking code; trackingCode!! throws when it is
     * unset.
     */
    private fun confirmRecievedCert(certificate: String) {
        val signature = Util().signWithAppKey(ApduUtil.fromBase64(certificate))
        // Customer code for the configured brand
        val customerCode: String
        customerCode = if ("AlphaBrand" == "AlphaBrand") {
            "CUSTOMER_CODE_1"
        } else {
            if ("AlphaBrand" == "BetaBrand") {
                "CUSTOMER_CODE_2"
            } else if ("AlphaBrand" == "GammaBrand") {
                "CUSTOMER_CODE_3"
            } else {
                "CUSTOMER_CODE_4"
            }
        }
        val usedLicense = SharedPrefrencesFunctions.restoreLicenseUsed(requireContext())
        val map = HashMap<String, String>()
        map["certificate"] = certificate
        map["trackingCode"] = trackingCode!!
        map["signature"] = signature
        map["customercode"] = "$customerCode-$usedLicense"
        confirmRecievedCertificate(certificate, trackingCode!!, signature, "$customerCode-$usedLicense")
    }

    /**
     * Runs on GlobalScope with its default dispatcher, so the call is not tied to the fragment's
     * lifecycle. Its result is not inspected, and exceptions are only logged.
     */
    private fun confirmRecievedCertificate(
        certificate: String,
        trackingCode: String,
        signature: String,
        customerCode: String
    ) {
        val api = RetrofitHelper.getInstance().create(
            CertificateApi::class.java
        )
        GlobalScope.launch {
            try {
                api.confirmReceivedCertificate(certificate, trackingCode, signature, customerCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Generic end-of-process error dialog used after retries run out or a response cannot be
     * handled; it only closes itself.
     */
    private fun showErrorDialog() {
        val errorDialog = CustomErrorDialog(
            requireContext(), "پایان فرایند",
            " فرایند صدور با خطا مواجه شد.  لطفا مجددا تلاش کنید.", "متوجه شدم"
        )
        errorDialog.btnConfirm.setOnClickListener { view: View ->
            preventTwoClick(
                view
            )
            errorDialog.dismiss()
        }
        errorDialog.show()
    }

    /*
    IF - Certificate is not empty, try to import on token
     */
    private fun importIssuedCertOnToken(certificateContainer: CsrContainer, certEncoded: String?) {
        // Stores a certificate returned by the server as inactive and moves on to activation.
        // Steps: clear the selected profile, reject an empty certificate, wrap it with the key id,
        // append it, delete the used CSR, persist, then navigate.
        try {
            //****MAKE CERTIFICATE PERSIST
            restoreInactiveCerts()
            // The selected profile info is cleared before the empty check, so even an empty result
            // leaves it removed.
            removeSelectedProfileInfo()
            // A null or empty certificate shows an error toast and returns; the saved CSR stays,
            // so a later attempt can reuse its key.
            if (certEncoded == null || certEncoded == "") {
                StyleableToast.makeText(
                    requireContext(), "فرایند صدور با خطا مواجه شد", 1,
                    R.style.myToast_Is_Error
                )
                    .show()
                return
            }
            inactiveCerts = restoreInactiveCerts()
            // getCertificateFromStream returns null when parsing fails, and that null is passed
            // into the wrapper as it is.
            issuedCert = X509Certificate2(
                KeyOneType.MKEYONE,
                ApduUtil.toHex(certificateContainer.keyId),
                getCertificateFromStream(ApduUtil.fromBase64(certEncoded)), false
            )
            inactiveCerts!!.certs.add(issuedCert)
            // The CSR slot matching the profile key length is deleted only after the certificate
            // has joined the list; then the list is persisted.
            removeIssuedCsr()
            makePersist(inactiveCerts)

            //****ACTIVATE CERTIFICATE
            val issuedCert2 = ApduUtil.toBase64(serializeX509Certificate2(issuedCert!!))
            // The Java-serialized wrapper travels as a Base64 string under ISSUED_CERTIFICATE.
            goToCertActivationFragment(issuedCert2)
        } catch (e: Exception) {
            // Any exception in these steps shows the end-of-process error dialog and stays on this
            // screen.
            val errorDialog = CustomErrorDialog(
                requireContext(), "پایان فرایند", "فرایند صدور با خطا مواجه شد.", "متوجه شدم"
            )
            errorDialog.btnConfirm.setOnClickListener { view: View ->
                Companion.preventTwoClick(
                    view
                )
                errorDialog.dismiss()
            }
            errorDialog.show()
        }
    }

    /**
     * Shows the activation notices and activates the issued certificate.
     */
    @Throws(CertificateEncodingException::class)
    fun activateCertificateAlert() {
        //getting content of cert
        val subject = ApduUtil.getSubjectCommonName(
            issuedCert!!.certificate
        )
        // The subject and issuer common names and the hex serial number are read from issuedCert,
        // which must be set.
        val issuer = ApduUtil.getIssuerCommonName(issuedCert!!.certificate)
        // The summary is HTML-style text with <br /> and <b> tags, built from subject, issuer and
        // serial.
        var body =
            ("گواهی با مشخصات زیر برای شما فعال خواهد شد:<br />عنوان گواهی: <br /><b>" + subject + "</b><br />صادر کننده: <br /><b>" + issuer + "</b><br />مشخصه یکتای گواهی: <br /><b>" + ApduUtil.toHex(
                ApduUtil.bigIntegerToBytes(issuedCert!!.certificate.serialNumber)
            ) + "</b>")


        //creating message
        var message: String?
        message = body
        val msgTextView = TextView(activity)
        msgTextView.text = message
        // A one-button notice about the activation mechanism is shown first; its button only
        // closes it.
        val dialog = CustomAlertDialogWithOneButton(
            requireContext(), "توجه!", resources.getString
                (R.string.ActivationMechanismMessage), "متوجه شدم"
        )
        dialog.btnConfirm.setOnClickListener { view: View ->
            Companion.preventTwoClick(
                view
            )
            dialog.dismiss()
        }

        dialog.show()
        // The continue dialog is shown right after the notice, without waiting for the notice to
        // be closed.
        val continueDialog = CustomAlertDialogWithOneButton(
            requireContext(), "توجه!",
            "جهت فعال سازی گواهی، لطفاً بر روی ادامه کلیک کنید.",
            "ادامه"
        )
        // Continue runs activateCert. An exception shows an error dialog whose button returns to
        // CertificateActivity.
        continueDialog.btnConfirm.setOnClickListener { view: View ->
            Companion.preventTwoClick(view)
            continueDialog.dismiss()

            //ACTIVATE CERT
            try {
                activateCert()
            } catch (e: Exception) {
                e.printStackTrace()
                val errorDialog = CustomErrorDialog(
                    requireContext(),
                    "پایان فرایند",
                    "فرایند صدور با خطا مواجه شد.",
                    "متوجه شدم"
                )
                errorDialog.btnConfirm.setOnClickListener { v: View ->
                    Companion.preventTwoClick(
                        v
                    )
                    errorDialog.dismiss()
                    goToCertificateActivity()
                }
                errorDialog.show()
            }
        }

        continueDialog.show()
    }

    /**
     * Installs the issued certificate and removes it from the inactive certificates.
     */
    @Throws(
        IOException::class,
        CertificateEncodingException::class,
        DataFormatException::class,
        AccessDeniedException::class
    )
    /**
     * Installs issuedCert through mkeyOne, then finds the inactive entry with the same serial
     * number. Both must be non-null. When no entry matches, nothing is persisted and no success
     * dialog appears, even though the install has run.
     */
    private fun activateCert() {
        mkeyOne!!.installCertificate(issuedCert)
        for (x in inactiveCerts!!.certs) {
            if (issuedCert!!.certificate.serialNumber == x.certificate
                    .serialNumber
            ) {
                // The loop breaks right after removing, so iteration does not go on over the
                // changed collection.
                inactiveCerts!!.certs.remove(x)
                makePersist(inactiveCerts)

                val msg = "فعال سازی با موفقیت انجام شد."
                // The success dialog's continue button goes to CertificateActivity and finishes
                // the host.
                val dialog = CustomSuccessDialog(requireContext(), "پایان فرایند", msg, "ادامه")
                dialog.btnConfirm.setOnClickListener { view: View ->
                    Companion.preventTwoClick(
                        view
                    )
                    dialog.dismiss()
                    goToCertificateActivity()
                }
                dialog.show()
                break
            }
        }
    }

    /**
     * Java-serializes the inactive certificates. An IOException is logged and gives null. Closing
     * a ByteArrayOutputStream has no effect on the bytes already taken.
     */
    private fun makeObjectBytes(certificates: InactiveCertificates?): ByteArray? {
        val outputStream = ByteArrayOutputStream()
        var res: ByteArray? = null
        try {
            val out = ObjectOutputStream(outputStream)
            out.writeObject(certificates)
            out.flush()
            res = outputStream.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                // ignore close exception
            }
        }
        return res
    }

    /**
     * Saves the list with the activity as context.
     */
    fun makePersist(inactiveCerts: InactiveCertificates?) {
        SharedPrefrencesFunctions.saveInactiveCertificates(inactiveCerts, activity)
    }

    /**
     * Authentication of user.
     */
    fun authenticateUser() {
        // On Lollipop and later, a device with a secure lock screen asks for the device credential
        // under request code INTENT_AUTHENTICATE. Without a secure lock screen, only the
        // activation notice is shown. On older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val manager = requireActivity().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (manager.isKeyguardSecure) {
                val authIntent = manager.createConfirmDeviceCredentialIntent(
                    getString(
                        R.string.dialog_title_auth
                    ), getString(R.string.dialog_revoke_auth)
                )
                startActivityForResult(authIntent, INTENT_AUTHENTICATE)
            } else {
                val dialog = CustomAlertDialogWithOneButton(
                    requireContext(), "توجه!", resources.getString
                        (R.string.ActivationMechanismMessage), "متوجه شدم"
                )
                dialog.btnConfirm.setOnClickListener { view: View ->
                    Companion.preventTwoClick(
                        view
                    )
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    /**
     * Only RESULT_OK for INTENT_AUTHENTICATE goes on to the activation dialogs; a cancelled
     * credential check does nothing. An encoding failure is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == INTENT_AUTHENTICATE) {
            try {
                activateCertificateAlert()
            } catch (e: CertificateEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Confirmation before leaving. "Yes" finishes the host, then starts CertificateActivity and
     * closes the dialog; "no" only closes it.
     */
    fun cancelProcess() {
        val dialog = CustomAlertDialog(
            requireContext(),
            "توجه", "آیا مایلید به صفحه مدیریت گواهی ها منتقل شوید؟", "خیر",
            "بله"
        )
        dialog.btnConfirm.setOnClickListener { view: View ->
            Companion.preventTwoClick(view)
            val intent = Intent(activity, CertificateActivity::class.java)
            requireActivity().finish()
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.btnCancel.setOnClickListener { view: View ->
            Companion.preventTwoClick(view)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * pDialog!! requires that showDialogue has run at least once.
     */
    private fun cancelDialogue() {
        pDialog!!.cancel()
    }

    /**
     * 1024 deletes the 1024 slot; any other length deletes the 2048 slot.
     */
    private fun removeIssuedCsr() {
        if (certificateProfile!!.keyLength == 1024) {
            SharedPrefrencesFunctions.deleteSavedCsrFile(requireContext())
        } else SharedPrefrencesFunctions.deleteSavedCsr2048File(requireContext())
    }

    /**
     * Clears the selected profile info in preferences, using the activity as context.
     */
    private fun removeSelectedProfileInfo() {
        SharedPrefrencesFunctions.removeSelectedProfileInfo(activity)
    }

    /**
     * Thin wrappers over SharedPrefrencesFunctions. Some pass the nullable activity, others
     * requireContext(), which throws when the fragment is detached.
     */
    private fun restoreCertProfile(): CertificateProfile {
        return SharedPrefrencesFunctions.restoreCertProfile(activity)
    }

    private fun restoreCsrContainer(): CsrContainer? {
        return SharedPrefrencesFunctions.restoreCsrContainer(requireContext())
    }

    private fun restoreCsr2048(): CsrContainer? {
        return SharedPrefrencesFunctions.restoreCsr2048Container(requireContext())
    }

    private fun restoreTrackingCode(): String {
        return SharedPrefrencesFunctions.restoreTrackingCode(requireContext())
    }

    private fun restoreUserData(): UserData {
        return SharedPrefrencesFunctions.restoreUserData(activity)
    }

    private fun restoreInactiveCerts(): InactiveCertificates {
        return SharedPrefrencesFunctions.restoreInactiveCerts(activity)
    }

    /**
     * Java-serializes the wrapper for transfer in a Bundle. An IOException is logged and gives
     * null, which toBase64 then receives.
     */
    private fun serializeX509Certificate2(certificate: X509Certificate2): ByteArray? {
        val os = ByteArrayOutputStream()
        var objectOut: ObjectOutputStream? = null
        var res: ByteArray? = null
        try {
            objectOut = ObjectOutputStream(os)
            objectOut.writeObject(certificate)
            objectOut.flush()
            res = os.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                os.close()
            } catch (e1: IOException) {
                // ignore close exception
            }
        }
        return res
    }

    /**
     * Builds a brace-delimited text of person fields with single-quoted values. isMan and
     * isForeign are inserted with their string form, and a null field appears as the text null
     * through string concatenation.
     */
    private fun makePersonData(data: UserData?): String {
        val isMan = data!!.isMan
        val isForeign = data.isForeign
        return "{\n                Name:'" + data.faFirstName + "',\n                LastName:'" +
                data.faLastName + "',\n                EnName:'" + data.laFirstName +
                "',\n                EnLastName:'" + data.laLastName + "',\n                NationalCode :'" +
                data.nationalCode + "',\n                IsMan :'" + isMan + "',\n                City : '" +
                data.city + "',\n                ProvinceName :'" + data.state +
                "',\n                Address : '" + data.address + "',\n                PostalCode :'" +
                data.postalCode + "',\n                Telephone : '" + data.mobileNo +
                "',\n                Country : '" + data.country + "',\n                IsForeign :'" + isForeign +
                "',\n                BirthCertificateID :'" + data.birthCertificateId +
                "',\n                BirthDate : '" + data.enBirthDate + "',\n      }"
    }

    /**
     * Builds a comma-separated distinguished name. City fills both L and S, the Persian names fill
     * G and SN, the national code fills SERIALNUMBER, and CN is the Latin first and last name plus
     * " [Mobile Sign]". With city "X", L=X,S=X,... is produced.
     */
    private fun makeSubject(profile: CertificateProfile?, data: UserData?): String {
        val subjectDnFields = profile!!.subjectDnFields
        return "L=" + data!!.city + ",S=" + data.city + ",G=" + data.faFirstName + ",SN=" +
                data.faLastName + ",SERIALNUMBER=" + data.nationalCode + ",CN=" + data.laFirstName +
                " " + data.laLastName + " [Mobile Sign],O=Unaffiliated,C=IR"
    }

    /**
     * Always returns an empty string.
     */
    private fun makeSubjectAltName(profile: CertificateProfile?, data: UserData?): String {
        return ""
    }

    /**
     * Decodes the Base64 data, signs it with SHA1withRSA using the given private key, and returns
     * the signature in Base64.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class)
    private fun sign(key: PrivateKey, data: String): String {
        val signature = Signature.getInstance("SHA1withRSA")
        signature.initSign(key)
        signature.update(ApduUtil.fromBase64(data))
        return ApduUtil.toBase64(signature.sign())
    }

    /**
     * Reuses and changes this fragment's own argument bundle when there is one, adding the profile
     * under CERTIFICATE_PROFILE_TAG and the user data, then replaces this fragment with
     * DuplicateCertRevokationFragment.
     */
    private fun goToRevokeCert(message: String, type: String) {
        val arguments = if (arguments != null) requireArguments() else Bundle()
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        val newFragment: Fragment = DuplicateCertRevokationFragment()
        val myObject: Serializable = certificateProfile!!
        arguments.putSerializable("CERTIFICATE_PROFILE_TAG", myObject)
        arguments.putSerializable("USER_DATA", userData)
        newFragment.setArguments(arguments)
        transaction.replace(R.id.issueCertPlaceholder, newFragment)
        transaction.commit()
    }

    /**
     * Opens DuplicateCertRevokationFragment with the given certificate added under DUPPLICATE_CERT
     * to this fragment's arguments, or to a new bundle when there are none.
     */
    fun goToRevokeDuplicateCertFragment(dupliCertificate: String) {
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        var newFragment: Fragment = CertificateActivationFragment()
        val extraData = if (arguments != null) requireArguments() else Bundle()
        extraData.putString("DUPPLICATE_CERT", dupliCertificate)
        newFragment = DuplicateCertRevokationFragment()
        newFragment.setArguments(extraData)
        transaction.replace(R.id.issueCertPlaceholder, newFragment)
        transaction.commit()
    }

    /**
     * Starts CertificateActivity and finishes the host, so back does not return to the wizard.
     */
    fun goToCertificateActivity() {
        val intent = Intent(activity, CertificateActivity::class.java)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Starts the wizard activity again without finishing the current host.
     */
    fun goToIssueCertificateActivity(view: View) {
        Companion.preventTwoClick(view)
        startActivity(Intent(activity, IssueCertificateWizardActivity::class.java))
    }

    /**
     * Passes this fragment's arguments, possibly null, on to UserDataFragment unchanged.
     */
    private fun goToUserDataFragment() {
        val extra = arguments
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        val newFragment: Fragment = UserDataFragment()
        newFragment.setArguments(extra)
        transaction.replace(R.id.issueCertPlaceholder, newFragment)
        transaction.commit()
    }

    /**
     * Both branches open CertificateActivationFragment with ISSUED_CERTIFICATE. When arguments
     * exist, that same bundle is changed and passed on, so the profile and user data travel with
     * it.
     */
    private fun goToCertActivationFragment(issuedCert: String?) {
        val arg = arguments
        if (arg != null) {
            val manager = requireActivity().supportFragmentManager
            val transaction = manager.beginTransaction()
            val newFragment: Fragment = CertificateActivationFragment()
            arg.putString("ISSUED_CERTIFICATE", issuedCert)
            newFragment.setArguments(arg)
            transaction.replace(R.id.issueCertPlaceholder, newFragment)
            transaction.commit()
        } else {
            val bundle = Bundle()
            val manager = requireActivity().supportFragmentManager
            val transaction = manager.beginTransaction()
            val newFragment: Fragment = CertificateActivationFragment()
            bundle.putString("ISSUED_CERTIFICATE", issuedCert)
            newFragment.setArguments(bundle)
            transaction.replace(R.id.issueCertPlaceholder, newFragment)
            transaction.commit()
        }
    }

    /**
     * Java-serializes a CSR container the same way as makeObjectBytes; an IOException gives null.
     */
    private fun convertCsrToBytes(csr: CsrContainer?): ByteArray? {
        val outputStream = ByteArrayOutputStream()
        var res: ByteArray? = null
        try {
            val out = ObjectOutputStream(outputStream)
            out.writeObject(csr)
            out.flush()
            res = outputStream.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                // ignore close exception
            }
        }
        return res
    }

    /**
     * Shows an indeterminate progress dialog with an empty title and stores it in pDialog,
     * replacing the earlier reference.
     */
    private fun showDialogue(message: String?) {
        pDialog = ProgressDialog.show(
            requireContext(), "", message,
            true
        )
    }

    /**
     * Null parameters are left out of the map rather than sent as empty values.
     */
    private fun getCertificate(caName: String?, nationalCode: String?, trackingCode: String?) {
        val map = HashMap<String, String>()
        if (caName != null) map["caName"] = caName
        if (nationalCode != null) map["NationalCode"] = nationalCode
        if (trackingCode != null) map["trackingCode"] = trackingCode
        getCertificate(map)
    }

    /**
     * pDialog!!.show() shows the last dialog again and needs one to exist. The call is enqueued
     * from a GlobalScope coroutine, and its callbacks still arrive through Retrofit's callback
     * executor.
     */
    private fun getCertificate(map: HashMap<String, String>) {
        pDialog!!.show()
        val api = RetrofitHelper.getInstance().create(
            CertificateApi::class.java
        )
        GlobalScope.launch {
            val call = api.getCerificate(map)

            //call enqueue
            call.enqueue(object : Callback<CertificateResult?> {
                override fun onResponse(
                    call: Call<CertificateResult?>,
                    response: Response<CertificateResult?>
                ) {
                    if (pDialog != null && pDialog!!.isShowing) {
                        pDialog!!.cancel()
                    }
                    if (response.isSuccessful) {
                        // A successful response stores the certificate from the body; a null body
                        // makes the !! throw.
                        issuedCert = response.body()!!.certificate
                    } else {
                        // HTTP errors retry with a new progress dialog under the shared limit;
                        // after three retries nothing more happens.
                        if (retryCounter < 3) {
                            retryCounter++
                            val message = resources.getString(R.string.loading_message)
                            showDialogue(message)

                            //****REQUEST AGAIN
                            getCertificate(map)
                        }
                    }
                }

                // Network failures retry the same way; once the limit is reached the failure ends
                // silently.
                override fun onFailure(call: Call<CertificateResult?>, t: Throwable) {
                    if (retryCounter < 3) {
                        retryCounter++
                        val message = resources.getString(R.string.loading_message)
                        showDialogue(message)

                        //****REQUEST AGAIN
                        getCertificate(map)
                    }
                }
            })
        }
    }

    /**
     * Parses DER or PEM bytes with the X.509 CertificateFactory. Any exception, including null
     * input, gives null instead of throwing.
     */
    private fun getCertificateFromStream(certificateEncoded: ByteArray?): X509Certificate? {
        try {
            val cf = CertificateFactory.getInstance("X.509")
            return cf.generateCertificate(ByteArrayInputStream(certificateEncoded)) as X509Certificate
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Saves the container to the 1024 slot, using the activity as context.
     */
    private fun saveCsr(certContainer: CsrContainer?) {
        SharedPrefrencesFunctions.saveCsr(certContainer, activity)
        val certCon = restoreCsrContainer()
    }

    companion object {
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Request code that links authenticateUser's credential screen to the result check in
         * onActivityResult.
         */
        const val INTENT_AUTHENTICATE = 1234
        private const val endPoint = "https://api.service.example"
        /**
         * Puts both parameters into a new argument bundle under ARG_PARAM1 and ARG_PARAM2. That
         * bundle has no CERTIFICATE_PROFILE key, so onCreateView takes the arguments path and its
         * non-null cast of the profile fails.
         */
        fun newInstance(param1: String?, param2: String?): IssueCertFragment {
            val fragment = IssueCertFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Disables the view at once and enables it again 500 ms later on the view's own message
         * queue, so a fast double tap reaches a handler only once.
         */
        fun preventTwoClick(view: View) {
            view.setEnabled(false)
            view.postDelayed({ view.isEnabled = true }, 500)
        }
    }
}
