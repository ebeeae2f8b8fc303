/*
 * Gson reads a certificate-issuing response into a success flag and optional description, error
 * code, error message and certificate string.
 */
package ir.co.quaberex.dastine.model.webservice.results

import com.google.gson.annotations.SerializedName

/**
 * Every field except isSuccess is nullable, so a key missing from the JSON leaves that field null.
 */
data class IssueCertificateByTrackingCodeResult(@SerializedName("IsSuccess") val isSuccess : Boolean,
                                                @SerializedName("Description") val description : String?,
                                                @SerializedName("ErrorCode") val errorCode : Int?,
                                                @SerializedName("ErrorMessage") val errorMessage : String?,
                                                @SerializedName("Certificate") val certificate : String?
)
