/*
 * Parses base64 text into an X509Certificate through a nested Companion class. Its static method
 * is also reachable through the public static Companion instance.
 */
package ir.co.quaberex.dastine.util;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import prirobex.ApduUtil;

public final class CryptoUtils {

    public static final class Companion {

        private Companion() { }

        public static X509Certificate certificateFromString(final String base64) {
            try {
                // ApduUtil decodes the base64 text, and the bytes go to the standard X.509
                // CertificateFactory.
                byte[] certificateBytes = ApduUtil.fromBase64(base64);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(certificateBytes);

                Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
                // Null when the factory yields a certificate that is not X.509.
                return certificate instanceof X509Certificate ? (X509Certificate) certificate : null;
            } catch (Throwable e) {
                // Any failure, checked or not, is rethrown unchanged; sneakyThrow never returns,
                // and the throw keyword only satisfies the compiler.
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Erasure makes the cast to T a no-op at runtime, so the original exception propagates
            // without a throws clause.
            throw (T) thrown;
        }

    }
    public static final CryptoUtils.Companion Companion = new CryptoUtils.Companion();
}
