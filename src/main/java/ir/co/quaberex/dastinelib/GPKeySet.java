package ir.co.quaberex.dastinelib;

/** The session keys of a secure channel, as a SessionKeyProvider hands them out. */
public class GPKeySet {
}
