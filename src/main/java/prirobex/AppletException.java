package prirobex;

/**
 * Exception for errors in the applet. 
 */
public class AppletException extends Exception
{
    /** The shared instance. */
    public static AppletException instance;

    /**
     * Instantiates a new applet exception.
     */
    private AppletException()
    {

    }

    /**
     * Gets the single instance of AppletException.
     * 
     * @return single instance of AppletException
     */
    public static AppletException create()
    {
        if (instance == null) instance = new AppletException();
        return instance;
    }
}
