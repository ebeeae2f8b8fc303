package ir.co.quaberex.dastinemodule.exception;

/** Thrown when a command cannot go on because no PIN was given within the PIN window. */
public class CommandNotSpecifiedException extends RuntimeException {
}
