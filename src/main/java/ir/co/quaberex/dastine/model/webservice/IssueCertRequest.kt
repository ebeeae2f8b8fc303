/*
 * Request body for issuing a certificate from the CA and profile names, payment and tracking
 * identifiers, a signature, a customer code and a CSR.
 */
package ir.co.quaberex.dastine.model.webservice

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and each JSON key matches its property name.
 */
data class IssueCertRequest (
        @SerializedName("caName")
        val caName : String?,
        @SerializedName("profileName")
        val profileName: String?,
        @SerializedName("paymentId")
        val paymentId: String?,
        @SerializedName("signature")
        val signature: String?,
        @SerializedName("customerCode")
        val customerCode: String?,
        @SerializedName("trackingCode")
        val trackingCode: String?,
        @SerializedName("csr")
        val csr: String?
)
