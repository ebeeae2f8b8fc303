package ir.co.quaberex.dastine.model;

import c.c.c.y.a;
import c.c.c.y.c_2;

/**
 * One certificate profile. Price, face auth, approval and input type all arrive as text.
 */
public class Profile {

    @a
    @c_2("ProfileName")
    public String ProfileName;

    @a
    @c_2("Description")
    public String description;

    @a
    @c_2("Price")
    public String price;

    @a
    @c_2("FaceAuth")
    public String faceAuth;
    @a
    @c_2("Approval")
    public String approval;
    @a
    @c_2("InputType")
    public String InputType;
    @a
    @c_2("SubjectDNConfig")
    public String subjectDNConfig;
}
