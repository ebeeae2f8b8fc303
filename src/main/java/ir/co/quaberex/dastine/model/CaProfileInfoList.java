package ir.co.quaberex.dastine.model;

import c.c.c.y.a;
import c.c.c.y.c_2;

import java.util.ArrayList;

/**
 * The success flag is text, with a profile type and a list of Profile entries.
 */
public class CaProfileInfoList {
    @a
    @c_2("IsSuccess")
    public String isSuccess;


    @a
    @c_2("ProfileType")
    public String profileType;

    @a
    @c_2("Profile")
    public ArrayList<Profile> profile;
}
