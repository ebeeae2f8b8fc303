/*
 * Gson builds this payment-confirmation reply from the JSON keys that each SerializedName gives.
 */
package ir.co.quaberex.dastine.model.webservice.results

import com.google.gson.annotations.SerializedName

/**
 * paymentId is a nullable String, not a number.
 */
data class PaymentConfirmResult(
        @SerializedName("IsSuccess") val isSuccess: Boolean,
        @SerializedName("Description") val description: String?,
        @SerializedName("ErrorCode") val errorCode: Int?,
        @SerializedName("ErrorMessage") val errorMessage: String?,
        @SerializedName("PaymentId") val paymentId: String?
)
