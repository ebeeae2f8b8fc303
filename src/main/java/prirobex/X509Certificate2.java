/*
 * Serializable holder that pairs a java.security.cert.X509Certificate with a KeyOneType provider,
 * a key-handler string and two flags. The constructors chain: the three-argument form passes
 * status true and the four-argument form passes isRevoked false. Every path therefore ends in the
 * five-argument constructor, which assigns all fields.
 */
package prirobex;

import java.io.Serializable;
import java.security.cert.X509Certificate;

public class X509Certificate2 implements Serializable {
	/**
	 * Serialized instances are checked against this value on reading; it is the same number
	 * UserData uses.
	 */
	private static final long serialVersionUID = 7953912279297289766L;

	private KeyOneType provider;
	private X509Certificate certificate;
	private String keyHandler;
	private boolean status;
	private boolean isRevoked;

	public X509Certificate2(KeyOneType provider, String keyHandler, X509Certificate certificate) {
		this(provider, keyHandler, certificate, true);
	}

	public X509Certificate2(KeyOneType provider, String keyHandler, X509Certificate certificate,
			boolean status) {
		this(provider, keyHandler, certificate, status, false);
	}

	public X509Certificate2(KeyOneType provider, String keyHandler, X509Certificate certificate,
			boolean status, boolean isRevoked) {
		super();
		this.provider = provider;
		this.certificate = certificate;
		this.keyHandler = keyHandler;
		this.status = status;
		this.isRevoked = isRevoked;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public String getKeyHandler() {
		return keyHandler;
	}

	public KeyOneType getProvider() {
		return provider;
	}

	/**
	 * status has no setter, so it keeps the value given at construction.
	 */
	public boolean getStatus() {
		return status;
	}

	public boolean isRevoked() {
		return isRevoked;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setKeyHandler(String keyHandler) {
		this.keyHandler = keyHandler;
	}

	public void setProvider(KeyOneType provider) {
		this.provider = provider;
	}

	/**
	 * Revocation can change after construction, unlike status.
	 */
	public void setRevoked(boolean isRevoked) {
		this.isRevoked = isRevoked;
	}
}
