/*
 * Checked exception for card errors that carries a message, a cause or both, each passed straight
 * to Exception.
 */
package ir.co.quaberex.dastinelib;

public class CardException extends Exception {

    private static final long serialVersionUID = 7787607144922050628L;

    public CardException(Throwable cause) {
        super(cause);
    }

    public CardException(String message, Throwable cause) {
        super(message, cause);
    }

    public CardException(String message) {
        super(message);
    }
}
