/*
 * Holds the sign requests that Gson reads from the JSON key "r".
 */
package ir.co.quaberex.dastine.model

import com.google.gson.annotations.SerializedName

data class SignReqList (
    @SerializedName("r")
    val list:List<SignRequest>
)
