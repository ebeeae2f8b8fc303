// Stand-in for the USB card-reader library (card.reader.usb.UsbCardReader), which no registry
// serves. There is no USB device on the host: a reader is "plugged in" by the host (a test or the
// start class) with plug(), and a card put in it with insert(). transmit() hands each APDU to the
// card and returns its answer (data and status word).
package card.reader.usb;

import android.content.Context;

import card.reader.error.ReaderException;

import java.util.ArrayList;
import java.util.List;

public class UsbCardReader extends CardReader {

    /** A card in the reader: answers one command APDU with a response APDU. */
    public interface Card {
        byte[] atr();

        byte[] transmit(byte[] command);
    }

    private static final List<UsbCardReader> plugged = new ArrayList<>();

    private volatile Card card;
    private boolean open;
    private boolean powered;

    public static synchronized List<UsbCardReader> listReaders(Context context) {
        return new ArrayList<>(plugged);
    }

    public static synchronized UsbCardReader plug() {
        UsbCardReader reader = new UsbCardReader();
        plugged.add(reader);
        return reader;
    }

    public static synchronized void unplugAll() {
        for (UsbCardReader r : plugged) r.remove();
        plugged.clear();
    }

    public synchronized void insert(Card card) {
        this.card = card;
        powered = false;
        notifyAll();
    }

    public synchronized void remove() {
        card = null;
        powered = false;
        notifyAll();
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public synchronized void open() throws ReaderException {
        if (!plugged.contains(this)) throw new ReaderException("reader unplugged");
        open = true;
    }

    @Override
    public boolean hasPermission() {
        return true;
    }

    @Override
    public boolean isCardPresent() {
        return card != null;
    }

    @Override
    public synchronized byte[] powerOn(byte voltage) throws ReaderException {
        if (!open) throw new ReaderException("reader not open");
        if (card == null) throw new ReaderException("no card");
        powered = true;
        return card.atr();
    }

    @Override
    public synchronized byte[] transmit(byte[] command) throws ReaderException {
        if (card == null || !powered) throw new ReaderException("no powered card");
        return card.transmit(command);
    }

    @Override
    public synchronized void waitForState(int state) throws ReaderException {
        try {
            while ((state == STATE_ABSENT) == (card != null)) wait();
        } catch (InterruptedException e) {
            throw new ReaderException("interrupted");
        }
    }
}
