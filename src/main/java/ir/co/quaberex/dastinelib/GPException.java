package ir.co.quaberex.dastinelib;

/** Failure of a secure-channel step. */
public class GPException extends Exception {
    public GPException(String message) {
        super(message);
    }
}
