/*
 * Gson reads a certificate revocation response into a required success flag and a nullable
 * description, error code and error message.
 */
package ir.co.quaberex.dastine.model.webservice.results

import com.google.gson.annotations.SerializedName

data class RevokeCertificateResult (@SerializedName("IsSuccess") val isSuccess : Boolean,
                                    @SerializedName("Description") val description : String?,
                                    @SerializedName("ErrorCode") val errorCode : Int?,
                                    @SerializedName("ErrorMessage") val errorMessage : String?
)
