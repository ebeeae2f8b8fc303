/*
 * Holds the fields sent to request a one-time password, card data and signature included, all as
 * plain text.
 */
package ir.co.quaberex.dastine.model.webservice

/**
 * Every property is a non-null String, amount and tax included, so callers format numbers before
 * building it.
 */
data class GetOTPRequest(
    val provider: String,
    val applicationId: String,
    val customerCode: String,
    val amount: String,
    val tax: String,
    val mobile: String,
    val nationalId: String,
    val trackingCode: String,
    val productName: String,
    val paierName: String,
    val pan: String,
    val cvv2: String,
    val expiredate: String,
    val functionCode: String,
    val sign: String
)
