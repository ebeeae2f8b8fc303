package prirobex;

/**
 * Thrown after a status word has been sent, to end the processing of the command.
 */
public class StatusWordException extends RuntimeException {
}
