package prirobex;

import java.io.Serializable;

/**
 * Pairs a key id with its certificate. Both references are stored and returned as given.
 * Serializing an instance also requires X509Certificate2 to be serializable.
 */
public class CertificateContainer implements Serializable {
    /**
     * Constructor
     *
     * @param id
     *            the ID of the container
     * @param certificate
     *            the certificate the container holds
     */
    public CertificateContainer(byte[] id, X509Certificate2 certificate) {
        this.keyId = id;
        this.certificate = certificate;
    }

    /**
     * Returns the contained certificate
     *
     * @return the contained certificate
     */
    public X509Certificate2 getCertificate() {
        return this.certificate;
    }

    /**
     * Returns the container's id
     *
     * @return the container's id
     */
    public byte[] getKeyId() {
        return this.keyId;
    }

    /**
     * The certificate of the container
     */
    private X509Certificate2 certificate;

    /**
     * The id of the container
     */
    private byte[] keyId;

    private static final long serialVersionUID = 7953912279297289766L;
}
