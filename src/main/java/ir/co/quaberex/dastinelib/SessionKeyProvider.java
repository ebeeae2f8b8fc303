package ir.co.quaberex.dastinelib;

public interface SessionKeyProvider {
    /**
     * Get the session keys to be used for secure communications with the card.
     *
     * @return a set of session keys.
     */
    public GPKeySet getSessionKeys(int cardKeySetId,
                                          byte[] hostCryptogram, byte[]... cardCryptogram) throws GPException;

    /**
     * Return the version number of the key set to be used when creating initial
     * secure channel session.
     *
     * @return The key version to use when initiating secure channel.
     */
    public int getKeysetVersion();

    /**
     * Return the id of a key set to be used when creating an initial secure
     * channel session.
     *
     * @return The key id to be used when creating the initial secure channel
     * session.
     */
    public int getKeysetID();
}
