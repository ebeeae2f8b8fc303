/*
 * Holds the response whose lowercase JSON key requestdata maps to one string.
 */
package ir.co.quaberex.dastine.model.webservice.results

import com.google.gson.annotations.SerializedName

data class ActivationResult (
    @SerializedName("requestdata")
    val requestdata: String
)
