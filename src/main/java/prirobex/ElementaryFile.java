package prirobex;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Represents simple APDU-transparent file structures for a smart card
 * file system.
 *
 */
public abstract class ElementaryFile extends File implements Serializable {

    /** The short file ID of the file */
    private byte shortFileID = 0;

    private String futureVariables;

    /**
     * Any file ID maps to a short file ID from 0 to 31. For example, 0x2F02 gives 0x02, and IDs
     * that differ only above bit 4 share one short file ID.
     */
    public ElementaryFile(short _fileID, byte[] _fcp) {
		super(_fileID,_fcp);
		// the short file ID is the lowest five bits of the file ID
		shortFileID = (byte)(_fileID & 0x1f);
    }
    
    /**
     * Gets the futureVariables value as a JSON string
     * @return The JSON list of future variables
     */
    @Override
    public String getFutureVariables()
    {
		return futureVariables;
    }

    /**
     * Gets the short file ID attribute of this File object.
     * 
     * @return The one-byte short file ID of the file.
     */
    public byte getShortFileID() {
        return shortFileID;
    }

	
	/**
     * Returns a FutureVariable object from the futureVariables
     * @param name Name of the variable
     * @return The matching variable, or null if none is found
     */
    @Override
    public FutureVariable getVariable(String name)
	{
		// Returns null on any failure, including an unset or malformed futureVariables. The first
		// entry with a matching name wins.
		Gson gson = new Gson();
		Type type = new TypeToken<List<FutureVariable>>() {}.getType();
		try{
			List<FutureVariable> futureVariablelsit = gson.fromJson(futureVariables, type);
			for (FutureVariable f : futureVariablelsit)
			{
				if (f.name.equals(name))
				{
					return f;
				}
			}
		}
		catch(Exception e)
		{

		}

		return null;
	}
    
    
    /**
     * Sets the futureVariables JSON string
     * @param fVar The JSON list of future variables
     */
    @Override
    public void setFutureVariables(String fVar)
    {
		futureVariables = fVar;
    }
    
    /**
     * Inserts the variable at the front of the futureVariables JSON list
     * @param name Name of the variable
     * @param type Type of the variable
     * @param Value Value of the variable
     */
    @Override
    public void setVariables(String name,String type, String Value)
	{
		// Each call prepends an escaped, single-quoted entry, so the newest variable is listed
		// first and shadows older ones with the same name.
		String json = "{ 'name' : '" + escapeJson(name) + "'," +
			"'type': '" + escapeJson(type) + "'," +
			"'value' : '" + escapeJson(Value) + "'"+
		"}";
		if (futureVariables == null)
		{
			futureVariables = "[]"; 
		}
		String stId = futureVariables.substring(0,1);
		String ndId = futureVariables.substring(1,futureVariables.length());
		// Lists of at most four characters count as empty and get no comma: "[]" becomes
		// "[{new}]".
		if (futureVariables.length() > 4)
			futureVariables = stId + json + ", " + ndId;
		else
		futureVariables = stId + json + ndId;
	}

	/** Escapes a value for use inside a single-quoted JSON string. */
	static String escapeJson(String value)
	{
		// Backslashes are escaped before quotes so that the backslash added for a quote is not
		// doubled. A null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

    private static final long serialVersionUID = 7953912279297289766L;
}
