package prirobex;

/**
 * The token that holds a certificate: the in-app software card or the iDin smart card.
 */
public enum KeyOneType {
    MKEYONE,
    IDIN
}
