package ir.co.quaberex.dastinemodule.service;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.exception.CommandNotSpecifiedException;
import ir.co.quaberex.dastinemodule.rpc.DastineRPC;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The WebSocket server that web pages on the phone talk to: each text frame is one JSON command,
 * answered on the same connection by DastineServerActors, or later by a screen through
 * sendResponse.
 */
public class DastineServer extends WebSocketServer {
    public static final int PORT = 51356;
    private static final Gson gson = new Gson();

    public DastineServer() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
        DastineServerActors.init(gson);
    }

    /** Sends the reply on its connection, if that is still open. */
    public static void sendResponse(DastineRPC rpc) {
        WebSocket connection = rpc.getConnection();
        if (connection != null && connection.isOpen())
            connection.send(gson.toJson(rpc));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        App.newConnection(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        App.removeConnection(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        DastineServerActors.getInstance().handleMessage(message, conn, App.getConnectionData(conn))
                .subscribe(response -> {
                    if (conn.isOpen()) conn.send(response);
                }, error -> {
                    // No PIN came within the PIN window.
                    if (error instanceof CommandNotSpecifiedException) {
                        DastineRPC rpc = DastineRPC.pinTimeOut(new JsonParser().parse(message)
                                .getAsJsonObject().get("command").getAsString());
                        rpc.setConnection(conn);
                        sendResponse(rpc);
                    }
                });
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
