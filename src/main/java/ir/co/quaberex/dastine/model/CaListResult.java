/*
 * Gson fills these fields from a reply's IsSuccess flag, kept as text, and its CAList array of
 * strings.
 */
package ir.co.quaberex.dastine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CaListResult {
    @Expose
    @SerializedName("IsSuccess")
    public String isSuccess;



    @Expose
    @SerializedName("CAList")
    public String[] cAList;

}
