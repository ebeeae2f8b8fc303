/*
 * Activity that runs the card workflow on the scdroid SCActivity base: onResume starts execution
 * through ExecuteCard, createSCThread supplies the worker thread, and card messages are mapped to
 * Events.
 */
package ir.co.quaberex.dastinelib;

import android.os.Message;

import com.scdroid.util.SCActivity;

public class SmartCardActivity  extends SCActivity {

    @Override
    protected void handleSCMessage(Message msg) {
        // msg.what is used as an Events ordinal, so a value outside the enum's range throws; each
        // listed event falls through to break with no action.
        Events event = Events.values()[msg.what];
        switch (event) {
            case WAITING_READER_CONNECT:
            case READER_CONNECTED:
            case WAITING_CARD_INSERT:
            case CARD_INSERTED:
            case WAITING_CARD_REMOVE:
            case CARD_REMOVED:
            case RUN_COMMANDS_BEFORE:
            case RUN_COMMANDS_AFTER:
            case RUN_COMMANDS_ERROR:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ExecuteCard();
    }

    @Override
    protected SCActivity.SCThread createSCThread() {
        return new SmartCardActivity.SCThread();
    }

    class SCThread extends SCActivity.SCThread {
    }
}
