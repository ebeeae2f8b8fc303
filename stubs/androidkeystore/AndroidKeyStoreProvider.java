/*
 * Registers a JCA provider named AndroidKeyStore whose KeyStore and RSA KeyPairGenerator share one
 * static alias map. A key made by the generator is therefore found through
 * KeyStore.getInstance("AndroidKeyStore") once register() has run.
 */
package androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for Android's "AndroidKeyStore" JCA provider, which Robolectric lacks. KeyStore keeps
 * its entries in memory for the life of the JVM; KeyPairGenerator ("RSA") takes a
 * KeyPairGeneratorSpec or KeyGenParameterSpec, makes a real RSA key pair of the asked size and
 * stores it under the spec's alias with a self-signed certificate for the spec's subject.
 */
public class AndroidKeyStoreProvider extends Provider {

    private static final Map<String, Object[]> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "AndroidKeyStore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Registers the provider once per JVM. */
    public static void register() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Key) entry[0];
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Certificate[]) entry[1];
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }
        @Override public Date engineGetCreationDate(String alias) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Date) entry[2];
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Object[]{key, chain, new Date()});
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Object[]{null, new Certificate[]{cert}, new Date()});
        }
        @Override public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }
        @Override public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new java.util.ArrayList<>(ENTRIES.keySet()));
            }
        }
        @Override public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }
        @Override public int engineSize() {
            return ENTRIES.size();
        }
        @Override public boolean engineIsKeyEntry(String alias) {
            return engineGetKey(alias, null) != null;
        }
        @Override public boolean engineIsCertificateEntry(String alias) {
            return engineContainsAlias(alias) && !engineIsKeyEntry(alias);
        }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (String alias : Collections.list(engineAliases())) {
                if (cert.equals(engineGetCertificate(alias))) {
                    return alias;
                }
            }
            return null;
        }
        /** Android's keystore hands out entries without a password. */
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            if (engineIsKeyEntry(alias)) {
                return new KeyStore.PrivateKeyEntry((PrivateKey) engineGetKey(alias, null), engineGetCertificateChain(alias));
            }
            return engineContainsAlias(alias) ? new KeyStore.TrustedCertificateEntry(engineGetCertificate(alias)) : null;
        }
        /**
         * Does nothing in this stub. Android's keystore throws UnsupportedOperationException when
         * asked to store to a stream.
         */
        @Override public void engineStore(OutputStream stream, char[] password) {
        }
        /**
         * Ignores the stream in this stub. Android's keystore rejects a non-null stream with
         * IllegalArgumentException.
         */
        @Override public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Reads the spec through its getters, so both Android spec classes are taken. */
    public static class Generator extends KeyPairGeneratorSpi {
        private AlgorithmParameterSpec spec;
        private int keySize = 2048;

        @Override public void initialize(int keysize, SecureRandom random) {
            this.keySize = keysize;
        }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            this.spec = params;
            int size = (Integer) get("getKeySize");
            if (size > 0) {
                keySize = size;
            }
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                rsa.initialize(keySize);
                KeyPair pair = rsa.generateKeyPair();
                String alias = (String) get("getKeystoreAlias");
                boolean legacy = spec.getClass().getName().equals("android.security.KeyPairGeneratorSpec");
                X500Principal subject = (X500Principal) get(legacy ? "getSubjectDN" : "getCertificateSubject");
                BigInteger serial = (BigInteger) get(legacy ? "getSerialNumber" : "getCertificateSerialNumber");
                Date start = (Date) get(legacy ? "getStartDate" : "getCertificateNotBefore");
                Date end = (Date) get(legacy ? "getEndDate" : "getCertificateNotAfter");
                X500Name name = X500Name.getInstance(subject.getEncoded());
                Certificate cert = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(name, serial, start, end, name, pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                // The stored private key is an ordinary software RSA key whose getEncoded returns
                // its bytes. Android's keystore keys return null from getEncoded.
                ENTRIES.put(alias, new Object[]{pair.getPrivate(), new Certificate[]{cert}, new Date()});
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private Object get(String getter) {
            try {
                return spec.getClass().getMethod(getter).invoke(spec);
            } catch (Exception e) {
                throw new IllegalArgumentException("unsupported spec " + spec, e);
            }
        }
    }
}
