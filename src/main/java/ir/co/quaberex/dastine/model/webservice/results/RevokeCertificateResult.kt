package ir.co.quaberex.dastine.model.webservice.results

/**
 * Same fields as IssueCertificateByTrackingCodeResult minus Certificate, and only IsSuccess is
 * non-nullable.
 */
data class RevokeCertificateResult (val IsSuccess : Boolean,
                                    val Description : String?,
                                    val ErrorCode : Int?,
                                    val ErrorMessage : String?
)
