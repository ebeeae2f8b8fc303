package ir.co.quaberex.dastine.model.webservice.results

/**
 * The success flag here is ResultCode, and ErrorCode is a String, unlike the sibling results' Int.
 */
data class RecievedCertConfirmationResult (val ResultCode : Boolean,
                                           val Description : String?,
                                           val Message : String?,
                                           val ErrorCode : String?,
                                           val ErrorMessage : String?
)
