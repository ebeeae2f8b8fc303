package ir.co.quaberex.dastine.model;

import c.c.c.y.a;
import c.c.c.y.c_2;

/**
 * The success flag is text, not a boolean; CA names arrive as an array.
 */
public class CaListResult {
    @a
    @c_2("IsSuccess")
    public String isSuccess;



    @a
    @c_2("CAList")
    public String[] cAList;

}
