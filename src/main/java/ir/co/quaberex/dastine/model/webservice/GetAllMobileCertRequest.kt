/*
 * Request body for fetching certificates. The JSON keys differ from the property names:
 * profileName is sent as "NationalCode" and paymentId as "trackingCode".
 */
package ir.co.quaberex.dastine.model.webservice

import com.google.gson.annotations.SerializedName

data class GetAllMobileCertRequest(
    @SerializedName("caName")
    val caName: String?,
    @SerializedName("NationalCode")
    val profileName: String?,
    @SerializedName("trackingCode")
    val paymentId: String?,
)
