package ir.co.quaberex.dastine.model;

import c.c.c.y.a;
import c.c.c.y.c_2;

/**
 * Availability is kept as text, along with the service's description.
 */
public class IsAvailableResult {
    @a
    @c_2("IsAvailable")
    public String isAvailable;

    @a
    @c_2("Description")
    public String description;

}
