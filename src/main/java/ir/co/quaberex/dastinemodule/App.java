/*
 * Keeps a process-wide registry of open WebSocket connections. Each connection gets a numeric id
 * and a ConnectionData built with the shared appCrypto. newConnection assigns ids from a counter,
 * and removeConnection drops both entries and resets that connection's crypto. Activities receive
 * an id as an intent extra, or fall back to LastConnectionId, then call getConnection followed by
 * getConnectionData. onCreate builds appCrypto, so each ConnectionData gets whatever appCrypto
 * holds when the connection registers.
 */
package ir.co.quaberex.dastinemodule;

import android.content.Context;
import android.util.SparseArray;

import androidx.multidex.MultiDex;

import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinelib.DastineApplication;
import ir.co.quaberex.dastinemodule.model.ConnectionData;
import ir.co.quaberex.dastinemodule.util.ParameterizedRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;

@SuppressWarnings("JavadocBlankLines")
public class App extends DastineApplication {
    /**
     * getAndIncrement hands out ids 0, 1, 2 and so on. After three connections LastConnectionId
     * returns 2, and before any connection it returns -1.
     */
    private static AtomicInteger connectionIdCounter = new AtomicInteger(0);
    /**
     * This map and connectionsByID are changed together only inside synchronized static methods,
     * so the class lock keeps the two in step.
     */
    private static final HashMap<WebSocket, ConnectionData> connections =
          new HashMap<>();
    private static final SparseArray<WebSocket> connectionsByID =
          new SparseArray<>();

    public static App app;
    public static Crypto appCrypto;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so that MultiDex can load secondary dex files before
        // any other application code needs their classes.
        MultiDex.install(this);
    }

    public static int LastConnectionId() {
        return connectionIdCounter.get() - 1;
    }


    /**
     * The runnable runs while the class lock is held. It must not add or remove connections,
     * because that would change the map during iteration.
     */
    public static synchronized void forEachConnection(
          ParameterizedRunnable<Map.Entry<WebSocket, ConnectionData>> runnable) {
        for(Map.Entry<WebSocket, ConnectionData> c : connections.entrySet()) {
            runnable.run(c);
        }
    }

    public static synchronized WebSocket getConnection(int id) {
        return connectionsByID.get(id);
    }

    public static synchronized ConnectionData getConnectionData(WebSocket connection) {
        return connections.get(connection);
    }

    /**
     * If anything throws, the exception is only printed and the two maps may be left out of step.
     */
    public static synchronized void newConnection(WebSocket connection) {
        try {
            int conID = connectionIdCounter.getAndIncrement();
            connectionsByID.put(conID, connection);
            connections.put(connection, new ConnectionData(conID, appCrypto));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void removeConnection(WebSocket connection) {
        ConnectionData cd = connections.remove(connection);
        // Resetting the removed entry's crypto discards the per-connection token state when the
        // socket goes away.
        if(cd != null && cd.crypto != null) cd.crypto.reset();
        try {
            // SparseArray.indexOfValue compares by identity. For a connection that is not in the
            // id map, any exception from the removal is ignored.
            connectionsByID.removeAt(connectionsByID.indexOfValue(connection));
        } catch(Exception ignored) {}
    }

    @Override protected String getSmSeed() {
        return getString(R.string.sm_seed);
    }

    @Override protected int getCmKeyVersion() {
        // Integer.valueOf throws NumberFormatException if the key-version resource is not a
        // decimal integer.
        return Integer.valueOf(getString(R.string.sm_keyVersion));
    }

    @Override public void onCreate() {
        super.onCreate();
        app = this;
        try {
            Context ctx = getApplicationContext();
            // If construction fails, the exception is printed and appCrypto stays null, which
            // later connections then receive.
            appCrypto = new Crypto(ctx, getString(R.string.sm_seed),
                  Integer.valueOf(getString(R.string.sm_keyVersion)));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
