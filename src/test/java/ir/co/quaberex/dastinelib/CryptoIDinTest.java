/*
 * Runs Crypto against a PlainIdCard inserted in a plugged USB reader: it selects the card's
 * certificate by subject, makes a CMS signature checked with that certificate, decrypts a CMS
 * envelope addressed to it, and unblocks and changes the PIN. Each successful call returns the
 * string "0".
 */
package ir.co.quaberex.dastinelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import card.reader.usb.UsbCardReader;

import idcard.PlainIdCard;

import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crypto's CMS work and PIN unblock on the national card (the stand-in card in a USB reader). */
@RunWith(RobolectricTestRunner.class)
public class CryptoIDinTest {
    /**
     * Unplugs every reader so the next test starts with none.
     */
    @After
    public void unplug() {
        UsbCardReader.unplugAll();
    }

    @Test
    public void cmsSignAndDecryptUseTheCardKeyAndUnblockResetsThePin() throws Exception {
        // 1234 is the PIN the card accepts and 87654321 the key that unblockPIN accepts, as the
        // calls below show.
        PlainIdCard card = new PlainIdCard("1234", "87654321");
        X509Certificate certificate = card.issueKey(0x0202, 2, "CN=Card Holder");
        UsbCardReader.plug().insert(card);
        Crypto crypto = new Crypto(RuntimeEnvironment.getApplication(), "", 0);
        assertEquals("0", crypto.selectCertificateFromTokenBySubject("CN=Card Holder"));

        String data = Base64.getEncoder().encodeToString("hello".getBytes("UTF-8"));
        CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(
                crypto.cmsSign(data, true, "1234", "SHA256")));
        assertTrue(signed.getSignerInfos().getSigners().iterator().next()
                .verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));

        // The envelope is built for the certificate's public key with an AES-128-CBC content key;
        // cmsDecrypt takes Base64 and returns the plaintext as Base64.
        CMSEnvelopedDataGenerator envelope = new CMSEnvelopedDataGenerator();
        envelope.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certificate));
        byte[] enveloped = envelope.generate(new CMSProcessableByteArray("secret".getBytes("UTF-8")),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
        String plain = crypto.cmsDecrypt(Base64.getEncoder().encodeToString(enveloped), "1234");
        assertEquals("secret", new String(Base64.getDecoder().decode(plain), "UTF-8"));

        // A wrong key gives "192"; the right key sets the PIN to 4321, and changing 4321 back to
        // 1234 proves the new PIN took effect.
        assertEquals("192", crypto.unblockPIN("00000000", "4321"));
        assertEquals("0", crypto.unblockPIN("87654321", "4321"));
        assertEquals("0", crypto.changePIN("4321", "1234"));
    }
}
