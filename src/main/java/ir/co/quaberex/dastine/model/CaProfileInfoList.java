/*
 * Gson fills these fields from a profile list reply: a success flag kept as text, the profile
 * type, and a list of Profile entries read from the JSON key Profile.
 */
package ir.co.quaberex.dastine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CaProfileInfoList {
    @Expose
    @SerializedName("IsSuccess")
    public String isSuccess;


    @Expose
    @SerializedName("ProfileType")
    public String profileType;

    @Expose
    @SerializedName("Profile")
    public ArrayList<Profile> profile;
}
