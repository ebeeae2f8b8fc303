/*
 * Describes one sign request as six strings, with the date kept as text. Gson maps each field from
 * a capitalised JSON key such as "Id" or "ImageURL".
 */
package ir.co.quaberex.dastine.model

import com.google.gson.annotations.SerializedName

data class SignRequest (
    @SerializedName("Id")
    val id : String,
    @SerializedName("Owner")
    val owner : String,
    @SerializedName("Subject")
    val subject : String,
    @SerializedName("URL")
    val url : String,
    @SerializedName("ImageURL")
    val imageUrl : String,
    @SerializedName("Date")
    val date : String
)
