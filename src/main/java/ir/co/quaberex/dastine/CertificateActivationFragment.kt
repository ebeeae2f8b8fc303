/*
 * Shows a newly issued certificate and, after a biometric or device-credential check, installs it
 * and reports its receipt to a server. onCreate builds the key manager and the BiometricPrompt.
 * onCreateView deserializes the certificate from the fragment arguments, fills the labels, loads
 * the stored inactive-certificate list and wires the buttons. A successful authentication runs
 * activateCert, which installs the certificate, removes its entry from the inactive list, saves
 * the list, sends the confirmation request and restarts CertificateActivity. The hint audio toggle
 * and its autoplay preference work through the activity's ivPlayHint view and AudioPlayer.
 */
package ir.co.quaberex.dastine

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.github.muddz.styleabletoast.StyleableToast
import ir.co.quaberex.dastine.databinding.FragmentCertificateActivationBinding
import ir.co.quaberex.dastine.model.webservice.CertificateApi
import ir.co.quaberex.dastine.model.webservice.ConfirmReceivedCertRequest
import ir.co.quaberex.dastine.model.webservice.RetrofitHelper
import ir.co.quaberex.dastine.model.webservice.results.RecievedCertConfirmationResult
import ir.co.quaberex.dastine.util.PrefrencesHelper
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions
import ir.co.quaberex.dastine.util.Util
import ir.co.quaberex.dastine.views.CustomAlertDialog
import ir.co.quaberex.dastine.views.CustomErrorDialog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.concurrent.Executor
import javax.crypto.NoSuchPaddingException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import prirobex.ApduUtil
import prirobex.InactiveCertificates
import prirobex.KeyoneCsrManager
import prirobex.X509Certificate2

/**
 * Declared at file level, outside the class, so one slot is shared by every instance of this
 * fragment in the process. Each onCreateView overwrites it and onDestroyView sets it back to null.
 */
private var _binding: FragmentCertificateActivationBinding? = null
/**
 * Reading binding throws while _binding is null, so it is only valid from onCreateView until onDestroyView.
 */
private val binding get() = _binding!!

/**
 * A simple [Fragment] subclass.
 * Use the [CertificateActivationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CertificateActivationFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Read in onCreateView from the ISSUED_CERTIFICATE argument. It stays null if that argument is
     * missing or cannot be deserialized; the label block then catches the resulting exception and
     * leaves the labels as the layout set them.
     */
    private var issuedCert: X509Certificate2? = null
    /**
     * Stays null if the constructor throws one of the three exceptions caught in onCreate.
     */
    private var mkeyOne: KeyoneCsrManager? = null
    //----------------------FingerPrints
    private lateinit var executor: Executor
    /**
     * Created once in authenticateUser, which runs from onCreate. The activate button only calls
     * authenticate on it, so onCreate must have run before any tap.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Loaded from shared preferences in onCreateView. activateCert removes the installed
     * certificate from it and writes the list back.
     */
    var inactiveCerts: InactiveCertificates? = null
    private var certToActivate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
        try {
            mkeyOne = KeyoneCsrManager(requireContext())
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Registers the prompt and its callback during onCreate, so it exists before the activate
        // button can be pressed.
        authenticateUser()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCertificateActivationBinding.inflate(inflater, container, false)
        val root = binding.root
        try {
            // restoreIssuedCert already swallows its own exceptions and returns null, so these
            // catches act only as a second layer.
            issuedCert = restoreIssuedCert()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        try {
            // Any failure in this block, including a null issuedCert, is caught below and only
            // leaves the labels unchanged.
            val commonName = ApduUtil.getSubjectCommonName(issuedCert!!.certificate)
            val issuerName = ApduUtil.getIssuerCommonName(issuedCert!!.certificate)
            // The serial number is turned into bytes and then into a hex string for display.
            val serialNumber = ApduUtil.toHex(
                ApduUtil.bigIntegerToBytes(
                    issuedCert!!.certificate.serialNumber
                )
            )
            binding.lblCn.text = commonName
            binding.lblIssuer.text = issuerName
            binding.lblSn.text = serialNumber
            binding.lblExpDate.text = issuedCert!!.certificate.notAfter.toString()
        } catch (ex: Exception) {
            ex.toString()
        }
        try {
            inactiveCerts = SharedPrefrencesFunctions.restoreInactiveCerts(activity)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        binding.btnCancelCertActivation.setOnClickListener { v -> Util.preventTwoClick(v); cancelActivationClicked() }
        binding.btnActivateCert.setOnClickListener { v ->
            Util.preventTwoClick(v);
            try {
                // The prompt info is rebuilt on every tap. Allowing device credentials lets a PIN,
                // pattern or password replace a biometric. Requiring confirmation asks for an
                // explicit confirm after passive biometrics. The result arrives in the callback
                // built in authenticateUser.
                promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.authentication_message))
                    .setDescription(getString(R.string.authentication_message_description))
                    .setConfirmationRequired(true)
                    .setDeviceCredentialAllowed(true)
                    .build()
                biometricPrompt.authenticate(promptInfo)
            } catch (e: Exception) {
                // Only exceptions thrown while building or starting the prompt end up here.
                // Authentication errors go to onAuthenticationError instead.
                StyleableToast.makeText(requireContext(), "فعالسازی با خطا مواجه شد!",
                    Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                e.printStackTrace()
            }
        }
        // The play icon belongs to the hosting activity's layout, not to this fragment's binding,
        // so it is found through requireActivity.
        val ivPlay: AppCompatImageView = requireActivity().findViewById(R.id.ivPlayHint)
        // Set default icon according to autoplay preference
        if (!PrefrencesHelper.getAutoPlay(requireContext())) {
            ivPlay.setImageResource(R.drawable.volume_off)
        }
        ivPlay.setOnClickListener { view -> playOrStopHint(view) }

        // Auto play instructions if requested previously
        val handler = Handler(Looper.getMainLooper())
        // After 2000 ms, the hint autoplays only if the view is still attached. Reading through
        // _binding avoids touching a destroyed view. performClick goes through playOrStopHint,
        // which starts playback when nothing is playing.
        handler.postDelayed({
            if (_binding?.btnCancelCertActivation?.isAttachedToWindow == true) {
                val autoPlay = PrefrencesHelper.getAutoPlay(requireContext())
                if (autoPlay) ivPlay.performClick()
            }
        }, 2000)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released on both pause and destroy, so the hint does not keep playing
        // after the user leaves this screen.
        AudioPlayer.releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        AudioPlayer.releasePlayer()
    }

    /**
     * Toggles playback. When nothing is playing, it loads m47.mpeg, starts it once prepared, shows
     * volume_high and stores autoplay as true. Otherwise it stops playback, shows volume_off and
     * stores false. The stored preference therefore follows the last toggle, whether a tap or the
     * delayed autoplay made it.
     */
    fun playOrStopHint(view: View) {
        val ivPlay = view as AppCompatImageView
        if (!AudioPlayer.getMediaPlayerInstance()!!.isPlaying) {
            AudioPlayer.setSourceAndPreparePlayer(
                requireContext(),
                "m47.mpeg",
                { AudioPlayer.getMediaPlayerInstance()!!.start() }
            )
            ivPlay.setImageResource(R.drawable.volume_high)
            PrefrencesHelper.setAutoPlay(requireContext(), true) // Save the autoplay preference
        } else {
            AudioPlayer.stopLocally()
            ivPlay.setImageResource(R.drawable.volume_off)
            PrefrencesHelper.setAutoPlay(requireContext(), false) // Save the autoplay preference
        }
    }

    /**
     * Called from onAuthenticationSucceeded on the main executor. The certificate is installed
     * first, and then the inactive list is searched for an entry with the same serial number. The
     * toast, the server confirmation and the navigation happen only on a match, so a certificate
     * missing from the list is installed with none of them.
     */
    private fun activateCert() {
        mkeyOne!!.installCertificate(issuedCert)
        for (c in inactiveCerts!!.certs) {
            if (issuedCert!!.certificate.serialNumber == c.certificate.serialNumber) {
                inactiveCerts!!.certs.remove(c)
                makePersist(inactiveCerts)
                StyleableToast
                    .makeText(requireContext(), "فعال سازی با موفقیت انجام شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show()
                // This is the Base64 of the whole DER-encoded certificate, not just its serial. It
                // is the value passed on as certificate.
                val certRaw = ApduUtil.toBase64(issuedCert!!.certificate.encoded)
                confirmRecievedCert(certRaw)
                goToCertificateActivity()
                // Stops the loop at the first matching serial number.
                break
            }
        }
    }

    /**
     * Only constructs the prompt, with callbacks dispatched on the main thread. Nothing is shown
     * until the activate button calls authenticate.
     */
    private fun authenticateUser() {
        executor = ContextCompat.getMainExecutor(requireContext())
        val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // A user cancel shows a fixed explanatory string resource. Any other error shows
                // the text supplied with the error.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    StyleableToast.makeText(requireContext(), getString(R.string.ActivationMechanismMessage),
                        Toast.LENGTH_LONG, R.style.myToast_Is_Error).show()
                } else {
                    StyleableToast.makeText(requireContext(), errString.toString(), Toast.LENGTH_SHORT, R.style.myToast_Is_Error).show();
                }
            }

            // Called when a biometric attempt is not recognized. The prompt stays open for another
            // try, so this only shows a toast.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                StyleableToast.makeText(requireContext(), "خطا در فرایند احراز هویت: ", Toast.LENGTH_SHORT, R.style.myToast_Is_Error).show();
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                activateCert()
            }
        }
        biometricPrompt = BiometricPrompt(this, executor, authenticationCallback)
    }

    /**
     * Asks the user to confirm. Confirming relaunches CertificateActivity without installing
     * anything, so the certificate stays in the inactive list. Declining only closes the dialog.
     */
    private fun cancelActivationClicked() {
        val alertDialog = CustomAlertDialog(
            requireContext(),
            "توجه",
            "امکان استفاده از گواهی در صورت عدم فعالسازی، ممکن نمی باشد، آیا مایل به انصراف از فرایند فعالسازی هستید؟",
            "خیر",
            "بله"
        )
        alertDialog.btnConfirm.setOnClickListener { v ->
            Util.preventTwoClick(v)
            val intent = Intent(requireActivity(), CertificateActivity::class.java)
            requireActivity().finish()
            startActivity(intent)
            alertDialog.dismiss()
        }
        alertDialog.btnCancel.setOnClickListener { v ->
            Util.preventTwoClick(v)
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    private fun confirmRecievedCert(certificate: String) {
        // The signature covers the decoded DER bytes of the certificate. The Base64 string itself
        // is sent alongside it.
        val signature = Util().signWithAppKey(ApduUtil.fromBase64(certificate))
        val licenseNumber = SharedPrefrencesFunctions.restoreLicenseUsed(requireContext())
        val trackingCode = SharedPrefrencesFunctions.restoreTrackingCode(requireContext())
        val params = HashMap<String, String>()
        var customerCode: String? = ""
        // Selects one of four client codes from the build flavor. Any flavor not named here gets
        // CLIENT_ID_4.
        customerCode = if (BuildConfig.FLAVOR == "AyandeSign") "CLIENT_ID_1" else if (BuildConfig.FLAVOR == "BrireNex") "CLIENT_ID_2" else if (BuildConfig.FLAVOR == "SSAA") "CLIENT_ID_3" else "CLIENT_ID_4"
        // For example, flavor BrireNex with license 123 gives "CLIENT_ID_2-123".
        customerCode = "$customerCode-$licenseNumber"
        confirmRecievedCertificate(certificate, trackingCode, signature, customerCode)
    }

    /**
     * Sends the request asynchronously through Retrofit. A server response of any status falls
     * into the empty onResponse, and only transport failures reach onFailure.
     */
    private fun confirmRecievedCertificate(
        certificate: String,
        trackingCode: String,
        signature: String,
        customerCode: String
    ) {
        try {
            val api = RetrofitHelper.getInstance().create(
                CertificateApi::class.java
            )
            api.confirmReceivedCertificate(
                ConfirmReceivedCertRequest(certificate, trackingCode, signature, customerCode)
            )
                .enqueue(object : Callback<RecievedCertConfirmationResult?> {
                    override fun onResponse(
                        call: Call<RecievedCertConfirmationResult?>,
                        response: Response<RecievedCertConfirmationResult?>
                    ) {
                    }

                    override fun onFailure(
                        call: Call<RecievedCertConfirmationResult?>,
                        t: Throwable
                    ) {
                        val message =
                            "Exception: $t) "
                        // The callback can arrive after the fragment has left its activity, since
                        // activateCert navigates away right after starting this call. In that case
                        // it returns without showing a dialog.
                        val ctx = context ?: return
                        val dialog = CustomErrorDialog(
                            ctx,
                            "پایان فرایند",
                            "تایید دریافت گواهی با خطا مواجه شد.",
                            "متوجه شدم"
                        )
                        dialog.btnConfirm.setOnClickListener { v ->
                            IssueCertFragment.preventTwoClick(v);
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                })
        } catch (ex: java.lang.Exception) {
            // Reached only by exceptions thrown while creating or enqueueing the call, not by
            // network failures, which arrive in onFailure.
            val dialog = CustomErrorDialog(
                requireContext(),
                "پایان فرایند",
                " فرایند صدور با خطا مواجه شد.  لطفا مجددا تلاش کنید.",
                "متوجه شدم"
            )
            dialog.btnConfirm.setOnClickListener { v ->
                IssueCertFragment.preventTwoClick(v);
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * The argument holds Base64 of a Java-serialized X509Certificate2, which is decoded and read
     * back with ObjectInputStream. Any exception, including a missing or malformed argument or a
     * wrong object type, yields null.
     */
    private fun restoreIssuedCert(): X509Certificate2? {
        var result: X509Certificate2? = null
        try {
            val serializedCertJson = if (arguments != null) requireArguments().getString("ISSUED_CERTIFICATE") else ""
            val buffer = ApduUtil.fromBase64(serializedCertJson)
            val bais = ByteArrayInputStream(buffer)
            val ois =
                ObjectInputStream(
                    bais
                )
            result = ois.readObject() as X509Certificate2
            return result
        } catch (ex: java.lang.Exception) {
        }
        return result
    }

    fun goToCertificateActivity() {
        // The current activity is finished and CertificateActivity is started as a new screen, the
        // same sequence the cancel dialog uses.
        val intent = Intent(requireActivity(), CertificateActivity::class.java)
        requireActivity().finish()
        startActivity(intent)
    }

    fun makePersist(inactiveCerts: InactiveCertificates?) {
        // Saves the whole list, so the removal made in activateCert is persisted.
        SharedPrefrencesFunctions.saveInactiveCertificates(inactiveCerts, requireActivity())
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CertificateActivationFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): CertificateActivationFragment {
            // The parameters are not stored, and the arguments start as an empty Bundle. A caller
            // must add ISSUED_CERTIFICATE before the fragment is shown; otherwise
            // restoreIssuedCert returns null.
            val fragment = CertificateActivationFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
