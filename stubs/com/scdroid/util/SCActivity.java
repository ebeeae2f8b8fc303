// Stand-in for the card-reader SDK's base activity (com.scdroid.util.SCActivity), which no
// registry serves. Only what DastineActivity, SmartCardActivity and their subclasses use: a
// plain Activity that, on ExecuteCard(), runs the subclass's card thread and reports its steps
// to handleSCMessage as Events ordinals on the main thread.
package com.scdroid.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class SCActivity extends Activity {

    public enum Events {
        WAITING_READER_CONNECT, READER_CONNECTED, WAITING_CARD_INSERT, CARD_INSERTED,
        WAITING_CARD_REMOVE, CARD_REMOVED, RUN_COMMANDS_BEFORE, RUN_COMMANDS_AFTER, RUN_COMMANDS_ERROR
    }

    private final Handler scHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleSCMessage(msg);
        }
    };

    protected abstract SCThread createSCThread();

    protected abstract void handleSCMessage(Message msg);

    /** Runs the card thread once: its RunCommands between the before / after (or error) events. */
    public void ExecuteCard() {
        SCThread thread = createSCThread();
        thread.owner = this;
        thread.start();
    }

    /** The card thread of the SDK; subclasses put their card work in RunCommands. */
    public static class SCThread extends Thread {
        SCActivity owner;

        protected void RunCommands() throws Exception {
        }

        @Override
        public void run() {
            owner.scHandler.sendEmptyMessage(Events.RUN_COMMANDS_BEFORE.ordinal());
            try {
                RunCommands();
                owner.scHandler.sendEmptyMessage(Events.RUN_COMMANDS_AFTER.ordinal());
            } catch (Exception e) {
                owner.scHandler.sendEmptyMessage(Events.RUN_COMMANDS_ERROR.ordinal());
            }
        }
    }
}
