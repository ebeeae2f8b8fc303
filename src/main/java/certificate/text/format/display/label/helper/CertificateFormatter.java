package certificate.text.format.display.label.helper;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * The texts a certificate row shows: subject and issuer by their common name, the end of
 * validity, and whether the certificate is valid now.
 */
public class CertificateFormatter {

    public static String getSubjectText(X509Certificate certificate) {
        return "Subject: " + commonName(certificate.getSubjectX500Principal().getName());
    }

    public static String getIssuerText(X509Certificate certificate) {
        return "Issuer: " + commonName(certificate.getIssuerX500Principal().getName());
    }

    public static String getValidDateText(X509Certificate certificate) {
        return "Valid until: " + new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(certificate.getNotAfter());
    }

    /**
     * True between notBefore and notAfter.
     */
    public static boolean isValid(X509Certificate certificate) {
        try {
            certificate.checkValidity();
            return true;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return false;
        }
    }

    /**
     * The CN of an RFC 2253 name, or the whole name when it has no CN.
     */
    private static String commonName(String name) {
        try {
            RDN[] cn = new X500Name(name).getRDNs(BCStyle.CN);
            if (cn.length > 0) {
                return IETFUtils.valueToString(cn[0].getFirst().getValue());
            }
        } catch (Exception e) {
            // not a parsable name: shown as it is
        }
        return name;
    }
}
