package prirobex;

/**
 * The Card Exception.
 * 
 */
public class CardException extends Exception
{
    
    /** Exception instance. */
    public static CardException instance;

    /**
     * Instantiates a new card exception.
     */
    private CardException()
    {

    }

    /**
     * Gets the single instance of CardException.
     * 
     * @return this exception instance.
     */
    public static CardException create()
    {
        if (instance == null) instance = new CardException();
        return instance;
    }
}
