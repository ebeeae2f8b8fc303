// Stand-in for the USB card-reader library's error type (card.reader.error.ReaderException),
// which no registry serves: raised when the reader is gone or the card does not answer.
package card.reader.error;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
