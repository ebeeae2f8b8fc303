// Stand-in for the USB card-reader library's reader type (card.reader.usb.CardReader), which no
// registry serves: the constants and calls CardChannel uses.
package card.reader.usb;

import card.reader.error.ReaderException;

public abstract class CardReader {
    public static final int MODE_DEFAULT = 0;
    public static final int STATE_ABSENT = 1;
    public static final int STATE_PRESENT = 2;

    public abstract void setMode(int mode);

    public abstract void open() throws ReaderException;

    public abstract boolean hasPermission() throws ReaderException;

    public abstract boolean isCardPresent() throws ReaderException;

    public abstract byte[] powerOn(byte voltage) throws ReaderException;

    public abstract byte[] transmit(byte[] command) throws ReaderException;

    public abstract void waitForState(int state) throws ReaderException;
}
