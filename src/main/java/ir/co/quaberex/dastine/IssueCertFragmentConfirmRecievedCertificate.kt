/*
 * Confirms with the certificate web service that an issued certificate was received. It runs as a
 * suspend extension on IssueCertFragment. On any exception it closes the fragment's progress
 * dialog and shows an error dialog.
 */
package ir.co.quaberex.dastine

import android.view.View
import ir.co.quaberex.dastine.model.webservice.CertificateApi
import ir.co.quaberex.dastine.views.CustomErrorDialog

internal suspend fun IssueCertFragment.runConfirmRecievedCertificate(
    certApi: CertificateApi,
    certificate: String,
    trackingCode: String,
    signature: String,
    customerCode: String
) {
    try {
        // Sends the certificate, tracking code, signature and customer code in one call; a
        // successful reply needs no further UI work here.
        val res = certApi.confirmReceivedCertificate(
            certificate, trackingCode, signature, customerCode
        )
        if (res != null) {
            "RecievedCertConfirmation: ${res.body()}"
        }
    } catch (e: Exception) {
        "Exception: ${e}) "
        // Cancels the shared progress dialog only when it exists and is still visible.
        if (pDialog != null && pDialog!!.isShowing) {
            pDialog!!.cancel()
        }
        val customErrorDialog = CustomErrorDialog(
            requireContext(),
            "\u067e\u0627\u06cc\u0627\u0646 \u0641\u0631\u0627\u06cc\u0646\u062f",
            "\u062a\u0627\u06cc\u06cc\u062f \u062f\u0631\u06cc\u0627\u0641\u062a \u06af\u0648\u0627\u0647\u06cc \u0628\u0627 \u062e\u0637\u0627 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f.",
            "\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645"
        )

        // The confirm button calls preventTwoClick on the tapped view, then dismisses the dialog.
        customErrorDialog.btnConfirm.setOnClickListener { v: View ->
            IssueCertFragment.preventTwoClick(v)
            customErrorDialog.dismiss()
        }

        customErrorDialog.show()
    }
}
