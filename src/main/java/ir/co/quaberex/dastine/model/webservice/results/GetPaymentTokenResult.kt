package ir.co.quaberex.dastine.model.webservice.results

/**
 * Only IsSuccess is non-null; callers must null-check OrderId, RedirectURL and error fields.
 */
data class GetPaymentTokenResult(
        val IsSuccess: Boolean,
        val OrderId: Int?,
        val ErrorCode: Int?,
        val ErrorMessage: String?,
        val RedirectURL: String?,
        val Description: String?
)
