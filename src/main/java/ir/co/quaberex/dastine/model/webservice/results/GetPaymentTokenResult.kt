/*
 * Gson maps the JSON keys of a payment-token reply onto these properties using the names given in
 * SerializedName.
 */
package ir.co.quaberex.dastine.model.webservice.results

import com.google.gson.annotations.SerializedName

/**
 * Every property except isSuccess is nullable, so keys that are absent from the reply stay null.
 */
data class GetPaymentTokenResult(
        @SerializedName("IsSuccess") val isSuccess: Boolean,
        @SerializedName("OrderId") val orderId: Int?,
        @SerializedName("ErrorCode") val errorCode: Int?,
        @SerializedName("ErrorMessage") val errorMessage: String?,
        @SerializedName("RedirectURL") val redirectURL: String?,
        @SerializedName("Description") val description: String?
)
