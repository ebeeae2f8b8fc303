/*
 * Gson fills one profile list entry; each field takes its text from the JSON key in its
 * @SerializedName, so the Java field names, capitalized ProfileName and InputType included, can
 * change without changing the mapping.
 */
package ir.co.quaberex.dastine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {

    @Expose
    @SerializedName("ProfileName")
    public String ProfileName;

    @Expose
    @SerializedName("Description")
    public String description;

    @Expose
    @SerializedName("Price")
    public String price;

    @Expose
    @SerializedName("FaceAuth")
    public String faceAuth;
    @Expose
    @SerializedName("Approval")
    public String approval;
    @Expose
    @SerializedName("InputType")
    public String InputType;
    @Expose
    @SerializedName("SubjectDNConfig")
    public String subjectDNConfig;
}
