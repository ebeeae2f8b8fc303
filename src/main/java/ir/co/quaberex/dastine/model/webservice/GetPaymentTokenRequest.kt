/*
 * Carries the request body for obtaining a payment token, each property bound to a JSON key
 * through Gson's SerializedName.
 */
package ir.co.quaberex.dastine.model.webservice

import com.google.gson.annotations.SerializedName

data class GetPaymentTokenRequest(

    @field:SerializedName("provider")
    val provider: String?,

    @field:SerializedName("amount")
    val amount: Int?,

    @field:SerializedName("callBackURL")
    val callBackURL: String?,

    @field:SerializedName("mobile")
    val mobile: String?,

    @field:SerializedName("nationalCode")
    val nationalCode: String?,

    @field:SerializedName("customerCode")
    val customerCode: String?,

    @field:SerializedName("trackingCode")
    val trackingCode: String?,

    @field:SerializedName("productName")
    val productName: String?,

    @field:SerializedName("paierName")
    val payerName: String?
)
