package ir.co.quaberex.dastine.model.webservice

import com.google.gson.annotations.SerializedName

/**
 * The reason is a string here, sent as JSON text. The key "customercode" is all lower-case.
 */
data class ConfirmReceivedCertRequest(
        @SerializedName("certificate")
        val certificate: String?,
        @SerializedName("revokeCertReason")
        val revokeCertReason: String?,
        @SerializedName("signature")
        val signature: String?,
        @SerializedName("customercode")
        val customercode: String?,
)
