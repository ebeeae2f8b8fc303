/*
 * Persists the app's state in private SharedPreferences, giving each value its own preferences
 * file whose name is the same as the key stored inside it. Object-valued state (certificate
 * profile, CSR containers, card user data, inactive and revoked certificate lists) is serialized
 * with Java object streams, Base64-encoded through ApduUtil and stored as a string. Each restore
 * call reverses those steps, so a type must be saved by its matching save method before its
 * restore method can find it. Plain string values (license, payment, tracking and pair codes, card
 * and activation flags) are stored and read directly, and several getters pull tagged fields out
 * of the stored license text.
 */
package ir.co.quaberex.dastine.util;

import android.content.Context;
import android.content.SharedPreferences;

import ir.co.quaberex.dastine.model.RevokedCerts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import org.apache.commons.lang3.StringUtils;

import prirobex.ApduUtil;
import prirobex.CertificateProfile;
import prirobex.CsrContainer;
import prirobex.InactiveCertificates;
import prirobex.UserData;

/**
 * Every member is static and rebuilds its SharedPreferences and editor on each call, so no state
 * is held between calls and any valid Context can be passed.
 */
public class SharedPrefrencesFunctions {

    /**
     * Each constant is passed both as the preferences file name and as the key within it, so
     * renaming one moves the data to a new file and earlier saved values stop being found.
     */
    public static final String IDIN_ASSERTION_MESSAGE = "IDIN_ASSERTION_MESSAGE";
    public static final String IDIN_SIGNATURE = "IDIN_SIGNATURE";
    public static final String IDIN_CERTIFICATE = "IDIN_CERTIFICATE";
    public static final String ACTIVATION_USER_INFO = "ACTIVATION_USER_INFO";
    public static final String CSR_TAG = "CSR_TAG";
    public static final String CSR_2048_TAG = "CSR_2048_TAG";
    /**
     * Despite the FILE_NAME suffix, this and REVOKED_CERTS_FILE_NAME are used as the key as well
     * as the file name.
     */
    public static final String INACTIVE_CERTS_FILE_NAME = "inactive_certs";
    public static final String REVOKED_CERTS_FILE_NAME = "revoked_certs";
    public static final String CERTIFICATE_PROFILE_TAG = "CERTIFICATE_PROFILE_TAG";
    public static final String DUPPLICATE_CERT = "DUPPLICATE_CERT";
    public static final String PAYMENT_CODE = "PAYMENT_CODE";
    public static final String TRACKING_CODE = "TRACKING_CODE";
    public static final String Last_PAIR_CODE = "Last_PAIR_CODE";
    public static final String USER_DATA_TAG = "USER_DATA";
    public static final String HAS_CARD = "HAS_CARD";
    public static final String SHOULD_ACTIVATE = "SHOULD_ACTIVATE";
    public static final String USER_ACTIVATED = "USER_ACTIVATED";
    public static final String LICESNE_TAG = "APP_LICENSE";

    /**
     * Serializes the profile into an in-memory byte array with ObjectOutputStream; the object
     * graph must implement Serializable or writeObject throws and the method ends with null.
     */
    private static byte[] convertCertificateProfileToBytes(CertificateProfile _object) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(_object);
            // Flushing before toByteArray pushes any bytes the object stream still holds into bos,
            // so the array is complete.
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect on data already copied out, so
                // this runs after the array has been returned or the failure logged.
                bos.close();
            } catch (IOException ex) {
                // ignore close execeptionn
            }
        }
        // Reached only when serialization threw; the caller then encodes whatever
        // ApduUtil.toBase64 makes of null.
        return null;
    }

    /**
     * Same serialization steps as the profile converter, applied to the card user data.
     */
    private static byte[] convertUserDataToBytes(UserData _userData) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(_userData);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close execeptionn
            }
        }
        return null;
    }


    /**
     * Overloaded with the RevokedCerts version below; Java selects which one runs from the
     * argument's static type.
     */
    private static byte[] makeObjectBytes(InactiveCertificates _inactiveCerts) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(_inactiveCerts);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close execeptionn
            }
        }
        return null;
    }

    /**
     * Identical body to the InactiveCertificates overload, used by saveRevokedCertificates.
     */
    private static byte[] makeObjectBytes(RevokedCerts _inactiveCerts) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(_inactiveCerts);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close execeptionn
            }
        }
        return null;
    }

    /**
     * Shared by saveCsr and saveCsr2048; the two differ only in the file and key they write to.
     */
    private static byte[] convertCsrToBytes(CsrContainer _CsrContainer) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(_CsrContainer);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close execeptionn
            }
        }
        return null;
    }

    public static void saveCertificateProfile(CertificateProfile _profile, Context _contex) {
        // The profile lives in a file named CERTIFICATE_PROFILE_TAG under a key of the same name.
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(CERTIFICATE_PROFILE_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();

        // Written with toBase64, so restoreCertProfile must keep reading it with fromBase64.
        // commit writes synchronously and its result is ignored.
        editor.putString(CERTIFICATE_PROFILE_TAG, ApduUtil.toBase64(convertCertificateProfileToBytes(_profile)));
        editor.commit();
    }

    /**
     * Reads the Base64 text, decodes it, then deserializes it back into a CertificateProfile. Any
     * exception from reading, decoding, deserializing or casting is swallowed and null is
     * returned, so callers must treat null as no usable profile.
     */
    public static CertificateProfile restoreCertProfile(Context _contex) {
        try {
            SharedPreferences shared_prfrences = _contex.getSharedPreferences(CERTIFICATE_PROFILE_TAG, Context.MODE_PRIVATE);
            String encodedBase64 = shared_prfrences.getString(CERTIFICATE_PROFILE_TAG, null);
            byte[] bytes = ApduUtil.fromBase64(encodedBase64);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(bis);
            // A stored object of another class makes this cast throw ClassCastException, which the
            // catch below also turns into null.
            return (CertificateProfile) in.readObject();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Writes an empty string rather than removing the key, so the entry still exists afterwards;
     * restoreCertProfile handles whatever follows from decoding it through its catch-all.
     */
    public static void removeSelectedProfileInfo(Context _context) {
        SharedPreferences shared_prfrences = _context.getSharedPreferences(CERTIFICATE_PROFILE_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        editor.putString(CERTIFICATE_PROFILE_TAG, "");
        editor.commit();
    }

    /**
     * Stores a CSR container under CSR_TAG; restoreCsrContainer reads it back, while the 2048
     * variants keep a separate file so the two never overwrite each other.
     */
    public static void saveCsr(CsrContainer _csr, Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(CSR_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        editor.putString(CSR_TAG, ApduUtil.toBase64(convertCsrToBytes(_csr)));
        editor.commit();
    }


    public static void deleteSavedCsrFile(Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(CSR_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        // Passing null to putString removes the key on commit, so afterwards getString falls back
        // to its default.
        editor.putString(CSR_TAG, null);
        editor.commit();
    }

    /**
     * Clears only the CSR_2048_TAG entry; the CSR_TAG entry is untouched.
     */
    public static void deleteSavedCsr2048File(Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(CSR_2048_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        editor.putString(CSR_2048_TAG, null);
        editor.commit();
    }

    /**
     * Same encoding as saveCsr but stored under CSR_2048_TAG, which restoreCsr2048Container reads.
     */
    public static void saveCsr2048(CsrContainer _csr, Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(CSR_2048_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        editor.putString(CSR_2048_TAG, ApduUtil.toBase64(convertCsrToBytes(_csr)));
        editor.commit();
    }

    /**
     * Mirrors restoreCertProfile for CSR_TAG: decode, deserialize, cast, and return null when any
     * step throws.
     */
    public static CsrContainer restoreCsrContainer(Context _contex) {
        try {
            SharedPreferences shared_prfrences = _contex.getSharedPreferences(CSR_TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared_prfrences.edit();
            String encodedBase64 = shared_prfrences.getString(CSR_TAG, null);
            byte[] bytes = ApduUtil.fromBase64(encodedBase64);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(bis);
            return (CsrContainer) in.readObject();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Reads from CSR_2048_TAG only, so a container saved with saveCsr is not seen here.
     */
    public static CsrContainer restoreCsr2048Container(Context _contex) {
        try {
            SharedPreferences shared_prfrences = _contex.getSharedPreferences(CSR_2048_TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared_prfrences.edit();
            String encodedBase64 = shared_prfrences.getString(CSR_2048_TAG, null);
            byte[] bytes = ApduUtil.fromBase64(encodedBase64);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(bis);
            return (CsrContainer) in.readObject();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Stored as Base64 text, which restoreInactiveCerts decodes. If anything
     * throws, the trace is printed and the previously stored value is left unchanged.
     */
    public static void saveInactiveCertificates(InactiveCertificates _inactiveCerts, Context _contex) {
        try {
            // Encoding happens before the preferences are opened, so a failure here leaves the
            // stored entry unchanged.
            String encoded_inact = ApduUtil.toBase64(makeObjectBytes(_inactiveCerts));
            SharedPreferences prefs = _contex.getSharedPreferences(SharedPrefrencesFunctions.INACTIVE_CERTS_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.putString(SharedPrefrencesFunctions.INACTIVE_CERTS_FILE_NAME, encoded_inact);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Never returns null: a failed read or decode yields a freshly constructed, empty
     * InactiveCertificates, and so does a stored object that deserializes to null. Callers can add
     * to the result and pass it to saveInactiveCertificates without a null check.
     */
    public static InactiveCertificates restoreInactiveCerts(Context _contex) {
        InactiveCertificates inactCert = null;
        try {
            SharedPreferences prefs = _contex.getSharedPreferences(SharedPrefrencesFunctions.INACTIVE_CERTS_FILE_NAME, Context.MODE_PRIVATE);
            String inactCertsstr = prefs.getString(SharedPrefrencesFunctions.INACTIVE_CERTS_FILE_NAME, null);
            byte[] serializedCerts = ApduUtil.fromBase64(inactCertsstr);
            ByteArrayInputStream bis = new ByteArrayInputStream(serializedCerts);
            ObjectInput in = new ObjectInputStream(bis);
            inactCert = (InactiveCertificates) in.readObject();

        } catch (Exception ex) {
            // Replaces the result with an empty instance, so a corrupt or missing entry reads the
            // same as no inactive certificates.
            inactCert = new InactiveCertificates();
        }
        // Covers the case where readObject returned null without throwing, which the catch block
        // would not reach.
        if (inactCert != null) {
            return inactCert;
        } else {
            return new InactiveCertificates();
        }
    }

    /**
     * Stored as Base64 text, which restoreRevokedCerts decodes.
     */
    public static void saveRevokedCertificates(RevokedCerts revokedCerts, Context _contex) {
        try {
            String encoded_inact = ApduUtil.toBase64(makeObjectBytes(revokedCerts));
            SharedPreferences prefs = _contex.getSharedPreferences(SharedPrefrencesFunctions.REVOKED_CERTS_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.putString(SharedPrefrencesFunctions.REVOKED_CERTS_FILE_NAME, encoded_inact);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same fallback rules as restoreInactiveCerts, applied to the revoked-certificate list under
     * REVOKED_CERTS_FILE_NAME.
     */
    public static RevokedCerts restoreRevokedCerts(Context _contex) {
        RevokedCerts revokedCerts = null;
        try {
            SharedPreferences prefs = _contex.getSharedPreferences(SharedPrefrencesFunctions.REVOKED_CERTS_FILE_NAME, Context.MODE_PRIVATE);
            String serializedRevokedCerts = prefs.getString(SharedPrefrencesFunctions.REVOKED_CERTS_FILE_NAME, null);
            byte[] serializedCerts = ApduUtil.fromBase64(serializedRevokedCerts);
            ByteArrayInputStream bis = new ByteArrayInputStream(serializedCerts);
            ObjectInput in = new ObjectInputStream(bis);
            revokedCerts = (RevokedCerts) in.readObject();

        } catch (Exception ex) {
            revokedCerts = new RevokedCerts();
        }
        if (revokedCerts != null) {
            return revokedCerts;
        } else {
            return new RevokedCerts();
        }
    }


    /**
     * Same effect as deleteSavedCsrFile: the CSR_TAG entry is removed on commit because the value
     * is null.
     */
    public static void removeIssuedCsr(Context _contex) {
        SharedPreferences prf = _contex.getSharedPreferences(SharedPrefrencesFunctions.CSR_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = prf.edit();
        editor.putString(SharedPrefrencesFunctions.CSR_TAG, null);
        editor.commit();
    }

    /**
     * The license string is stored as given; restoreMobile, getCustomerCode, restoreEmail and
     * restoreLicenseUsed all parse fields out of this same value.
     */
    public static void saveLicense(String _lic, Context _context) {
        SharedPreferences sh_lic = _context.getSharedPreferences(LICESNE_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sh_lic.edit();
        ed.putString(LICESNE_TAG, _lic);
        ed.commit();
    }

    /**
     * Returns null when no license has been saved.
     */
    public static String restoreLicense(Context _context) {
        SharedPreferences sh_lic = _context.getSharedPreferences(LICESNE_TAG, Context.MODE_PRIVATE);
        String licence = sh_lic.getString(LICESNE_TAG, null);
        return licence;
    }

    /**
     * StringUtils.substringBetween returns the text between the first opening tag and the next
     * closing tag, or null when the license is null or either tag is absent. For example, stored
     * text "<tel>X1</tel>" gives "X1".
     */
    public static String restoreMobile(Context _context) {
        SharedPreferences sh_lic = _context.getSharedPreferences(LICESNE_TAG, Context.MODE_PRIVATE);
        String licence = sh_lic.getString(LICESNE_TAG, null);
        return StringUtils.substringBetween(licence, "<tel>", "</tel>");
    }

    /**
     * Extracts the text between the customercode tags with the same null rules as restoreMobile.
     */
    public static String getCustomerCode(Context _context) {
        SharedPreferences sh_lic = _context.getSharedPreferences(LICESNE_TAG, Context.MODE_PRIVATE);
        String licence = sh_lic.getString(LICESNE_TAG, null);
        return StringUtils.substringBetween(licence, "<customercode>", "</customercode>");
    }

    /**
     * Extracts the text between the email tags.
     */
    public static String restoreEmail(Context _context) {
        SharedPreferences sh_lic = _context.getSharedPreferences(LICESNE_TAG, Context.MODE_PRIVATE);
        String licence = sh_lic.getString(LICESNE_TAG, null);
        return StringUtils.substringBetween(licence, "<email>", "</email>");
    }

    /**
     * Returns the content of the inner license tags, not the whole stored license text.
     */
    public static String restoreLicenseUsed(Context _context) {
        SharedPreferences sh_lic = _context.getSharedPreferences(LICESNE_TAG, Context.MODE_PRIVATE);
        String licence = sh_lic.getString(LICESNE_TAG, null);
        return StringUtils.substringBetween(licence, "<license>", "</license>");
    }

    /**
     * Stored as given; a null argument removes the entry on commit.
     */
    public static void savePaymentId(String _payId, Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(PAYMENT_CODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = prefs.edit();
        ed.putString(PAYMENT_CODE, _payId);
        ed.commit();
    }

    public static String restorePaymentCode(Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(PAYMENT_CODE, Context.MODE_PRIVATE);
        String paymentCode = prefs.getString(PAYMENT_CODE, null);
        return paymentCode;
    }

    /**
     * Leaves an empty string in place, so restorePaymentCode afterwards returns "" rather than
     * null.
     */
    public static void removePaymentId(Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(PAYMENT_CODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = prefs.edit();
        ed.putString(PAYMENT_CODE, "");
        ed.commit();
    }

    /**
     * Kept in its own TRACKING_CODE file, separate from the payment code.
     */
    public static void saveTrackingCode(String _trackCode, Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(TRACKING_CODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = prefs.edit();
        ed.putString(TRACKING_CODE, _trackCode);
        ed.commit();
    }

    public static String restoreTrackingCode(Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(TRACKING_CODE, Context.MODE_PRIVATE);
        String trackingCode = prefs.getString(TRACKING_CODE, null);
        return trackingCode;
    }

    /**
     * Overwrites the previous pair code; only the latest one is kept.
     */
    public static void saveLastPairCode(String _pairCode, Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(Last_PAIR_CODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = prefs.edit();
        ed.putString(Last_PAIR_CODE, _pairCode);
        ed.commit();
    }

    public static String restorePairCode(Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(Last_PAIR_CODE, Context.MODE_PRIVATE);
        String trackingCode = prefs.getString(Last_PAIR_CODE, null);
        return trackingCode;
    }

    /**
     * Serialized with convertUserDataToBytes and Base64-encoded like the other object values,
     * which restoreUserData reverses.
     */
    public static void saveUserData(UserData _cardUserData, Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(USER_DATA_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        editor.putString(USER_DATA_TAG, ApduUtil.toBase64(convertUserDataToBytes(_cardUserData)));
        editor.commit();
    }

    /**
     * Returns null when any step throws, including a missing entry that fails to decode or a
     * stored object that is not UserData.
     */
    public static UserData restoreUserData(Context _contex) {
        try {
            SharedPreferences shared_prfrences = _contex.getSharedPreferences(USER_DATA_TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared_prfrences.edit();

            String encodedBase64 = shared_prfrences.getString(USER_DATA_TAG, null);
            byte[] bytes = ApduUtil.fromBase64(encodedBase64);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(bis);
            return (UserData) in.readObject();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * The flag is kept as a string, so restoreHasCard returns exactly what was saved, or null if
     * nothing was.
     */
    public static void saveHasCard(String haveCard, Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(HAS_CARD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        editor.putString(HAS_CARD, haveCard);
        editor.commit();
    }

    public static String restoreHasCard(Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(HAS_CARD, Context.MODE_PRIVATE);
        String paymentCode = shared_prfrences.getString(HAS_CARD, null);
        return paymentCode;
    }

    /**
     * Writes the string under SHOULD_ACTIVATE, a file separate from USER_ACTIVATED; the two flags
     * are kept independently.
     */
    public static void saveActivationStatus(String shouldActivate, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHOULD_ACTIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = prefs.edit();
        ed.putString(SHOULD_ACTIVATE, shouldActivate);
        ed.commit();
    }

    /**
     * Stores the literal "true", the only value userIsActivated accepts.
     */
    public static void setUserActivated(Context _contex) {
        SharedPreferences shared_prfrences = _contex.getSharedPreferences(USER_ACTIVATED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prfrences.edit();
        editor.putString(USER_ACTIVATED, "true");
        editor.commit();
    }

    /**
     * Returns true only when the stored value equals "true" exactly. When nothing is stored,
     * getString returns null and the equals call throws, which the catch turns into false, as does
     * any other value.
     */
    public static boolean userIsActivated(Context _context) {
        try {
            SharedPreferences prefs = _context.getSharedPreferences(USER_ACTIVATED, Context.MODE_PRIVATE);
            String paymentCode = prefs.getString(USER_ACTIVATED, null);
            if (paymentCode.equals("true")) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
}
