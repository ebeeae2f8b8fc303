/*
 * Exchanges APDUs with a card over either an NFC IsoDep tag, set by resolveNFCIntent, or the first
 * listed USB reader, opened by cardConnect. transmit prefers a connected tag and records the path
 * it used in selectedInterface, which setRemoveEvent reads. setPermissionEvent and setRemoveEvent
 * start background tasks that poll until a reader grants permission, or until the card or tag is
 * gone. Each task then posts what 1 or 3 (permission) or 2 (removal) to the handler field, which
 * both tasks share.
 */
package ir.co.quaberex.dastinelib;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import card.reader.error.ReaderException;
import card.reader.usb.CardReader;
import card.reader.usb.UsbCardReader;

import java.io.IOException;
import java.util.List;

public class CardChannel {

    private UsbCardReader usbReader;
    private IsoDep myTag;
    private Handler handler;
    /**
     * The two IsSet flags are raised when an event task starts and cleared in its onPostExecute;
     * readerPermited carries the permission task's outcome to its onPostExecute.
     */
    private boolean permisionIsSet, removeIsSet, readerPermited;
    private INTERFACE selectedInterface, permissionInterface, removeInterface;
    private Context context;
    PermissionThread permissionThread;
    RemoveThread removeThread;

    public CardChannel(Context context) {
        this.context = context;

    }

    /**
     * Connects the tag and sets a 5000 ms timeout only when it is not already connected; an
     * IOException prints the trace and yields null instead of a response.
     */
    private byte[] transceives(byte[] bytes) {
        byte[] sub = null;
        try {
            if (!myTag.isConnected()) {
                myTag.connect();
                myTag.setTimeout(5000);
            }
            myTag.getHistoricalBytes();
            sub = myTag.transceive(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return sub;
        }
        return sub;
    }

    /**
     * Uses the first listed reader and returns false when none is listed, when no card is present
     * after opening, or on ReaderException; the reader stays in usbReader even when false is
     * returned.
     */
    public boolean cardConnect() {
        List<UsbCardReader> deviceList = UsbCardReader.listReaders(context);
        if (deviceList.size() == 0) {
            return false;
        }
        usbReader = deviceList.get(0);
        usbReader.setMode(CardReader.MODE_DEFAULT);
        try {
            usbReader.open();
            usbReader.hasPermission();
            if (usbReader.isCardPresent()) {
                usbReader.powerOn((byte) 3);
                return true;
            }
        } catch (ReaderException e) {
            return false;
        }
        return false;
    }

    /**
     * A true isCardAvailable skips reconnecting; otherwise the full lookup and power-on of
     * cardConnect runs.
     */
    public boolean connectCard() {
        if (!isCardAvailable()) {
            return cardConnect();
        }
        return true;
    }

    /**
     * Closes the tag, then drops the references.
     */
    public boolean disconnect() {
        try {
            if (myTag != null)
                myTag.close();
            myTag = null;
            usbReader = null;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public INTERFACE getSelectedInterface() {
        return selectedInterface;
    }

    /**
     * Any exception, such as no reader yet chosen by cardConnect or the permission task, gives
     * false.
     */
    public boolean hasPermission() {
        try {
            return usbReader.hasPermission();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * For the USB path it opens the reader and powers it on before asking whether a card is
     * present; any exception, including no reader having been chosen, returns false.
     */
    public boolean isCardAvailable() {
        try {
            if ((myTag != null) && myTag.isConnected())
                return true;

            if (!usbReader.equals(null)) {
                usbReader.open();
                usbReader.powerOn((byte) 3);
                if (usbReader.isCardPresent()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Actions other than NFC return true without touching myTag. A tag without IsoDep leaves myTag
     * null and returns false.
     */
    public boolean resolveNFCIntent(Intent intent) {
        String action = intent.getAction();

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // IsoDep.get returns null for a tag without ISO-DEP support, which leads to the false
            // return below.
            myTag = IsoDep.get(tag);
            if (myTag == null)
                return false;
            if ((myTag != null) && !myTag.isConnected()) {
                try {
                    myTag.connect();
                    myTag.setTimeout(5000);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns SUCCESSFUL once the task is queued; the permission outcome arrives later as message
     * what 1 (granted) or 3 (not granted).
     */
    public int setPermissionEvent(Handler hand) {
        try {
            permisionIsSet = true;
            handler = hand;
            permissionThread = new PermissionThread();
            permissionThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (Exception ex) {
            return DastineErrorCode.E_UNKNOWN.getValue();
        }

        return DastineErrorCode.SUCCESSFUL.getValue();
    }

    /**
     * Checks run in this order: an event already pending, no interface selected yet (set only by
     * transmit or setSelectedInterface), contactless without a connected tag, contact with no
     * reader listed, and contact whose card isCardAvailable cannot find. The removal task starts
     * only when all of them pass.
     */
    public int setRemoveEvent(Handler hand) {
        removeInterface = selectedInterface;
        if (removeIsSet)
            return DastineErrorCode.E_EVENT_ALREADY_SET.getValue();

        if (removeInterface == null) {
            removeIsSet = false;
            return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.getValue();
        }

        if ((removeInterface == INTERFACE.ContactLess) && ((myTag == null) || !myTag.isConnected())) {
            removeIsSet = false;
            return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.getValue();
        }

        List<UsbCardReader> deviceList = UsbCardReader.listReaders(context);
        if ((removeInterface == INTERFACE.Contact) && (deviceList.size() == 0)) {
            removeIsSet = false;
            return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.getValue();
        }

        try {
            if ((removeInterface == INTERFACE.Contact) && !isCardAvailable()) {
                return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.getValue();
            }
        } catch (Exception ex) {
            removeIsSet = false;
            return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.getValue();
        }

        removeIsSet = true;
        handler = hand;
        removeThread = new RemoveThread();
        removeThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedInterface.toString());

        return DastineErrorCode.SUCCESSFUL.getValue();

    }

    public void setSelectedInterface(INTERFACE selectedInterface) {
        this.selectedInterface = selectedInterface;
    }

    /**
     * The tag wins when both transports are available, and selectedInterface is updated to the
     * path actually used, so a later setRemoveEvent watches that transport.
     */
    public ResponseAPDU transmit(CommandAPDU commandAPDU) throws ReaderException {
        Common.byteArrayToHexString(commandAPDU.getBytes());
        byte c[] = null;

        if (myTag != null && myTag.isConnected()) {
            selectedInterface = INTERFACE.ContactLess;
            c = transceives(commandAPDU.getBytes());
        } else if ((usbReader != null) && usbReader.isCardPresent()) {
            selectedInterface = INTERFACE.Contact;
            c = usbReader.transmit(commandAPDU.getBytes());
        }
        Common.byteArrayToHexString(c);
        ResponseAPDU d = new ResponseAPDU(c);

        return d;
    }

    /**
     * Spins until at least one USB reader is listed, keeps the first in usbReader and tries to
     * open it, ignoring failure, then spins until the first listed reader reports permission.
     * readerPermited becomes true only if both loops finish without an exception.
     */
    private class PermissionThread extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                while (UsbCardReader.listReaders(context).size() == 0) {
                }
                usbReader = UsbCardReader.listReaders(context).get(0);
                try {
                    usbReader.open();
                } catch (Exception ex) {
                }
                while (!UsbCardReader.listReaders(context).get(0).hasPermission()) {
                }

                readerPermited = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return strings[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String testData) {
            try {
                permisionIsSet = false;
                Message msg = handler.obtainMessage();
                if (readerPermited) {
                    msg.what = 1;
                    readerPermited = false;
                } else {
                    msg.what = 3;
                }
                handler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For Contact it uses usbReader, or the first listed reader when none is kept, retries open
     * until it succeeds, and blocks in waitForState until the card is absent; otherwise it spins
     * while the tag stays connected.
     */
    private class RemoveThread extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                List<UsbCardReader> deviceList = UsbCardReader.listReaders(context);

                if (selectedInterface == INTERFACE.Contact) {
                    UsbCardReader reader = usbReader;
                    if (reader == null)
                        reader = deviceList.get(0);
                    boolean b = false;
                    // retry until the reader opens
                    while (!b) {
                        try {
                            reader.open();
                            b = true;
                        } catch (Exception ex) {
                        }
                    }
                    reader.waitForState(CardReader.STATE_ABSENT);

                } else {
                    boolean b = true;
                    while (b) {
                        b = myTag.isConnected();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strings[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String testData) {
            try {
                removeIsSet = false;
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
