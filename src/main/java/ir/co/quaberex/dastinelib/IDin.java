package ir.co.quaberex.dastinelib;

import android.content.Context;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import prirobex.KeyOneType;
import prirobex.X509Certificate2;

/**
 * The national smart card, reached through CardChannel with ISO 7816-4 commands: SELECT and READ
 * BINARY for its files, VERIFY / CHANGE REFERENCE DATA / RESET RETRY COUNTER for the PIN, and
 * MANAGE SECURITY ENVIRONMENT + PERFORM SECURITY OPERATION for its private keys. Results are the
 * DastineErrorCode numbers as text, or the Base64 of what the card returned.
 */
public class IDin implements Token {
    private static final int PIN_REFERENCE = 0x81;
    private static final int FILE_SERIAL = 0x0001;
    private static final int FILE_PRINTED = 0x0002;
    private static final int FILE_EXTENDED_PRINTED = 0x0003;
    private static final int FILE_VALIDATION = 0x0004;
    private static final int FILE_SIGNATURE_IMAGE = 0x0005;
    private static final int FILE_FACE = 0x0006;
    private static final int FILE_FINGERPRINT = 0x0007;
    private static final int FILE_CUSTOM_FIELD = 0x0100;
    /** Certificate files; the key of certificate i has reference i + 1. */
    private static final int[] CERTIFICATE_FILES = {0x0201, 0x0202};
    private static final int SW_OK = 0x9000;

    private final CardChannel cardChannel;

    /**
     * The secure-messaging session keys (sessionKeyProvider, or the seed and key version of
     * R.string.sm_seed / sm_keyVersion) are the card's secrets and are not used: the commands go
     * in plain APDUs.
     */
    public IDin(Context context, SessionKeyProvider sessionKeyProvider, String seed, int keyVersion) {
        this.cardChannel = new CardChannel(context);
    }

    public CardChannel getCardChannel() {
        return cardChannel;
    }

    /** A status word that is not 9000, carried up to the code it stands for. */
    private static class StatusException extends CardException {
        final int sw;

        StatusException(int sw) {
            super("SW " + Integer.toHexString(sw));
            this.sw = sw;
        }
    }

    private void connect() throws CardException {
        if (!cardChannel.connectCard())
            throw new CardException("no card");
    }

    /** Sends one command, chaining data longer than a short APDU holds; 61xx answers are fetched. */
    private byte[] send(int ins, int p1, int p2, byte[] data, int le) throws CardException {
        try {
            int offset = 0;
            if (data != null) {
                while (data.length - offset > 255) {
                    byte[] part = java.util.Arrays.copyOfRange(data, offset, offset + 255);
                    check(cardChannel.transmit(new CommandAPDU(0x10, ins, p1, p2, part, -1)));
                    offset += 255;
                }
                data = java.util.Arrays.copyOfRange(data, offset, data.length);
            }
            ResponseAPDU response = cardChannel.transmit(new CommandAPDU(0x00, ins, p1, p2, data, le));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((response.getSW() >> 8) == 0x61) {
                out.write(response.getData(), 0, response.getData().length);
                response = cardChannel.transmit(new CommandAPDU(0x00, 0xC0, 0, 0, null, response.getSW() & 0xFF));
            }
            check(response);
            out.write(response.getData(), 0, response.getData().length);
            return out.toByteArray();
        } catch (CardException e) {
            throw e;
        } catch (Exception e) {
            throw new CardException(e);
        }
    }

    private static void check(ResponseAPDU response) throws StatusException {
        if (response.getSW() != SW_OK) throw new StatusException(response.getSW());
    }

    private byte[] readFile(int fileId) throws CardException {
        send(0xA4, 0x02, 0x0C, new byte[]{(byte) (fileId >> 8), (byte) fileId}, -1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            byte[] part;
            try {
                part = send(0xB0, (out.size() >> 8) & 0x7F, out.size() & 0xFF, null, 0);
            } catch (StatusException e) {
                // 6B00: the offset is past the end of the file.
                if (e.sw == 0x6B00 && out.size() > 0) break;
                throw e;
            }
            out.write(part, 0, part.length);
            if (part.length < 256) break;
        }
        return out.toByteArray();
    }

    private static byte[] pinBlock(String pin) {
        byte[] block = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1};
        byte[] digits = pin.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(digits, 0, block, 0, Math.min(digits.length, block.length));
        return block;
    }

    /** The code for a failed PIN (puk false) or PUK (puk true) command. */
    private static String pinError(CardException e, boolean puk) {
        if (!(e instanceof StatusException)) return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.toString();
        int sw = ((StatusException) e).sw;
        if ((sw & 0xFFF0) == 0x63C0 && (sw & 0x0F) > 0) {
            DastineErrorCode first = puk ? DastineErrorCode.E_PUK_NOT_AUTHENTICATED_RETRY_1
                    : DastineErrorCode.E_NOT_AUTHENTICATED_RETRY_1;
            return String.valueOf(first.getValue() + (sw & 0x0F) - 1);
        }
        if ((sw & 0xFFF0) == 0x63C0 || sw == 0x6983) return DastineErrorCode.E_PIN_BLOCKED.toString();
        return DastineErrorCode.E_UNKNOWN.toString();
    }

    /** Connects and verifies the PIN; returns null when both worked, else the error code. */
    private String openWithPin(String pin) {
        try {
            connect();
        } catch (CardException e) {
            return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.toString();
        }
        if (pin == null || pin.length() == 0) return DastineErrorCode.E_WRONG_PIN.toString();
        try {
            send(0x20, 0x00, PIN_REFERENCE, pinBlock(pin), -1);
            return null;
        } catch (CardException e) {
            return pinError(e, false);
        }
    }

    /** Reads one file behind the PIN and gives its Base64, or the error code. */
    private String readProtected(int fileId, String pin) {
        String error = openWithPin(pin);
        if (error != null) return error;
        try {
            return Common.convertToBase64(readFile(fileId));
        } catch (CardException e) {
            return DastineErrorCode.E_UNKNOWN.toString();
        }
    }

    private static String jcaDigest(String digestType) {
        switch (digestType) {
            case "SHA1":
                return "SHA-1";
            case "SHA256":
                return "SHA-256";
            case "SHA384":
                return "SHA-384";
            case "SHA512":
                return "SHA-512";
        }
        return null;
    }

    /**
     * The card's PKCS#1 signature over the DigestInfo of the digest, with the given key. PKCS#1
     * gives the digest algorithm NULL parameters.
     */
    private byte[] cardSign(int keyReference, AlgorithmIdentifier digestAlgorithm, byte[] digest) throws Exception {
        send(0x22, 0x41, 0xB6, new byte[]{(byte) 0x84, 1, (byte) keyReference}, -1);
        AlgorithmIdentifier withNull = new AlgorithmIdentifier(digestAlgorithm.getAlgorithm(), DERNull.INSTANCE);
        return send(0x2A, 0x9E, 0x9A, new DigestInfo(withNull, digest).getEncoded(), 0);
    }

    private static int keyReference(X509Certificate2 certificate) {
        return Integer.parseInt(certificate.getKeyHandler());
    }

    @Override
    public String sign(String plainText, X509Certificate2 certificate, String pinCode, String algorithm) {
        String digestName = jcaDigest(algorithm);
        if (digestName == null) return DastineErrorCode.E_NOT_SUPPORTED.toString();
        String error = openWithPin(pinCode);
        if (error != null) return error;
        try {
            byte[] digest = MessageDigest.getInstance(digestName).digest(Common.convertFromBase64(plainText));
            AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(digestName);
            return Common.convertToBase64(cardSign(keyReference(certificate), digestAlgorithm, digest));
        } catch (Exception e) {
            return DastineErrorCode.E_SIGN_GENERATE_SIGNATURE_ERROR.toString();
        }
    }

    @Override
    public String cmsSign(String plainText, X509Certificate2 certificate, String pinCode, String algorithm,
                          boolean attach) {
        String digestName = jcaDigest(algorithm);
        if (digestName == null) return DastineErrorCode.E_NOT_SUPPORTED.toString();
        String error = openWithPin(pinCode);
        if (error != null) return error;
        try {
            AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(digestName);
            AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder()
                    .find(algorithm + "withRSA");
            ContentSigner signer = new ContentSigner() {
                final ByteArrayOutputStream content = new ByteArrayOutputStream();

                @Override
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return signatureAlgorithm;
                }

                @Override
                public OutputStream getOutputStream() {
                    return content;
                }

                @Override
                public byte[] getSignature() {
                    try {
                        byte[] digest = MessageDigest.getInstance(digestName).digest(content.toByteArray());
                        return cardSign(keyReference(certificate), digestAlgorithm, digest);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build())
                    .build(signer, new X509CertificateHolder(certificate.getCertificate().getEncoded())));
            generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate.getCertificate())));
            return Common.convertToBase64(generator.generate(
                    new CMSProcessableByteArray(Common.convertFromBase64(plainText)), attach).getEncoded());
        } catch (Exception e) {
            return DastineErrorCode.E_CMSSIGN_SIGN_ERROR.toString();
        }
    }

    @Override
    public String cmsDecrypt(String encryptedData, X509Certificate2 certificate, String pinCode) {
        String error = openWithPin(pinCode);
        if (error != null) return error;
        try {
            RecipientInformation recipient = new CMSEnvelopedData(Common.convertFromBase64(encryptedData))
                    .getRecipientInfos().get(new JceKeyTransRecipientId(certificate.getCertificate()));
            // The content key is deciphered by the card; the content itself here.
            JceKeyTransEnvelopedRecipient cardRecipient = new JceKeyTransEnvelopedRecipient(null) {
                @Override
                protected Key extractSecretKey(AlgorithmIdentifier keyEncryptionAlgorithm,
                                               AlgorithmIdentifier encryptedKeyAlgorithm,
                                               byte[] encryptedKey) throws CMSException {
                    try {
                        send(0x22, 0x41, 0xB8, new byte[]{(byte) 0x84, 1, (byte) keyReference(certificate)}, -1);
                        byte[] key = send(0x2A, 0x80, 0x86, Common.concatByteArray(new byte[]{0}, encryptedKey), 0);
                        return new SecretKeySpec(key, contentKeyAlgorithm(encryptedKeyAlgorithm));
                    } catch (CardException e) {
                        throw new CMSException("card decipher failed", e);
                    }
                }
            };
            return Common.convertToBase64(recipient.getContent(cardRecipient));
        } catch (Exception e) {
            return DastineErrorCode.E_CMSDECRYPT_DECRYPT_ERROR.toString();
        }
    }

    /** AES for the AES content algorithms (2.16.840.1.101.3.4.1.*), else triple DES. */
    private static String contentKeyAlgorithm(AlgorithmIdentifier contentAlgorithm) {
        return contentAlgorithm.getAlgorithm().getId().startsWith("2.16.840.1.101.3.4.1.") ? "AES" : "DESede";
    }

    @Override
    public String changePIN(String oldPin, String newPin) {
        try {
            connect();
        } catch (CardException e) {
            return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.toString();
        }
        try {
            send(0x24, 0x00, PIN_REFERENCE, Common.concatByteArray(pinBlock(oldPin), pinBlock(newPin)), -1);
            return DastineErrorCode.SUCCESSFUL.toString();
        } catch (CardException e) {
            return pinError(e, false);
        }
    }

    @Override
    public String unblockPIN(String pukCode, String newPin) {
        try {
            connect();
        } catch (CardException e) {
            return DastineErrorCode.E_TOKEN_NOT_AVAILABLE.toString();
        }
        try {
            send(0x2C, 0x00, PIN_REFERENCE, Common.concatByteArray(pinBlock(pukCode), pinBlock(newPin)), -1);
            return DastineErrorCode.SUCCESSFUL.toString();
        } catch (CardException e) {
            return pinError(e, true);
        }
    }

    @Override
    public String readSerialNumber() throws CardException {
        connect();
        return Common.convertToBase64(readFile(FILE_SERIAL));
    }

    @Override
    public String readFingerprintImage(String pin) {
        return readProtected(FILE_FINGERPRINT, pin);
    }

    @Override
    public String readFaceImage(String pin) {
        return readProtected(FILE_FACE, pin);
    }

    @Override
    public String readSignatureImage(String pin) {
        return readProtected(FILE_SIGNATURE_IMAGE, pin);
    }

    @Override
    public String readValidationData(String pin) {
        String data = readProtected(FILE_VALIDATION, pin);
        try {
            return new CardValidationData(Common.convertFromBase64(data)).getSignature();
        } catch (Exception e) {
            return data;
        }
    }

    @Override
    public String readPrintedInformation(String pin) {
        return readProtected(FILE_PRINTED, pin);
    }

    @Override
    public String readExtendedPrintedData(String pin) {
        return readProtected(FILE_EXTENDED_PRINTED, pin);
    }

    @Override
    public String getCustomField(int dataID, String pin) {
        String error = openWithPin(pin);
        if (error != null) return error;
        try {
            return new CustomField(readFile(FILE_CUSTOM_FIELD + dataID)).getCustomFileld();
        } catch (StatusException e) {
            return DastineErrorCode.E_READCUSTOMFIELD_FILE_NOT_FOUND.toString();
        } catch (Exception e) {
            return DastineErrorCode.E_UNKNOWN.toString();
        }
    }

    /** The certificates on the card; no PIN is needed to read them. A missing file is skipped. */
    @Override
    public List<X509Certificate2> getAllCertificatesFromToken(String token, String pin) {
        List<X509Certificate2> certificates = new ArrayList<>();
        try {
            connect();
        } catch (CardException e) {
            return certificates;
        }
        for (int i = 0; i < CERTIFICATE_FILES.length; i++) {
            try {
                X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(readFile(CERTIFICATE_FILES[i])));
                certificates.add(new X509Certificate2(KeyOneType.IDIN, String.valueOf(i + 1), certificate));
            } catch (Exception ignored) {
            }
        }
        return certificates;
    }
}
