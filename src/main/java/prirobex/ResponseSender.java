package prirobex;

import connection.TCPClient;

/**
 * The ResponseSender class deals with errors on the card side and sends error codes as response. 
 */
public class ResponseSender extends Exception {

    /**
     * Sends the status word to the connection and always throws a
     * StatusWordException.
     * 
     * @param sw
     *            the short representation of the status word
     * @param externalConnection
     *            the connection that receives the status word, may be null
     * 
     * @throws StatusWordException
     *             the status word exception
     */

    public static void sendStatus(short sw, TCPClient externalConnection) {

        try {

        	if (sw == (short) 0x9000) {

				if (externalConnection != null) {
					externalConnection.sendMessage("9000");
				}

				throw new StatusWordException();

        	} else {
				
				if (externalConnection != null) {
					externalConnection.sendMessage(Integer.toHexString(sw & 0xFFFF));
				}

				throw new StatusWordException();
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

	public static short getStatus(short s) {
        return s;
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
