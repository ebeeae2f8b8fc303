package ir.co.quaberex.dastinelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.util.encoders.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import prirobex.KeyOneType;
import prirobex.X509Certificate2;

/**
 * Facade over two certificate sources: the iDin card (IDin) and the KeyOne token (MKeyOne). Most
 * operations need a certificate picked first by one of the select methods. The provider of that
 * certificate decides which back end does the work. Results are strings, mostly the numeric
 * getValue() of a DastineErrorCode, but a few methods return its toString() instead.
 */
public class Crypto {
    private Context context;
    private String pin = "";
    private X509Certificate2 selectedCertificate;

    public IDin iDin;
    public MKeyOne keyOne;

    /**
     * Both back ends are built here, but only IDin receives the seed and key version.
     */
    public Crypto(Context context, String seed, int keyVersion) {
        this.context = context;
        iDin = new IDin(context, null, seed, keyVersion);
        keyOne = new MKeyOne(context);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the literal
        // nonLocalizedLabel is used.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String getApplicationVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback when the package lookup fails.
        return "1";
    }

    public static String getApplicationVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback when the package lookup fails.
        return "1.0.0";
    }

    public String getVersion() {
        // Example result: "App / 2.3.1".
        return (getApplicationName(context) + " / " + getApplicationVersionName(context));
    }

    /**
     * This method converts a unicode string to a base64 string.
     *
     * @param uniString string to be encoded.
     * @return Returns base64 string
     * @throws UnsupportedEncodingException
     */
    public static String unicodeToBase64(String uniString) throws UnsupportedEncodingException {
        // UTF-16LE gives two bytes per BMP character, low byte first: "AB" becomes 41 00 42 00
        // before going to Base64. base64ToUnicode reads the same charset back.
        byte[] bytes = uniString.getBytes("UTF-16LE");
        return Base64.toBase64String(bytes);
    }

    /**
     * This method converts a base64 string to a unicode string.
     *
     * @param b64String string to be decoded.
     * @return Returns decoded string.
     */
    public static String base64ToUnicode(String b64String) {
        try {
            byte[] base64Bytes = Base64.decode(b64String);
            return new String(base64Bytes, "UTF-16LE");
        } catch (Exception ex) {
            // Any failure yields the error code's toString() in place of text, not the numeric
            // getValue() used by most methods here.
            return DastineErrorCode.E_INPUT_DATA_NOT_B64.toString();
        }
    }

    /**
     * This method converts a base64 string to a byte array.
     *
     * @param b64String string to be converted.
     * @return Returns An array of bytes.
     */
    public byte[] base64ToByteArray(String b64String) {
        return Base64.decode(b64String);
    }

    //native interface
    public native String stringFromJNI();

    private native byte[] returnArray(byte[] array);

    /**
     * This method is not supported.
     *
     * @return Returns the not supported error code.
     */
    public String setRemoveEvent(Handler handler) {
        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());
    }

    /**
     * This method is not supported.
     *
     * @return Returns the not supported error code.
     */
    public String setPermisionEvent(Handler handler) {
        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());
    }

    /**
     * This method verifies the SHA1withRSA signature of the input data with the selected certificate,
     * using the java.security package.
     *
     * @param dataInput data base64 string.
     * @param signature signature base64 string.
     * @return Returns true if the verification operation was successful and false If the verification operation is unsuccessful.
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     */
    public boolean verify(String dataInput, String signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // Whatever Base64.decode throws for the data string leaves this method; only the signature has a
        // fallback.
        byte[] data = Base64.decode(dataInput);
        byte[] dsn;
        try {
            dsn = Base64.decode(signature);
        } catch (Exception ex) {
            // An undecodable signature becomes a single zero byte, so decoding never aborts and
            // the outcome is left to sig.verify.
            dsn = new byte[1];
        }

        Signature sig = Signature.getInstance("SHA1withRSA");
        // Precondition: a certificate must be selected; its public key is the one checked against.
        sig.initVerify(selectedCertificate.getCertificate());
        sig.update(data);

        boolean result = sig.verify(dsn);
        return result;
    }

    /**
     * This method verifies the config
     *
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws InvalidKeySpecException
     */
    public static boolean verifyConfig(String Data, String xmlSignature, String publicKeyString) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // The key is parsed by fixed byte offsets, see createPublicKeyFromString.
        PublicKey publicKey = createPublicKeyFromString(publicKeyString);
        boolean result = verify(Data, xmlSignature, publicKey);
        return result;
    }

    /**
     * This method verifies the digital signature of the inserted data for the publicKey inserted.
     *
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     */
    public static boolean verify(String Data, String xmlSignature, PublicKey publicKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {

        // Nothing Base64.decode throws for either string is caught here.
        byte[] data = Base64.decode(Data);
        byte[] b64Signature = Base64.decode(xmlSignature);

        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(publicKey);
        sig.update(data);

        boolean result = sig.verify(b64Signature);
        return result;
    }

    /**
     * Builds an RSA key from fixed offsets in the decoded bytes: modulus at 6..134 (129 bytes), a
     * two-byte gap, then a three-byte exponent at 137..139. The input should decode to at least
     * 140 bytes. copyOfRange throws when it is shorter than 137 and zero-pads lengths 137 to 139.
     */
    public static PublicKey createPublicKeyFromString(String publicDataString) throws NoSuchAlgorithmException, InvalidKeySpecException {

        byte[] exponentBytes;
        byte[] modulusBytes;
        byte[] publicKeyByte = Base64.decode(publicDataString);

        int modulusByteLen = 129;// modulus length in bytes

        // 6 + 129 = 135, the exclusive end of the modulus and the start of the gap.
        int exponentBAIndex = 6 + modulusByteLen;
        // the exponent follows the modulus after a two-byte gap
        int exp1 = exponentBAIndex + 2;
        // exp1 = 137 and exp2 = 140, so the exponent is three bytes.
        int exp2 = exponentBAIndex + 5;
        exponentBytes = Arrays.copyOfRange(publicKeyByte, exp1, exp2);
        modulusBytes = Arrays.copyOfRange(publicKeyByte, 6, exponentBAIndex);

        // BigInteger(byte[]) reads signed big-endian two's complement: a first byte of 0x80 or
        // above gives a negative value. A field starting with a zero byte stays positive.
        BigInteger big_exp = new BigInteger(exponentBytes);
        BigInteger big_modulus = new BigInteger(modulusBytes);

        RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(big_modulus, big_exp);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(rsaKeySpec);

        return publicKey;
    }

    /**
     * This method signs the input data and returns the digital signature.
     *
     * @param dataInput     data base64 string.
     * @param pinCode card pin code.
     * @return If the signing operation is sign successful returns base64 string signature, otherwise returned error string.
     */
    public String sign(String dataInput, String pinCode, String hashAlgorithm) {
        // Any exception, a null dataInput included, ends in the unknown error code. The selection
        // is checked before the input.
        try {
            if (selectedCertificate == null)
                return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

            // Only the empty string is rejected here; the content is not checked.
            if (dataInput.equals(""))
                return String.valueOf(DastineErrorCode.E_INPUT_DATA_NOT_B64.getValue());

            // Every provider other than IDIN goes to KeyOne.
            if (selectedCertificate.getProvider().equals(KeyOneType.IDIN))
                return iDin.sign(dataInput,selectedCertificate,pinCode,hashAlgorithm);
            else
                return keyOne.sign(dataInput,selectedCertificate,pinCode,hashAlgorithm);
        } catch (Exception ex) {
            ex.toString();
        }
        return String.valueOf(DastineErrorCode.E_UNKNOWN.getValue());
    }

    /**
     * This method creates a CMS signature of the input data with the selected certificate,
     * on the iDin card or on the KeyOne token depending on the certificate provider.
     *
     * @param dataInput     data base64 string.
     * @param attach        true to include the content in the signature.
     * @param pinCode card pin code.
     * @return If the signing operation is sign successful returns base64 string signature, otherwise returned error string.
     */
    public String cmsSign(String dataInput, boolean attach, String pinCode, String hashAlgorithm) {
        // Unlike sign, nothing is caught here: exceptions from either back end, or a null
        // dataInput, reach the caller.
        if (selectedCertificate == null) return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());
        if (dataInput.equals("")) return String.valueOf(DastineErrorCode.E_INPUT_DATA_NOT_B64.getValue());

        if (selectedCertificate.getProvider().equals(KeyOneType.IDIN))
            return iDin.cmsSign(dataInput,selectedCertificate,pinCode,hashAlgorithm, attach);
        else
            return keyOne.cmsSign(dataInput,selectedCertificate,pinCode,hashAlgorithm, attach);
    }

    /**
     * This method selects the certificate with the given serial number from the iDin card and the KeyOne token.
     *
     * @param serialHex serial number of certificate.
     * @return If the selection operation is successful returns the success code, otherwise the not found error code.
     */
    public String selectCertificateFromTokenBySerialNumber(BigInteger serialHex) {
        // Each source is read in its own try, so a failure on one (for example no card present)
        // still lets the other be searched. iDin entries come first, so on a duplicate serial the
        // iDin certificate wins.
        List<X509Certificate2> certificates = new ArrayList<>();

        try{
            certificates.addAll(iDin.getAllCertificatesFromToken("",""));
        }catch (Exception e){}

        try{
            certificates.addAll(keyOne.getAllCertificatesFromToken("",""));
        }catch (Exception e){}

        for (X509Certificate2 entry : certificates) {
            X509Certificate x509Certificate = entry.getCertificate();
            if (x509Certificate.getSerialNumber().equals(serialHex)) {

                selectedCertificate = entry;
                return String.valueOf(DastineErrorCode.SUCCESSFUL.getValue());

            }
        }

        // selectedCertificate keeps its previous value when nothing matches.
        return String.valueOf(DastineErrorCode.E_SELECTCERTIFICATE_NOT_FOUND.getValue());
    }

    public String findCertificateFromToken() throws UnsupportedEncodingException {
        String certs = "";
        // Example: subjects CN=A and CN=B give "CN=A|CN=B|" with a trailing separator; no
        // certificates give an empty string. The joined text is encoded as UTF-16LE.
        for (X509Certificate2 entry : getAllCertificatesFromToken("","")) {
            X509Certificate x509Certificate = entry.getCertificate();

            certs += x509Certificate.getSubjectDN().toString() + "|";
        }
        return Crypto.unicodeToBase64(certs);
    }

    public String selectCertificateFromTokenBySubject(String subject) {
        List<X509Certificate2> certificates = new ArrayList<>();

        try{
            certificates.addAll(iDin.getAllCertificatesFromToken("",""));
        }catch (Exception e){}

        try{
            certificates.addAll(keyOne.getAllCertificatesFromToken("",""));
        }catch (Exception e){}

        for (X509Certificate2 entry : certificates) {
            X509Certificate x509Certificate = entry.getCertificate();

            // Exact match on getSubjectDN().toString(), the same form findCertificateFromToken
            // lists.
            if (x509Certificate.getSubjectDN().toString().equals(subject)) {
                selectedCertificate = entry;
                return String.valueOf(DastineErrorCode.SUCCESSFUL.getValue());
            }
        }

        // Same not-found code as the serial search; selectCertificateBySubject uses a different
        // one.
        return String.valueOf(DastineErrorCode.E_SELECTCERTIFICATE_NOT_FOUND.getValue());
    }

    /**
     * Get certificates list
     */
    public List<X509Certificate2> getAllCertificatesFromToken(String pinCode, String tokenPassword) {
        // Never null. A failing source contributes nothing, so an empty list can mean no
        // certificates or both sources failed. Order is iDin, then KeyOne.
        List<X509Certificate2> certificates = new ArrayList<>();

        try{
            certificates.addAll(iDin.getAllCertificatesFromToken(pinCode,tokenPassword));
        }catch (Exception e){}

        try{
            certificates.addAll(keyOne.getAllCertificatesFromToken(pinCode,tokenPassword));
        }catch (Exception e){}

        return certificates;
    }

    /**
     * Get iDin certificates list
     */
    public List<X509Certificate2> getIDinCertificatesFromToken(String pinCode, String tokenPassword) {
        // Returns null, not an empty list, when the iDin read throws.
        List<X509Certificate2> certificates = null;

        try{
            certificates = iDin.getAllCertificatesFromToken(pinCode,tokenPassword);
        }catch (Exception e){}

        return certificates;
    }

    /**
     * Selects certificate by the subject
     *
     * @param subject Subject of the certificate
     * @return Returns the success code, or the no certificate on token error code.
     */
    public String selectCertificateBySubject(String subject) {
        // Returns toString() of the codes, not getValue() as selectCertificateFromTokenBySubject
        // does, and a different not-found code.
        for (X509Certificate2 entry : getAllCertificatesFromToken("", "")) {
            X509Certificate x509Certificate = entry.getCertificate();
            if (x509Certificate.getSubjectDN().toString().equals(subject)) {
                selectedCertificate = entry;
                return DastineErrorCode.SUCCESSFUL.toString();
            }
        }

        return DastineErrorCode.E_SELECTCERTIFICATE_NO_CERTIFICATE_ON_TOKEN.toString();
    }

    /**
     * This method returns the base64 string of the selected certificate.
     *
     * @return If the certificate is selected successfully returns the base64 string of the certificate, otherwise return the certificate error code.
     * @throws CertificateEncodingException
     */
    public String getSelectedCertificate() throws CertificateEncodingException {
        byte[] signingCert;

        if (selectedCertificate == null)
            return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

        // getEncoded() gives the DER form of the certificate.
        signingCert = selectedCertificate.getCertificate().getEncoded();

        return Base64.toBase64String(signingCert);
    }

    /**
     * This method returns iDin serial.
     *
     * @return Returns base64 string of iDin serial.
     * @throws CardException
     */
    public String readCardSerialNumber() throws CardException {
        if (selectedCertificate == null) return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());
        if (selectedCertificate.getProvider() != KeyOneType.IDIN) return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

        String ret = iDin.readSerialNumber();
        byte[] icardSerial = new byte[16];
        // The decoded serial must hold at least 18 bytes. The first 2 are skipped and bytes 2..17
        // become the result.
        System.arraycopy(Common.convertFromBase64(ret), 2, icardSerial, 0, 16);
        ret = Common.convertToBase64(icardSerial);
        return ret;
    }

    /**
     * This method is not supported.
     *
     * @return Returns the not supported error code.
     */
    public String importIssuedCertificate(String pfxPassword){
        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());
    }

    /**
     * This method empties the value of selectedCertificate and pin variables.
     *
     * @return Returns the success code.
     */
    public String reset() {
        try {
            // After this, calls needing a certificate return E_CERTIFICATE_NOT_SELECTED until a
            // select method succeeds.
            pin = "";
            selectedCertificate = null;

            return String.valueOf(DastineErrorCode.SUCCESSFUL.getValue());
        } catch (Exception ex) {
            return String.valueOf(DastineErrorCode.E_UNKNOWN.getValue());
        }
    }

    /**
     * This method reads the printed information of the national card.
     */
    public String readPrintedInformation(String pinCode){
        try {
            if (selectedCertificate == null)
                return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

            if(selectedCertificate.getProvider() != KeyOneType.IDIN)
                return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

            return iDin.readPrintedInformation(pinCode);
        }catch (Exception ex){
            return DastineErrorCode.E_UNKNOWN.toString();
        }
    }

    /**
     * This method reads the extended printed data of the national card.
     */
    public String readExtendedPrintedData(String pinCode){
        try {
            if (selectedCertificate == null)
                return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

            if (selectedCertificate.getProvider() != KeyOneType.IDIN)
                return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

            return iDin.readExtendedPrintedData(pinCode);
        }catch (Exception ex){
            return DastineErrorCode.E_UNKNOWN.toString();
        }
    }

    /**
     * This method reads a custom field of the iDin card.
     */
    public String readCustomField(String index, String pinCode) {
        // No try block here: exceptions from iDin reach the caller.
        if(selectedCertificate == null)
            return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

        if(selectedCertificate.getProvider() != KeyOneType.IDIN) return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

        String ret;
        int fieldIndex;

        // An empty index is reported as file not found. A non-numeric one throws
        // NumberFormatException from parseInt.
        if (index.equals(""))
            return String.valueOf(DastineErrorCode.E_READCUSTOMFIELD_FILE_NOT_FOUND.getValue());

        fieldIndex = Integer.parseInt(index);

        // The PIN is passed on unchecked; the card verifies it.
        ret = iDin.getCustomField(fieldIndex, pinCode);

        return ret;
    }

    /**
     * This method reads the face image of the national card.
     */
    public String readFaceImage(String pinCode){
        try {
            if (selectedCertificate == null)
                return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

            if (selectedCertificate.getProvider() != KeyOneType.IDIN)
                return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

            return iDin.readFaceImage(pinCode);
        }catch (Exception ex){
            return DastineErrorCode.E_UNKNOWN.toString();
        }
    }

    /**
     * This method reads the validation data of the iDin card.
     */
    public String readValidationData(String pinCode) {
        // Unlike the other read methods, exceptions from iDin are not caught.
        if(selectedCertificate == null)
            return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

        if(selectedCertificate.getProvider() != KeyOneType.IDIN)
            return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

        return iDin.readValidationData(pinCode);
    }

    /**
     * This method reads the signature image of the national card.
     */
    public String readSignatureImage(String pinCode){
        try {
            if (selectedCertificate == null)
                return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

            if (selectedCertificate.getProvider() != KeyOneType.IDIN)
                return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

            return iDin.readSignatureImage(pinCode);
        }catch (Exception ex){
            return DastineErrorCode.E_UNKNOWN.toString();
        }
    }

    /**
     * This method reads the fingerprint image of the national card.
     */
    public String readFingerprintImage(String pinCode){
        try {
            if (selectedCertificate == null)
                return String.valueOf(DastineErrorCode.E_CERTIFICATE_NOT_SELECTED.getValue());

            if (selectedCertificate.getProvider() != KeyOneType.IDIN)
                return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED.getValue());

            return iDin.readFingerprintImage(pinCode);
        }catch (Exception ex){
            return DastineErrorCode.E_UNKNOWN.toString();
        }

    }

    /**
     * This method decrypts CMS enveloped data with the certificate whose serial number matches the recipient,
     * on the iDin card or on the KeyOne token depending on the certificate provider.
     *
     * @param base64Input  data base64 string.
     * @param pinCode card pin code.
     * @return If the decryption operation is successful returns base64 string decrypted data, otherwise returned error string.
     */
    public String cmsDecrypt(String base64Input, String pinCode) {
        // selectedCertificate is not used or changed. The key is picked by the recipient serial in
        // the enveloped data. Malformed input throws from getRecipientSerial.
        if (base64Input.equals(""))
            return String.valueOf(DastineErrorCode.E_INPUT_DATA_NOT_B64.getValue());

        BigInteger recipientSerial = getRecipientSerial(base64Input);

        X509Certificate2 decryptionCertificate = null;
        decryptionCertificate = findCertificateForDecryption(recipientSerial);

        if (decryptionCertificate == null) {
            // No certificate on either source carries that serial.
            return String.valueOf(DastineErrorCode.E_CMSDECRYPT_DECRYPT_ERROR.getValue());
        }

        if(decryptionCertificate.getProvider().equals(KeyOneType.IDIN))
            return iDin.cmsDecrypt(base64Input, decryptionCertificate, pinCode);
        else
            return keyOne.cmsDecrypt(base64Input, decryptionCertificate, pinCode);
    }

    /**
     * This method searches for a certificate with the same serial number as the input.
     *
     * @param serialNumber serial number in BigInteger.
     * @return If the certificate is found it is returned, otherwise null.
     */
    private X509Certificate2 findCertificateForDecryption(BigInteger serialNumber) {
        // Same search as the select methods, but it returns the first match and leaves the
        // selection alone.
        Collection<X509Certificate2> collectionCertificate = getAllCertificatesFromToken("", "");
        X509Certificate2 certificate = null;
        boolean flag = false;
        for (X509Certificate2 entry : collectionCertificate) {
            X509Certificate x509Certificate = entry.getCertificate();
            if (x509Certificate.getSerialNumber().equals(serialNumber)) {
                certificate = entry;
                flag = true;
                break;
            }
        }

        if(!flag) return null;

        return certificate;
    }

    /**
     * This method returns the serial number of the first recipient of CMS enveloped data.
     *
     * @param base64 encrypted data in base64 string.
     * @return Returns the recipient certificate serial number.
     */
    private BigInteger getRecipientSerial(String base64) {
        ContentInfo contentInfo = null;
        EnvelopedData envelopedData = null;

        contentInfo = ContentInfo.getInstance(Common.convertFromBase64(base64));
        envelopedData = EnvelopedData.getInstance(contentInfo.getContent());
        // Only the first recipient (index 0) is considered. With several recipients, decryption
        // works only if the first one's certificate is present.
        RecipientInfo recipientInfo = RecipientInfo.getInstance(envelopedData.getRecipientInfos().getObjectAt(0));
        // Any recipient kind other than KeyTransRecipientInfo is rejected.
        if (!(recipientInfo.getInfo() instanceof KeyTransRecipientInfo)) {
            throw new IllegalStateException("expected KeyTransRecipientInfo");
        }
        KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(recipientInfo.getInfo());
        // The cast throws ClassCastException if the recipient id is not an IssuerAndSerialNumber.
        IssuerAndSerialNumber serialNumber = (IssuerAndSerialNumber) keyTransRecipientInfo.getRecipientIdentifier().getId();

        return serialNumber.getSerialNumber().getValue();
    }

    /**
     * changes pin card
     *
     * @param oldPin
     * @param newPin
     * @return Returns the result of the operation.
     */
    public String changePIN(String oldPin, String newPin)
    {
        // Always goes to iDin, whatever certificate is selected.
        return iDin.changePIN(oldPin, newPin);
    }

    /**
     * unblock pin card
     *
     * @param puk
     * @param newPin
     * @return Returns the result of the operation.
     */
    public String unblockPIN(String puk, String newPin)
    {
        // iDin only, like changePIN.
        return iDin.unblockPIN(puk, newPin);
    }

    public CardChannel getCardChannel()
    {
        return iDin.getCardChannel();
    }
}
