package prirobex;

/**
 * The Enum ConnectionEvent.
 */
public enum ConnectionEvent {
    
    /** successful/. */
    SUCCESS(0),
    
    /** failed/. */
    FAILD(1),
    
    /** card removed/. */
    CARD_REMOVED(2),
    
    /** card inserted/. */
    CARD_INSERTED(3),
    
    /** file downloaded/. */
    FILE_DOWNLOADED(4),
    
    /** apdu sent/. */
    APDU_SENT(5),
    
    /** apdu received/. */
    APDU_RECIEVED(6),
    
    /** received notification response./. */
    NOTIFICATION_RECEIVED(7);
    
    // ///////////////////////////// Private fields. /////////////////////
    /** The code. */
    private int code;
    
    // ////////////////////////// Constructors //////////////////////////
    /**
     * Instantiates a new connection event.
     *
     * @param errcode the event code
     */
    private ConnectionEvent(int errcode) {
        this.code = errcode;
    }
    
    // ////////////////////////// Methods ///////////////////////////////
    
    /**
     * Gets the code.
     *
     * @return this enum event code. 
     */
    public int getCode() {
        return code;
    }
}
