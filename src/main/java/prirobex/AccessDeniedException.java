/*
 * Hands out one shared exception object, created on the first create() call; the private
 * constructor stops other code from making more.
 */
package prirobex;

/**
 * The Access Denied Exception.
 * 
 */
public class AccessDeniedException extends Exception {
	
    public static AccessDeniedException instance;

    private AccessDeniedException() {
    
    }

    /**
     * Get this exception instance.
     */
    public static AccessDeniedException create() {
        // Later calls return that same object, so its stack trace reflects the first call.
        if (instance == null) {
            instance = new AccessDeniedException();
        }
        return instance;
    }
    
}
