/*
 * Shows the subject, issuer, serial number and expiry date of a certificate passed in the
 * arguments, and revokes that certificate on the server once the user confirms with biometrics or
 * a device credential. onCreateView parses the arguments, fills the labels, wires both buttons and
 * calls authenticateUser, which builds the BiometricPrompt that onClickedRevoke later opens. A
 * successful authentication calls revokeCertificate(), which signs the certificate, builds a
 * customer code and sends a Retrofit revoke request while a progress dialog is held in pDialog.
 * The response leads either to a success dialog that moves to ConfirmationFragment or to a retry
 * alert that repeats the request without asking for authentication again.
 */
package ir.co.quaberex.dastine

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import io.github.muddz.styleabletoast.StyleableToast

import ir.co.quaberex.dastine.databinding.FragmentDuplicateCertRevokationBinding
import ir.co.quaberex.dastine.model.webservice.CertificateApi
import ir.co.quaberex.dastine.model.webservice.RetrofitHelper
import ir.co.quaberex.dastine.model.webservice.RevokeCertificateRequest
import ir.co.quaberex.dastine.model.webservice.results.RevokeCertificateResult
import ir.co.quaberex.dastine.util.CryptoUtils
import ir.co.quaberex.dastine.util.PrefrencesHelper
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions
import ir.co.quaberex.dastine.util.Util
import ir.co.quaberex.dastine.views.CustomAlertDialog
import ir.co.quaberex.dastine.views.CustomErrorCodeDialog
import ir.co.quaberex.dastine.views.CustomErrorDialog
import ir.co.quaberex.dastine.views.CustomSuccessDialog

import java.security.cert.X509Certificate
import java.util.HashMap
import java.util.concurrent.Executor

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import prirobex.ApduUtil
import prirobex.CertificateProfile
import prirobex.UserData

/**
 * The binding is held at file level rather than on the instance; it is set in onCreateView and
 * cleared in onDestroyView.
 */
private var _binding: FragmentDuplicateCertRevokationBinding? = null
/**
 * Throws NullPointerException if read before onCreateView or after onDestroyView, while _binding
 * is null.
 */
private val binding get() = _binding!!

class DuplicateCertRevokationFragment : Fragment() {

    /**
     * Set by showLoadingDialogue and cancelled with !! in the Retrofit callbacks, so those
     * callbacks rely on the dialog having been shown first.
     */
    var pDialog: ProgressDialog? = null
    private var lblCn: TextView? = null
    private var lblSn: TextView? = null
    private var lblExpDate: TextView? = null
    private var lblIssuer: TextView? = null

    /**
     * Stays null when the argument is missing; then the labels remain empty and neither button
     * gets a listener.
     */
    private var dupCertificate: X509Certificate? = null
    /**
     * This string goes into the revoke request as is, and its Base64-decoded bytes are what
     * revokeCertificate() signs.
     */
    private var dupCertString: String? = null
    private var nid: String? = null
    private var caName: String? = null
    private var userData: UserData? = null
    private var certificateProfile: CertificateProfile? = null
    /**
     * executor and biometricPrompt are initialised only in authenticateUser; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * Hands this fragment's own arguments Bundle (or an empty one) to ConfirmationFragment, so the
     * profile, user data and certificate keys carry forward.
     */
    fun goToConfirmationFragment() {
        val bundle = arguments ?: Bundle()
        requireActivity().supportFragmentManager.beginTransaction().apply {
            replace(R.id.issueCertPlaceholder, ConfirmationFragment().apply {
                arguments = bundle
            })
            commit()
        }
    }

    private fun goToIssueCertFragment() {
        val fm = requireActivity().supportFragmentManager
        val transaction = fm.beginTransaction()
        val fragment: Fragment = IssueCertFragment()
        fragment.arguments = arguments ?: Bundle()
        transaction.replace(R.id.issueCertPlaceholder, fragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keys that newInstance writes.
        arguments?.let {
            caName = it.getString("param1")
            nid = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentDuplicateCertRevokationBinding.inflate(inflater,container,false)
        val root: View = binding.root

        arguments?.let{
            // The keys must match what the caller stored; a missing key gives null, but a value of
            // another type throws ClassCastException here.
            certificateProfile = it.getSerializable("CERTIFICATE_PROFILE_TAG") as CertificateProfile?
            userData = it.getSerializable("USER_DATA") as UserData?
            dupCertString = it.getString("DUPPLICATE_CERT")

            // The inner it is the string; it shadows the Bundle.
            dupCertString?.let {
                dupCertificate = CryptoUtils.Companion.certificateFromString(it)
            }
        }
        // The labels and both button listeners are set only when a certificate was parsed, and any
        // exception while reading its fields is caught, leaving the buttons without listeners.
        dupCertificate?.let {

            try {
                val cn = ApduUtil.getSubjectCommonName(it)
                val issuer = ApduUtil.getIssuerCommonName(it)
                // The serial BigInteger is turned into bytes and then into a hex string for
                // display.
                val sn = ApduUtil.toHex(ApduUtil.bigIntegerToBytes(it.serialNumber))
                // Date.toString formats in the device's default time zone.
                val expDate = it.notAfter.toString()

                binding.lblCn.text = cn
                binding.lblIssuer.text = issuer
                binding.lblSn.text = sn
                binding.lblExpDate.text = expDate


                binding.btnRevokeCert.setOnClickListener {view->
                    onClickedRevoke(view)
                }

                binding.btnCancelRevokeCert.setOnClickListener {view->
                    onClickedCancel(view)
                }


            } catch (ex: Exception) {
                ex.toString()
            }
        }

        // Looked up in the host activity's layout, not in this fragment's, so the activity must
        // contain this view.
        val ivPlayHint = requireActivity().findViewById<AppCompatImageView>(R.id.ivPlayHint)
        val isPlaying = PrefrencesHelper.getAutoPlay(requireContext())

        if (!isPlaying){
            ivPlayHint.setImageResource(R.drawable.volume_off)
        }

        ivPlayHint.setOnClickListener {

        }

        // After 2000 ms the preference is read again and the hint is clicked only if this view is
        // still attached, so replacing the fragment within two seconds cancels the action.
        Handler(Looper.getMainLooper()).postDelayed({
            if (root.isAttachedToWindow) {
                val isPlaying = PrefrencesHelper.getAutoPlay(requireContext())
                if (isPlaying){
                    ivPlayHint.performClick()
                }
            }
        }, 2000)


        // Built here so the prompt already exists when the revoke button is pressed.
        authenticateUser()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The button only starts authentication; the actual revocation runs from
     * onAuthenticationSucceeded.
     */
    private fun onClickedRevoke(view: View){
        Util.preventTwoClick(view)

        if (Util.isConnected(requireContext())){
            // setDeviceCredentialAllowed(true) lets a PIN, pattern or password stand in for
            // biometrics.
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.authentication_message))
                .setDescription(getString(R.string.authentication_message_description))
                .setConfirmationRequired(true)
                .setDeviceCredentialAllowed(true)
                .build()

            // Relies on authenticateUser having run in onCreateView.
            biometricPrompt.authenticate(promptInfo)

        }else{
            StyleableToast.makeText(requireContext(),"لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!",1,R.style.myToast_Is_Information).show()
        }
    }

    private fun authenticateUser(){
        executor = ContextCompat.getMainExecutor(requireContext())
        // Callbacks run on the main executor, so the toasts and dialogs they trigger are created
        // on the main thread.
        biometricPrompt = BiometricPrompt(this,executor,object : BiometricPrompt.AuthenticationCallback(){
            override fun onAuthenticationError(
                errorCode: Int,
                errString: CharSequence
            ) {
                super.onAuthenticationError(errorCode, errString)
                // Code 10 gets a message from a string resource with duration 1; every other code
                // is shown as its raw number with duration 0.
                if (errorCode == 10){
                    StyleableToast.makeText(requireContext(),getString(R.string.ActivationMechanismMessage),1,R.style.myToast_Is_Error).show()
                }else{
                    StyleableToast.makeText(requireContext(),errorCode.toString(),0,R.style.myToast_Is_Error).show()
                }
            }

            // Called for each rejected attempt while the prompt stays open, so this toast can
            // appear several times.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                StyleableToast.makeText(requireContext(),"خطا در فرایند احراز هویت: ",0,R.style.myToast_Is_Error).show()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // One of two routes into the network request; the other is the retry button in
                // onRevocationFailed.
                revokeCertificate()
            }
        })
    }

    /**
     * Confirming restarts CertificateActivity and finishes the current activity, which drops the
     * whole flow; the other button only closes the dialog.
     */
    private fun onClickedCancel(view: View){
        Util.preventTwoClick(view)
        val customAlertDialog = CustomAlertDialog(
            requireContext(),
            "توجه",
            "آیا مایل هستید که از فرایند صدور خارج شوید؟",
            "خیر",
            "بله"
        )
        customAlertDialog.btnConfirm.setOnClickListener {
            Util.preventTwoClick(it)
            startActivity(Intent(requireContext(), CertificateActivity::class.java))
            requireActivity().finish()
        }
        customAlertDialog.btnCancel.setOnClickListener {
            Util.preventTwoClick(it)
            customAlertDialog.dismiss()
        }

        customAlertDialog.show()
    }

    private fun getCertificate(queryMap: HashMap<String, String>){
        val certApi = RetrofitHelper.getInstance().create(CertificateApi::class.java)
        GlobalScope.launch {
            try {

                certApi.getAllMobileCert(queryMap)?.let {

                    it.body()?.certList?.let {certlist->
                        certlist[0]
                    }
                    it.body().toString()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Indeterminate dialog that cannot be cancelled by the user; the reference is kept so the
     * response handlers can close it.
     */
    private fun showLoadingDialogue(s: String){
        pDialog = ProgressDialog.show(requireContext(),"",s,true)
    }


    private fun revokeCertificate() {
        // Signs the decoded certificate bytes with the app key; both the signature and the
        // certificate string go into the request.
        val signature = Util().signWithAppKey(ApduUtil.fromBase64(dupCertString))
        // The prefix is chosen by build flavor and joined with '-' to the stored license, e.g. an
        // unlisted flavor with license L gives "10570017867-L".
        val customerCode = when (BuildConfig.FLAVOR) {
            "AyandeSign" -> "10320894878"
            "BrireNex" -> "14007095537"
            "SSAA" -> "14002022404"
            else -> "10570017867"
        } + '-' + SharedPrefrencesFunctions.restoreLicenseUsed(requireContext())
        // Revocation type is fixed at 2; dupCertString!! holds because the revoke button is wired
        // only after the certificate string parsed.
        revokeCertificate(dupCertString!!, signature, customerCode, 2)
    }

    private fun revokeCertificate(
        certString: String, signature: String, customerCode: String,
        revocationType: Int
    ) {
        val loadingMessage = getString(R.string.loading_message)

        // Shown before the request so the user cannot interact until a callback cancels it.
        showLoadingDialogue(loadingMessage)

        "CustomerCode: $customerCode".toString()


            // This try covers only building and enqueueing the call; exceptions inside the
            // callbacks, which run later, are handled there.
            try {
                val apiService = RetrofitHelper.getInstance().create(CertificateApi::class.java)
                val request = RevokeCertificateRequest(certString, revocationType, signature, customerCode)

                // enqueue is asynchronous; the result arrives in onResponse or onFailure.
                apiService.revokeCertificate(request).enqueue(object : Callback<RevokeCertificateResult> {
                    override fun onResponse(
                        call: Call<RevokeCertificateResult>,
                        response: Response<RevokeCertificateResult>
                    ) {
                        try {

                            // Closed first so that whichever outcome dialog follows is not hidden
                            // behind it.
                            pDialog!!.cancel()
                            // Retrofit leaves body null for non-2xx responses, which leads to the
                            // run branch showing the HTTP code and message.
                            response.body()?.let {

                                "Revocation Result: $it".toString()

                                // When isSuccess is false the errorCode decides; a null errorCode
                                // throws at !! and lands in the catch below with the generic error
                                // dialog.
                                if (it.isSuccess) {
                                    onRevocationSucceed()
                                } else {
                                    // Error code 1114 is handled as a successful revocation
                                    when (it.errorCode!!) {
                                        1114 -> {
                                            onRevocationSucceed()
                                        }
                                        else -> {
                                            onRevocationFailed()
                                        }
                                    }
                                }

                                response.body().toString()
                            } ?: run {


                                // Reached when the response has no body.
                                requireActivity().runOnUiThread {
                                    val customErrorCodeDialog = CustomErrorCodeDialog(
                                        requireContext(),
                                        "خطا در فرایند",
                                        "${response.code()} کد خطا: ",
                                        response.message(),
                                        "متوجه شدم",
                                    )
                                    customErrorCodeDialog.also {
                                        it.btnConfirm.setOnClickListener {
                                            IssueCertFragment.preventTwoClick(it)
                                            customErrorCodeDialog.dismiss()
                                        }
                                    }.show()
                                }


                            }
                        } catch (ex: java.lang.Exception) {


                            // activity?. shows nothing if the fragment is already detached;
                            // isShowing is checked because pDialog may have been cancelled above
                            // before the exception.
                            activity?.runOnUiThread {
                                if (pDialog!!.isShowing) {
                                    pDialog!!.cancel()
                                }
                                CustomErrorDialog(
                                    requireContext(),
                                    "پایان فرایند",
                                    "فرایند ابطال با خطا مواجه شد.  لطفا مجددا تلاش کنید.",
                                    "متوجه شدم"
                                ).also { customErrorDialog ->
                                    customErrorDialog.btnConfirm.setOnClickListener {
                                        IssueCertFragment.preventTwoClick(it)
                                        customErrorDialog.dismiss()
                                    }
                                }.show()
                            }
                        }
                    }
                    // Called when no HTTP response was obtained, such as on a network failure or a
                    // response that cannot be converted.
                    override fun onFailure(call: Call<RevokeCertificateResult>, t: Throwable) {
                        "Exception: $t) ".toString()

                        if (pDialog!!.isShowing) {
                            pDialog!!.cancel()
                        }


                        CustomErrorDialog(
                            requireContext(),
                            "پایان فرایند",
                            " ابطال گواهی با خطا مواجه شد.",
                            "متوجه شدم"
                        ).also { customErrorDialog ->
                            customErrorDialog.btnConfirm.setOnClickListener {
                                IssueCertFragment.preventTwoClick(it)
                                customErrorDialog.dismiss()
                            }
                        }.show()
                    }
                })

            } catch (ex: java.lang.Exception) {
                // Shown when creating the service or the request throws before the call is
                // enqueued.
                CustomErrorDialog(
                    requireContext(),
                    "پایان فرایند",
                    " فرایند صدور با خطا مواجه شد.  لطفا مجددا تلاش کنید.",
                    "متوجه شدم"
                ).also { customErrorDialog ->
                    customErrorDialog.btnConfirm.setOnClickListener {
                        IssueCertFragment.preventTwoClick(it)
                        customErrorDialog.dismiss()
                    }
                }.show()
            }
    }

    /**
     * Retrying calls revokeCertificate() again, which recomputes the signature and customer code
     * and shows a new loading dialog without another authentication.
     */
    private fun onRevocationFailed() {
        requireActivity().runOnUiThread {
            CustomAlertDialog(
                requireContext(),
                "خطا در فرایند",
                getString(R.string.revocation_cert_error),
                "انصراف",
                "تلاش مجدد"
            ).also { customAlertDialog ->
                customAlertDialog.btnConfirm.setOnClickListener {
                    Util.preventTwoClick(it)
                    customAlertDialog.dismiss()

                    revokeCertificate()
                }

                customAlertDialog.btnCancel.setOnClickListener {
                    Util.preventTwoClick(it)
                    customAlertDialog.dismiss()
                }
            }.show()
        }
    }
    /**
     * Continuing leads to ConfirmationFragment with this fragment's arguments.
     */
    private fun onRevocationSucceed() {
        requireActivity().runOnUiThread {
            CustomSuccessDialog(
                requireContext(),
                "پایان فرایند",
                " ابطال گواهی با موفقیت انجام شد. اکنون می بایست با بازگشت به مرحله تایید و ثبت مشخصات، مجددا برای دریافت گواهی جدید اقدام نمایید.",
                "ادامه"
            ).also { customSuccessDialog ->
                customSuccessDialog.btnConfirm.setOnClickListener {
                    Util.preventTwoClick(it)
                    customSuccessDialog.dismiss()
                    goToConfirmationFragment()
                }
            }.show()
        }
    }

    companion object {

        /**
         * Stores only param1 and param2, which onCreate reads into caName and nid; without a
         * "DUPPLICATE_CERT" entry the screen shows no certificate and its buttons stay unwired.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DuplicateCertRevokationFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
