package ir.co.quaberex.dastine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SHA-1 thumbprints of the certificates this app revoked. Kept in preferences as a serialized
 * object, so the class and field must stay compatible with what is stored.
 */
public class RevokedCerts implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> certs = new ArrayList<>();

    public List<String> getCerts() {
        return certs;
    }

    public void add(String sha1Thumbprint) {
        certs.add(sha1Thumbprint);
    }
}
