/*
 * Carries the provider, order id and token that confirm a payment, serialized under keys matching
 * the property names.
 */
package ir.co.quaberex.dastine.model.webservice

import com.google.gson.annotations.SerializedName

data class PaymentConfirmRequest(

    @field:SerializedName("provider")
    val provider: String?,

    @field:SerializedName("orderId")
    val orderId: String?,

    @field:SerializedName("token")
    val token: String?


)
