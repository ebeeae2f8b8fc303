package prirobex;

/**
 * Represents a X509 fields.
 */
public class X509Fields extends f.a.a.i2.l_2
{
    /** The object identifier for Country.*/
    public static final f.a.a.l_2 COUNTRY = new f.a.a.l_2("2.5.4.6");
    
    /** The object identifier for Organisation.*/
    public static final f.a.a.l_2 ORGANIZATION = new f.a.a.l_2("2.5.4.10");
    
    /** The object identifier for Common Name.*/
    public static final f.a.a.l_2 COMMON_NAME = new f.a.a.l_2("2.5.4.3");
    
    /** The object identifier for Serial Number.*/
    public static final f.a.a.l_2 SERIAL_NUMBER = new f.a.a.l_2("2.5.4.5");
    
    /** The object identifier for Surname.*/
    public static final f.a.a.l_2 SURNAME = new f.a.a.l_2("2.5.4.4");
    
    /** The object identifier for Given Name.*/
    public static final f.a.a.l_2 GIVEN_NAME = new f.a.a.l_2("2.5.4.42");
    
    /** The object identifier for State.*/
    public static final f.a.a.l_2 STATE = new f.a.a.l_2("2.5.4.8");
    
    /** The object identifier for Location.*/
    public static final f.a.a.l_2 LOCALITY = new f.a.a.l_2("2.5.4.7");
    
    // / Microsoft specific fields
    /** A Microsoft specific object identifier.*/ 
    public static final f.a.a.l_2 MS_OS_VERSION = new f.a.a.l_2("1.3.6.1.4.1.311.13.2.2");
    
    /** A Microsoft specific object identifier. */
    public static final f.a.a.l_2 MS_OS_SERVICE_PACK = new f.a.a.l_2("1.3.6.1.4.1.311.13.2.3");
    
    /** A Microsoft specific object identifier. */
    public static final f.a.a.l_2 MS_REQUEST_CLIENT_INFO = new f.a.a.l_2("1.3.6.1.4.1.311.21.20");
    
    /** The object identifier for Email Address. */
    public static final f.a.a.l_2 EMAIL_ADDRESS = new f.a.a.l_2("1.2.840.113549.1.9.1");
    
}
