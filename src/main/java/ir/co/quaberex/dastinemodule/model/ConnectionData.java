package ir.co.quaberex.dastinemodule.model;

import ir.co.quaberex.dastinelib.Crypto;

/**
 * What the service keeps for one page connection: its id, the Crypto it works with, the config
 * the page set (the defaults until SetConfig) and the PIN entered for it ("" none yet, null
 * cancelled).
 */
public class ConnectionData {
    public final int id;
    public Crypto crypto;
    public AppConfig config = new AppConfig();
    public String globalPin = "";

    public ConnectionData(int id, Crypto crypto) {
        this.id = id;
        this.crypto = crypto;
    }
}
