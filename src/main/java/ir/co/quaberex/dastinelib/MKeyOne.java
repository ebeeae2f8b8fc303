/*
 * Implements the Token operations for a KeyOne device reached through KeyoneCsrManager. Each
 * PIN-guarded operation first calls verifyUserPin and returns any non-zero code as a string. It
 * then looks up the private key that matches the given certificate and hands it to a private
 * helper. CMS decryption and CMS signing go through Bouncy Castle, while raw signing hashes the
 * content and encrypts the result with the private key through an RSA Cipher. Operations not
 * offered here return E_NOT_SUPPORTED as a string, and setLocale uses the stored Context to switch
 * locales around CMS signing.
 */
package ir.co.quaberex.dastinelib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

import lombok.SneakyThrows;
import prirobex.KeyOneType;
import prirobex.X509Certificate2;
import prirobex.KeyoneCsrManager;

public class MKeyOne implements Token {

    /**
     * Device manager created in the constructor and shared by the PIN-guarded operations for PIN
     * checks, key lookup and certificate listing.
     */
    KeyoneCsrManager mKeyOne;
    /**
     * Kept for setLocale, which updates this context's resource configuration.
     */
    Context context;
    @SneakyThrows
    public MKeyOne(Context context) {
        mKeyOne = new KeyoneCsrManager(context);
        this.context = context;
    }
    /**
     * Not offered by this token; the error code is returned as its decimal string, as the other
     * unsupported methods below also do.
     */
    @Override
    public String changePIN(String oldPin, String newPin) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String cmsDecrypt(String contentToDecrypt, X509Certificate2 exchangeCertificate, String pin) {

        // Any non-zero value stops the method before key lookup and becomes the return value as
        // its decimal string; for example, a code of 3 returns "3".
        int result = mKeyOne.verifyUserPin(pin);
        if (result != 0) {
            return String.valueOf(result);
        }

        // The key is found from the certificate wrapped in X509Certificate2, and the private
        // overload parses and unwraps the CMS envelope with it.
        return cmsDecrypt(contentToDecrypt, mKeyOne.findPrivateKeyFor(exchangeCertificate.getCertificate()));
    }

    @Override
    public String cmsSign(String contentToSign, X509Certificate2 signCertificate, String pin, String digestType, boolean attach) {

        // Runs before the PIN check, so it happens even when verification fails.
        Common.removeBCProvider();

        int result = mKeyOne.verifyUserPin(pin);
        if (result != 0) {
            return String.valueOf(result);
        }

        // The same certificate drives the key lookup and is embedded as the signer identity in the
        // CMS output.
        return cmsSign(contentToSign, mKeyOne.findPrivateKeyFor(signCertificate.getCertificate()),
                signCertificate.getCertificate(), digestType, attach);
    }

    @Override
    public List<X509Certificate2> getAllCertificatesFromToken(String token, String pin) {

        List<X509Certificate2> resultList = new ArrayList<>();
        for (X509Certificate x509Certificate : mKeyOne.getAllCertificates()) {
            // Each device certificate is wrapped with type MKEYONE and an empty string as the
            // second argument; no PIN check is made on this path.
            X509Certificate2 x509Certificate2 = new X509Certificate2(KeyOneType.MKEYONE, "", x509Certificate);
            resultList.add(x509Certificate2);
        }

        return resultList;
    }

    @Override
    public String getCustomField(int dataID, String pin) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readExtendedPrintedData(String pin) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readFaceImage(String pin) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readFingerprintImage(String pin) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readPrintedInformation(String pin) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readSerialNumber() {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readSignatureImage(String pin) {
        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readValidationData(String token) {

        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String sign(String contentToSign, X509Certificate2 signCertificate, String pin, String digestType) {


        byte[] sign;
        try {


            // PIN verification sits inside the try, so exceptions thrown by it are also caught by
            // the handler below.
            int result = mKeyOne.verifyUserPin(pin);
            if (result != 0) {
                return String.valueOf(result);
            }

            PrivateKey key = mKeyOne.findPrivateKeyFor(signCertificate.getCertificate());
            // Produces the prefix plus the hash of the Base64-decoded content; an unmatched
            // digestType yields null, which makes doFinal's length access throw and the method
            // return an empty string.
            byte [] dataToSign = createSignMessage(contentToSign, digestType);
            // With PKCS#1 v1.5 padding in encrypt mode, a private key produces the RSA signature
            // block over the prepared bytes, so the cipher does not hash anything itself.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            sign = cipher.doFinal(dataToSign, 0, dataToSign.length);
            return Common.convertToBase64(sign);

        } catch (Exception e) {

            e.toString();
        }
        // Reached only after an exception is caught, so failures in key lookup, digesting or the
        // cipher return an empty string rather than an error code.
        return "";
    }

    @Override
    public String unblockPIN(String pukCode, String newPin) {
        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }


    @SneakyThrows
    private String cmsDecrypt(String contentToDecrypt, PrivateKey key) {

        // The input is Base64 of a CMS ContentInfo holding EnvelopedData, and the decrypted
        // payload is re-encoded to Base64 on return.
        byte[] content = Base64.decode(contentToDecrypt);
        CMSEnvelopedData recipientInformationStore = new CMSEnvelopedData(content);

        //get the recipient
        RecipientInformation recipient = getSingleRecipient(recipientInformationStore);

        //decrypt the content with our private key
        byte[] result = recipient.getContent(new JceKeyTransEnvelopedRecipient(key));

        return Common.convertToBase64(result);
    }

    @SneakyThrows
    private String cmsSign(String contentToSign, PrivateKey key, X509Certificate userCert, String digestType, boolean attach) {

        String sigAlgOid = "";

        switch (digestType) {
            case "SHA1":
                break;
            case "SHA256":
                sigAlgOid = "";
                break;
            case "SHA384":
                sigAlgOid = "";
                break;
            case "SHA512":
                sigAlgOid = "";
                break;
        }

        // The current default is saved first so that the finally block can restore it, even when
        // building the signer fails.
        Locale currentLocale = Locale.getDefault();
        setLocale(Locale.ENGLISH);
        try {
            List certList = new ArrayList();
            certList.add(userCert);

            JcaCertStore store = new JcaCertStore(certList);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            // Re-parsing the encoded certificate gives the ASN.1 structure that
            // X509CertificateHolder needs to identify the signer.
            Certificate certificateStructure = Certificate.getInstance(userCert.getEncoded());

            ContentSigner s = new JcaContentSignerBuilder(sigAlgOid).build(key);
            // No provider name is set, so digest calculators come from the default JCA providers.
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(s, new X509CertificateHolder(certificateStructure)));
            gen.addCertificates(store);

            return Base64.toBase64String(gen.generate(new CMSProcessableByteArray(Base64.decode(contentToSign)), attach).getEncoded());
        } catch (GeneralSecurityException | CMSException | OperatorCreationException e) {
            throw new IOException(e);
        } finally {
            setLocale(currentLocale);
        }

    }

    /**
     * Hashes the Base64-decoded content with the named algorithm and prepends that algorithm's
     * prefix bytes. Only SHA1, SHA256, SHA384 and SHA512 match, case-sensitively, and any other
     * value returns null.
     */
    private byte[] createSignMessage(String contentToSign, String digestType) throws NoSuchAlgorithmException {

        byte[] SHA1_DIGESTINFO_PREFIX = new byte[]{};
        byte[] SHA256_DIGESTINFO_PREFIX = new byte[]{};
        byte[] SHA384_DIGESTINFO_PREFIX = new byte[]{};
        byte[] SHA512_DIGESTINFO_PREFIX = new byte[]{};

        MessageDigest digest;
        byte[] result = null;
        byte[] content = Common.convertFromBase64(contentToSign);

        switch (digestType) {
            case "SHA1":
                digest = MessageDigest.getInstance("SHA-1");
                digest.update(content, 0, content.length);
                result = Common.concatByteArray(SHA1_DIGESTINFO_PREFIX,
                        digest.digest());
                break;
            case "SHA256":
                digest = MessageDigest.getInstance("SHA-256");
                digest.update(content, 0, content.length);
                result = Common.concatByteArray(SHA256_DIGESTINFO_PREFIX,
                        digest.digest());
                break;

            case "SHA384":
                digest = MessageDigest.getInstance("SHA-384");
                digest.update(content, 0, content.length);
                result = Common.concatByteArray(SHA384_DIGESTINFO_PREFIX,
                        digest.digest());
                break;

            case "SHA512":
                digest = MessageDigest.getInstance("SHA-512");
                digest.update(content, 0, content.length);
                result = Common.concatByteArray(SHA512_DIGESTINFO_PREFIX,
                        digest.digest());
                break;

        }
        return result;
    }

    /**
     * Takes the first recipient in iteration order and ignores any others; if there are none it
     * throws a RuntimeException, which cmsDecrypt lets propagate.
     */
    private static RecipientInformation getSingleRecipient(CMSEnvelopedData s) {
        //we just want the first recipient
        Collection<RecipientInformation> recipients = s.getRecipientInfos().getRecipients();

        Iterator<RecipientInformation> it = recipients.iterator();
        if (it.hasNext()) {
            return it.next();
        } else {
            throw new RuntimeException("Could not find recipient");
        }
    }


    /**
     * Parses Base64 ContentInfo holding EnvelopedData and returns the encrypted key octets of its
     * first recipient, throwing IllegalStateException when that recipient is not key-transport.
     */
    private byte[] getPublicKeyFromEnvelopeData(String card) {

        // parse the EnvelopedData container
        EnvelopedData env = EnvelopedData.getInstance(
                ContentInfo.getInstance(Common.convertFromBase64(card))
                        .getContent());

        /// get Encrypted Key
        RecipientInfo encryptedKeys = RecipientInfo.getInstance(env.getRecipientInfos()
                .getObjectAt(0));

        byte[] EncryptedPrivateKey;
        String privateKeyDecryption;

        if (!(encryptedKeys.getInfo() instanceof KeyTransRecipientInfo)) {
            throw new IllegalStateException("expected KeyTransRecipientInfo");
        }

        KeyTransRecipientInfo encryptionparams = KeyTransRecipientInfo.getInstance(encryptedKeys.getInfo());
        EncryptedPrivateKey = encryptionparams.getEncryptedKey()
                .getOctets();
        privateKeyDecryption = "Assymetric Encryption Algorithm : "
                + encryptionparams.getKeyEncryptionAlgorithm()
                .getAlgorithm()
                .getId();
        privateKeyDecryption = privateKeyDecryption + "\n" + "Octet  encrypted Key            : "
                + Hex.toHexString(EncryptedPrivateKey);

        String symmteric = "Symmetric Encryption Algorithm  : "
                + env.getEncryptedContentInfo()
                .getContentEncryptionAlgorithm()
                .getAlgorithm()
                .getId();


        /// encrypted contents

        String encryptedContent = "Octect Encrypted data           : "
                + Hex.toHexString(env.getEncryptedContentInfo()
                .getEncryptedContent()
                .getOctets());


        return EncryptedPrivateKey;
    }

    /**
     * Sets both the JVM default locale and the Context's resource configuration; cmsSign calls it
     * with English and then again in finally with the saved locale.
     */
    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


}
