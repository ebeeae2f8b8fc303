/*
 * Gson reads a received-certificate confirmation into a result flag and optional description,
 * message, error code and error message.
 */
package ir.co.quaberex.dastine.model.webservice.results

import com.google.gson.annotations.SerializedName

/**
 * ResultCode is a Boolean and ErrorCode a String here, unlike the Int error codes of the other
 * results.
 */
data class RecievedCertConfirmationResult (@SerializedName("ResultCode") val resultCode : Boolean,
                                           @SerializedName("Description") val description : String?,
                                           @SerializedName("Message") val message : String?,
                                           @SerializedName("ErrorCode") val errorCode : String?,
                                           @SerializedName("ErrorMessage") val errorMessage : String?
)
