package ir.co.quaberex.dastine.model.webservice.results

/**
 * Only IsSuccess is non-nullable, so check Certificate for null before using it.
 */
data class IssueCertificateByTrackingCodeResult(val IsSuccess : Boolean,
                                                val Description : String?,
                                                val ErrorCode : Int?,
                                                val ErrorMessage : String?,
                                                val Certificate : String?
)
