/*
 * Gson fills these fields from an availability reply: the IsAvailable flag kept as text, and its
 * Description.
 */
package ir.co.quaberex.dastine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IsAvailableResult {
    @Expose
    @SerializedName("IsAvailable")
    public String isAvailable;

    @Expose
    @SerializedName("Description")
    public String description;

}
