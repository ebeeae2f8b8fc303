package ir.co.quaberex.dastinemodule.exception;

/** Thrown while answering a command whose reply is sent later, or not at all, by a screen. */
public class SkipResponseException extends RuntimeException {
}
