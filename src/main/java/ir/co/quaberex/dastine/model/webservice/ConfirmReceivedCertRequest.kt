package ir.co.quaberex.dastine.model.webservice

import com.google.gson.annotations.SerializedName

/**
 * The key "customercode" is all lower-case.
 */
data class ConfirmReceivedCertRequest(
        @SerializedName("certificate")
        val certificate: String?,
        @SerializedName("trackingCode")
        val trackingCode: String?,
        @SerializedName("signature")
        val signature: String?,
        @SerializedName("customercode")
        val customercode: String?,
)
