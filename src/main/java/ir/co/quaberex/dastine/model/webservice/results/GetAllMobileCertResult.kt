/*
 * Gson maps capitalised JSON keys to a success flag, a list of certificate strings, and an error
 * code and message.
 */
package ir.co.quaberex.dastine.model.webservice.results

import com.google.gson.annotations.SerializedName

data class GetAllMobileCertResult(
    @SerializedName("IsSuccess") val isSuccess:Boolean ,
    @SerializedName("CertList") val certList: List<String> ,
    @SerializedName("ErrorCode") val errorCode : Int,
    @SerializedName("ErrorMessage") val errorMessage : String)
