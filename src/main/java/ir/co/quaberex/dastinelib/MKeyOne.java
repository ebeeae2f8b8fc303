package ir.co.quaberex.dastinelib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import f.a.a.i2.b_2;
import f.a.a.q;
import f.a.a.y1.e_2;
import f.a.a.y1.i_2;
import f.a.a.y1.p;
import f.a.a.y1.y;
import f.a.c.h_2;
import f.a.c.j_2;
import f.a.c.o0;
import f.a.g.l_2;
import f.a.i.h.a;
import f.a.i.h.f_2;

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

    KeyoneCsrManager mKeyOne;
    Context context;
    public MKeyOne(Context context) {
        mKeyOne = new KeyoneCsrManager(context);
        this.context = context;
    }
    @Override
    public String changePIN(String param, String param2) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String cmsDecrypt(String contentToDecrypt, X509Certificate2 exchangeCertificate, String pin) {

        int result = mKeyOne.queryPinTries(pin);
        if (result != 0) {
            return String.valueOf(result);
        }

        return cmsDecrypt(contentToDecrypt, mKeyOne.findPrivateKeyFor(exchangeCertificate.getCertificate()));
    }

    @Override
    public String cmsSign(String contentToSign, X509Certificate2 signCertificate, String pin, String digestType, boolean detach) {

        Common.removeBCProvider();

        int result = mKeyOne.queryPinTries(pin);
        if (result != 0) {
            return String.valueOf(result);
        }

        return cmsSign(contentToSign, mKeyOne.findPrivateKeyFor(signCertificate.getCertificate()),
                signCertificate.getCertificate(), digestType, detach);
    }

    @Override
    public List<X509Certificate2> getAllCertificatesFromToken(String param, String param2) {

        List<X509Certificate2> resultList = new ArrayList<>();
        for (X509Certificate x509Certificate : mKeyOne.getAllCertificates()) {
            X509Certificate2 x509Certificate2 = new X509Certificate2(KeyOneType.MKEYONE, "", x509Certificate);
            resultList.add(x509Certificate2);
        }

        return resultList;
    }

    @Override
    public String getCustomField(int param, String param2) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readExtendedPrintedData(String param) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readFaceImage(String param) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readFingerprintImage(String param) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readPrintedInformation(String param) {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readSerialNumber() {
       return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readSignatureImage(String param) {
        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String readValidationData(String param) {

        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }

    @Override
    public String sign(String contentToSign, X509Certificate2 signCertificate, String pin, String digestType) {


        byte[] sign;
        try {


            int result = mKeyOne.queryPinTries(pin);
            if (result != 0) {
                return String.valueOf(result);
            }

            PrivateKey key = mKeyOne.findPrivateKeyFor(signCertificate.getCertificate());
            byte [] dataToSign = createSignMessage(contentToSign, digestType);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            sign = cipher.doFinal(dataToSign, 0, dataToSign.length);
            return Common.convertToBase64(sign);

        } catch (Exception e) {

            e.toString();
        }
        return "";
    }

    @Override
    public String unblockPIN(String param, String param2) {
        return String.valueOf(DastineErrorCode.E_NOT_SUPPORTED);
    }


    private String cmsDecrypt(String contentToDecrypt, PrivateKey key) {

        byte[] content = a.a(contentToDecrypt);
        f.a.c.e_2 recipientInformationStore = new f.a.c.e_2(content);

        //get the recipient
        o0 recipient = getSingleRecipient(recipientInformationStore);

        //decrypt the content with our private key
        byte[] result = recipient.a(new f.a.c.u0.f_2(key));

        return Common.convertToBase64(result);
    }

    @SneakyThrows
    private String cmsSign(String contentToSign, PrivateKey key, X509Certificate userCert, String digestType, boolean detach) {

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

        Locale currentLocale = Locale.getDefault();
        setLocale(Locale.ENGLISH);
        try {
            List certList = new ArrayList();
            certList.add(userCert);

            f.a.b.c.a store = new f.a.b.c.a(certList);
            f.a.c.p gen = new f.a.c.p();
            b_2 certificateStructure = b_2.j(userCert.getEncoded());

            f.a.g.b_2 s = new f.a.g.q.a(sigAlgOid).b(key);
            gen.b(new f.a.c.u0.e_2(new f.a.g.q.b_2().b()).a(s, new f.a.b.b_2(certificateStructure)));
            gen.a(store);

            return a.d(gen.c(new j_2(a.a(contentToSign)), detach).a());
        } catch (GeneralSecurityException | h_2 | l_2 e) {
            throw new IOException(e);
        } finally {
            setLocale(currentLocale);
        }

    }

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

    private static o0 getSingleRecipient(f.a.c.e_2 s) {
        //we just want the first recipient
        Collection<o0> recipients = s.a().a();

        Iterator<o0> it = recipients.iterator();
        if (it.hasNext()) {
            return it.next();
        } else {
            throw new RuntimeException("Could not find recipient");
        }
    }


    private byte[] getPublicKeyFromEnvelopeData(String card) {

        // parse the EnvelopedData container
        i_2 env = i_2.k(
                e_2.l(q.m(Common.convertFromBase64(card)))
                        .j());

        /// get Encrypted Key
        y encryptedKeys = y.k(env.l()
                .u(0));

        byte[] EncryptedPrivateKey;
        String privateKeyDecryption;

        if (!(encryptedKeys.j() instanceof p)) {
            throw new IllegalStateException("expected KeyTransRecipientInfo");
        }

        p encryptionparams = p.k(encryptedKeys.j());
        EncryptedPrivateKey = encryptionparams.j()
                .s();
        privateKeyDecryption = "Assymetric Encryption Algorithm : "
                + encryptionparams.l()
                .j()
                .u();
        privateKeyDecryption = privateKeyDecryption + "\n" + "Octet  encrypted Key            : "
                + f_2.d(EncryptedPrivateKey);

        String symmteric = "Symmetric Encryption Algorithm  : "
                + env.j()
                .j()
                .j()
                .u();


        /// encrypted contents

        String encryptedContent = "Octect Encrypted data           : "
                + f_2.d(env.j()
                .k()
                .s());


        return EncryptedPrivateKey;
    }

    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


}
