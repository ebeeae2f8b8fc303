/*
 * Declares the operations a token implementation offers: plain and CMS signing, CMS decryption
 * with a chosen certificate and PIN, PIN change and unblock, reading the serial number, images,
 * printed and custom data, and listing certificates.
 */
package ir.co.quaberex.dastinelib;

import java.util.List;

import prirobex.X509Certificate2;

@SuppressWarnings({"unused", "RedundantSuppression"})
public interface Token {
    String sign(String plainText, X509Certificate2 certificate, String pinCode, String algorithm);

    String cmsSign(String plainText, X509Certificate2 certificate, String pinCode, String algorithm,
                   boolean attach);

    String cmsDecrypt(String encryptedData, X509Certificate2 certificate, String pinCode);

    String changePIN(String oldPin, String newPin);

    String unblockPIN(String pukCode, String newPin);

    // readSerialNumber is the only method that declares CardException; every other method hands
    // its outcome back through the returned String or list.
    String readSerialNumber() throws CardException;

    String readFingerprintImage(String pin);

    String readFaceImage(String pin);

    String readSignatureImage(String pin);

    String readValidationData(String token);

    String readPrintedInformation(String pin);

    String readExtendedPrintedData(String pin);

    String getCustomField(int dataID, String pin);

    List<X509Certificate2> getAllCertificatesFromToken(String token, String pin);
}
