package ir.co.quaberex.dastine.model.webservice.results

/**
 * Only IsSuccess is non-null; PaymentId and error fields may be null.
 */
data class PaymentConfirmResult(
        val IsSuccess: Boolean,
        val Description: String?,
        val ErrorCode: Int?,
        val ErrorMessage: String?,
        val PaymentId: String?
)
