package prirobex;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Represents a X509 fields.
 */
public class X509Fields extends X509Name
{
    /** The object identifier for Country.*/
    public static final ASN1ObjectIdentifier COUNTRY = new ASN1ObjectIdentifier("2.5.4.6");
    
    /** The object identifier for Organisation.*/
    public static final ASN1ObjectIdentifier ORGANIZATION = new ASN1ObjectIdentifier("2.5.4.10");
    
    /** The object identifier for Common Name.*/
    public static final ASN1ObjectIdentifier COMMON_NAME = new ASN1ObjectIdentifier("2.5.4.3");
    
    /** The object identifier for Serial Number.*/
    public static final ASN1ObjectIdentifier SERIAL_NUMBER = new ASN1ObjectIdentifier("2.5.4.5");
    
    /** The object identifier for Surname.*/
    public static final ASN1ObjectIdentifier SURNAME = new ASN1ObjectIdentifier("2.5.4.4");
    
    /** The object identifier for Given Name.*/
    public static final ASN1ObjectIdentifier GIVEN_NAME = new ASN1ObjectIdentifier("2.5.4.42");
    
    /** The object identifier for State.*/
    public static final ASN1ObjectIdentifier STATE = new ASN1ObjectIdentifier("2.5.4.8");
    
    /** The object identifier for Location.*/
    public static final ASN1ObjectIdentifier LOCALITY = new ASN1ObjectIdentifier("2.5.4.7");
    
    // / Microsoft specific fields
    /** A Microsoft specific object identifier.*/ 
    public static final ASN1ObjectIdentifier ENROLLMENT_CSP = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.13.2.2");
    
    /** A Microsoft specific object identifier. */
    public static final ASN1ObjectIdentifier OS_VERSION = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.13.2.3");
    
    /** A Microsoft specific object identifier. */
    public static final ASN1ObjectIdentifier REQUEST_CLIENT_INFO = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.21.20");
    
    /** The object identifier for Email Address. */
    public static final ASN1ObjectIdentifier EMAIL = new ASN1ObjectIdentifier("1.2.840.113549.1.9.1");
    
}
