/*
 * Holds six string fields that Gson maps to and from JSON keys of the same names. @Expose only
 * matters when Gson is built to exclude fields that lack it.
 */
package taldabex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateServiceResult {
    @SerializedName("currentVersion")
    @Expose
    public String currentVersion;
    @SerializedName("currentDescription")
    @Expose
    public String currentDescription;
    @SerializedName("lastVersion")
    @Expose
    public String lastVersion;
    @SerializedName("lastDescription")
    @Expose
    public String lastDescription;
    @SerializedName("attribute")
    @Expose
    public String attribute;
    @SerializedName("tag")
    @Expose
    public String tag;

}
