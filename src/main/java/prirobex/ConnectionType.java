package prirobex;

/**
 * The Enum ConnectionType. used to connect to the key either through USB cable or 
 * through a network
 */
public enum ConnectionType
{
    //connect through usb cable.
    USB_CABLE,

    // connect through a network.
    NETWORK
}
