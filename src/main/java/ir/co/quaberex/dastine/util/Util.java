package ir.co.quaberex.dastine.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Locale;

/**
 * Helpers shared by the app's screens: click guards, digit normalising, the network check, the
 * signature made with the app's keystore key, and the locale switch the software card uses.
 */
public class Util {

    private static final String APP_KEY_ALIAS = "RSA_MASTER";

    /**
     * Disables the view for 500 ms, so a double tap does not run the handler twice.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * The same short disable as preventTwoClick (another version of the wizard calls it
     * disableTemporarily).
     */
    public static void disableView(final View view) {
        preventTwoClick(view);
    }

    /**
     * Replaces Persian (U+06F0..U+06F9) and Arabic-Indic (U+0660..U+0669) digits with ASCII
     * digits; every other character stays. Null stays null.
     */
    public static String changeNumberToEnglish(String number) {
        if (number == null) {
            return null;
        }
        char[] chars = number.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '\u06F0' && c <= '\u06F9') {
                chars[i] = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                chars[i] = (char) ('0' + (c - '\u0660'));
            }
        }
        return new String(chars);
    }

    /**
     * Requires the active network to be both available and connected. No active network or any
     * exception counts as offline.
     */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Signs the data with SHA1withRSA under the app key RSA_MASTER of the Android keystore and
     * returns the signature in Base64. Keystore and signature errors are rethrown unchanged,
     * without a checked declaration; a missing key throws KeyStoreException.
     */
    public String signWithAppKey(byte[] data) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry(APP_KEY_ALIAS, null);
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                throw new java.security.KeyStoreException("No private key under " + APP_KEY_ALIAS);
            }
            PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(data);
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Changes both the JVM default locale and the context's resources. Callers must restore the
     * previous locale themselves.
     */
    public void setLocale(Locale locale, Context context) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
