/*
 * Request body for revoking a certificate. The reason is a nullable Int, and the customer code key
 * is all lower-case, "customercode".
 */
package ir.co.quaberex.dastine.model.webservice

import com.google.gson.annotations.SerializedName

data class RevokeCertificateRequest(
    @SerializedName("certificate")
    val certificate: String?,
    @SerializedName("revokeCertReason")
    val revokeCertReason: Int?,
    @SerializedName("signature")
    val signature: String?,
    @SerializedName("customercode")
    val customercode: String?,
)
