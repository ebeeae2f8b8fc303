/*
 * Fetches mobile certificates for the given query parameters and closes the progress dialog. It
 * then either opens the revoke-duplicate screen with the first certificate or shows the server's
 * error code and message. Any exception from the call or from reading the response ends in one
 * catch, which shows a generic error dialog on the UI thread.
 */
package ir.co.quaberex.dastine

import android.view.View
import ir.co.quaberex.dastine.model.webservice.CertificateApi
import ir.co.quaberex.dastine.views.CustomErrorCodeDialog
import ir.co.quaberex.dastine.views.CustomErrorDialog

internal suspend fun IssueCertFragment.runGetCertificate(
    certApi: CertificateApi,
    queryMap: HashMap<String, String>
) {
    try {
        val res = certApi.getAllMobileCert(queryMap)
        // The progress dialog is closed before the response is examined, so it is gone on both the
        // success and the server-error paths.
        if (pDialog != null && pDialog!!.isShowing) {
            pDialog!!.cancel()
        }
        if (res != null) {
            // A null body makes !! throw, and the catch below turns that into the generic error
            // dialog.
            if (res.body()!!.isSuccess) {
                "Cert result: ${res.body()!!.certList[0] as String}"
                // An empty certList makes index 0 throw, which also ends in the catch; a null
                // first entry skips navigation.
                val firstRecievedCert =
                    res.body()!!.certList[0]

                firstRecievedCert?.let {
                    goToRevokeDuplicateCertFragment(it)
                }
            } else {
                // Shows the server's errorCode and errorMessage rather than a fixed text.
                val customErrorCodeDialog = CustomErrorCodeDialog(
                    requireContext(),
                    "\u062e\u0637\u0627 \u062f\u0631 \u0641\u0631\u0627\u06cc\u0646\u062f",
                    "${res.body()!!.errorCode.toString()} کد خطا: ",
                    res.body()!!.errorMessage,
                    "\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645"
                )

                customErrorCodeDialog.btnConfirm.setOnClickListener { v: View ->
                    IssueCertFragment.preventTwoClick(v)
                    customErrorCodeDialog.dismiss()
                }

                customErrorCodeDialog.show()
            }
            res.body().toString()
        }
    } catch (e: Exception) {
        if (pDialog != null && pDialog!!.isShowing) {
            pDialog!!.cancel()
        }
        // The dialog is built and shown on the activity's UI thread.
        requireActivity().runOnUiThread {
            val customErrorDialog = CustomErrorDialog(
                requireContext(),
                "\u067e\u0627\u06cc\u0627\u0646 \u0641\u0631\u0627\u06cc\u0646\u062f",
                "\u0641\u0631\u0627\u06cc\u0646\u062f \u0627\u0628\u0637\u0627\u0644 \u0628\u0627 \u062e\u0637\u0627 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f.",
                "\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645"
            )

            customErrorDialog.btnConfirm.setOnClickListener { v: View ->
                IssueCertFragment.preventTwoClick(v)
                customErrorDialog.dismiss()
            }

            customErrorDialog.show()
        }
    }
}
