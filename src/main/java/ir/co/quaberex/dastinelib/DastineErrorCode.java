package ir.co.quaberex.dastinelib;

/**
 * Result codes of the signing service, with the numbers of prirobex.ErrorCode. toString() gives
 * the number, as getValue() does.
 */
public enum DastineErrorCode {
    SUCCESSFUL(0),
    E_UNKNOWN(10),
    E_CERTIFICATE_NOT_SELECTED(11),
    E_WRONG_PIN(14),
    E_EVENT_ALREADY_SET(17),
    E_CANCLED_BY_USER(18),
    E_NOT_SUPPORTED(19),
    E_SELECTCERTIFICATE_NOT_FOUND(23),
    E_SELECTCERTIFICATE_NO_CERTIFICATE_ON_TOKEN(25),
    E_PIN_BLOCKED(29),
    E_SIGN_GENERATE_SIGNATURE_ERROR(32),
    E_INPUT_DATA_NOT_B64(34),
    E_CMSSIGN_SIGN_ERROR(56),
    E_CMSDECRYPT_DECRYPT_ERROR(60),
    E_READCUSTOMFIELD_FILE_NOT_FOUND(83),
    E_SETCONFIG_PARSE_ERROR(85),
    E_SETCONFIG_INVALID_SIGNATURE(86),
    E_TOKEN_NOT_AVAILABLE(89),
    E_NOT_AUTHENTICATED_RETRY_1(91),
    E_PIN_TIMEOUT(120),
    E_PUK_NOT_AUTHENTICATED_RETRY_1(191);

    private final int value;

    DastineErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
