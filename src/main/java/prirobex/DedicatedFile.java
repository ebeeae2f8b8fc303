package prirobex;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Represents all type of DF files in a smart card that has capability to have
 * children files - child DFs or child EFs.
 *
 */
public class DedicatedFile extends File implements Serializable{
    /** Constants for use in the findChildrenRec(short,byte) method */
    public static final byte SPECIFY_ANY= 3;
    public static final byte SPECIFY_EF= 1;
    public static final byte SPECIFY_DF= 2;
    
    /** Used for setting the array initial array size. */
    private static final short CHILDREN_COUNT_START = 10;
    
    /** Maximum number of direct children under this DF */
    private static final short CHILDREN_COUNT_MAX = 30;
    

	/** Number of children existing in this DF 
	 *  This instance var must be >= 0 */
    private byte currentNumChildren = 0;
        
    /** Children files. */
    private File[] children = new File[CHILDREN_COUNT_START];
    
    private String futureVariables;

    public DedicatedFile(short fileId, byte[] _fcp) {
    	super(fileId,_fcp);
	}

	/**
	 * Copies the references in one array to another array.
	 * 
	 * @param src The source array
	 * @param dest The destination array. If length of dest array less than src,
	 * then only max possible references are copied.
	 * If length of dest array greater than src, then only src.length references
	 * are copied.
	 */
	private static void copyFileArrayRefs(File[] src, File[] dest)
	{
	    // case if dest length less
	    short loopEnd = (short)((src.length > dest.length) ? dest.length : src.length);
	    for (short i=0; i<loopEnd; i++)
 	    {
	        dest[i] = src[i];
	    }
	}
	
	/**
	 * Adds a File object to the internal File array.
	 * The internal File array initial array length: CHILDREN_COUNT_START
	 * The internal File array max length: CHILDREN_COUNT_MAX
	 * 
	 * @param file The file object
	 * @throws AccessDeniedException This occurs when the maximum size of the File array
	 *                               is reached.
	 */
	public void addChildren(File file)
		throws AccessDeniedException
	{
	    // Capacity grows 10, 20, then 30. Doubling 20 would give 40, which is over
	    // CHILDREN_COUNT_MAX, so the second branch caps it at 30. Once there are 30 children, the
	    // next add throws.
	    if (currentNumChildren >= children.length)
	    {
	        // case double current array len not exceeding max
	        File[] expandedArray;
	        if ( (short)(children.length * 2) <= CHILDREN_COUNT_MAX)
	        {
	            // expand array 2-fold
	            expandedArray = new File[(short)(children.length *2)];
	                        // copy array items from old
	                        copyFileArrayRefs(children, expandedArray);
	        }
	        else if (currentNumChildren < CHILDREN_COUNT_MAX)
	        {
	            // allow amount until max
	            expandedArray = new File[CHILDREN_COUNT_MAX];
	            copyFileArrayRefs(children, expandedArray);
	        }
	        else
	        {
	            // case files[] array maximum limit reached
	            throw AccessDeniedException.create();
	        }
	        children = expandedArray;
	    }
	    // insert new file
	    children[currentNumChildren++] = file;
	}
	
	/**
	 * Clears this file's contents
	 */
	@Override
	void clearContents()
	{
	    // clear each element in the files array
	    for (short i=0; i<currentNumChildren; i++)
 	    {
	                children[i].clearContents();
	        children[i] = null;
	    }
	    currentNumChildren = 0;
	}
	
    /**
     * Deletes the child file. 
     * The child is removed from the files array, and
     * the files array is consolidated accordingly.
     * 
     * @param fileId The file identifier of the child file
     * @throws CardException Child with given file id value is not found.
     */
    public void deleteChildren(short fileId) throws CardException
    {
        // Only the first child with this file ID is removed.
        short fileIdx = -1;

        // get the idx position in array
        for (short i=0; i<currentNumChildren; i++)
 	    {
            if (fileId == children[i].getFileID())
 	    	{
                fileIdx = i;
                break;
            }
        }
        
        if (fileIdx == -1)
            // case file with fileId not found
            throw CardException.create();
        
        // deregister from the children[] array
        children[fileIdx] = null;
        // The last child is moved into the freed slot, so child order is not kept after a delete.
        currentNumChildren--;
        // move the last element to replace the null
        if (fileIdx < currentNumChildren)
            children[fileIdx] = children[currentNumChildren];
        children[currentNumChildren] = null;
    }
    
    /**
     * Searches this DedicatedFile tree for a children with specified fileId and fileType,
     * using recursive search for children which is of type DF (DedicatedFile). Search is
     * done with depth-first scanning.
     * 
     * @param fileId Identifier of the File
     * @param fileType Type of the File, can be SPECIFY_ANY, SPECIFY_EF or
     *                 SPECIFY_DF
     * 
     * @return The File that is found with the specified 'fileId' parameter.
     * 
     * @throws CardException Raised if no File is found with specified spec.
     */
    public File findChildrenRec(short fileId, byte fileType)
            throws CardException
    {
        // Depth-first: each child is checked, then its own subtree, before the next sibling.
        for (short i=0; i<currentNumChildren; i++)
        {
            // A file ID match with the wrong type throws at once, so the rest of this DF is not
            // searched. A parent DF catches this and goes on with its next sibling.
            if (children[i].getFileID() == fileId)
            {
                // fileId is found, match directly
                // now check if it matches the fileType
                if (fileType == SPECIFY_ANY ||
                        (fileType == SPECIFY_DF && children[i] instanceof DedicatedFile) ||
                        (fileType == SPECIFY_EF && children[i] instanceof ElementaryFile))
                {
                    return children[i];
                }
                else // case fileType does not match
                    throw CardException.create();
            }
            else if (children[i] instanceof DedicatedFile)
            {
                // no fileId match here -- so continue searching the children
                // of this DedicatedFile
                File foundFile= null;
                // A failure in this subtree is swallowed, so the search continues with the next
                // sibling.
                try
                {
                    foundFile= ((DedicatedFile)children[i]).findChildrenRec(fileId, fileType);
                }
                catch (CardException e) 
                {
                    // do nothing -- just continue to next for-iteration
                }
                if (foundFile != null)
                    return foundFile;
                
            }
            
        }
        // if we are here ==> no file found yet
        throw CardException.create();
    }

    /**
     * Searches this DedicatedFile tree recursively for a DedicatedFile with given name.
     * Only DedicatedFile children are considered, and only the first match is returned.
     * 
     * @param name Buffer holding the name
     * @param nameOffset Offset of the name in the buffer
     * @param nameLength Length of the name
     * 
     * @return The DedicatedFile with the given name
     * 
     * @throws CardException Raised if no DedicatedFile has the given name.
     */
    public DedicatedFile findDedicatedFileByNameRec(byte[] name, short nameOffset, short nameLength)
            throws CardException
    {
        // Preorder: a DF's own name is checked before its subtree, and its subtree before later
        // siblings. The first match wins.
        for (short i=0; i<currentNumChildren; i++)
        {
            if (children[i] instanceof DedicatedFile)
            {
                if (((DedicatedFile)children[i]).isName(name, nameOffset, nameLength))
                    // case name is matched at first
                    return (DedicatedFile)children[i];
                else
                {
                    // keep searching children in this children which are DFs
                    try {
                        return ((DedicatedFile)children[i]).findDedicatedFileByNameRec(name,
                                nameOffset, nameLength);
                    } catch (CardException e) {
                        // do nothing yet, the for loop will handle that at the end
                    }
                }
            }
        }
        // if we are here -- no file match was found
        throw CardException.create();
    }

	/**
	 * Gets the array of children files of this DF.
	 * 
	 * @return All the files object
	 */
	public File[] getAllFiles() 
	{
		// Returns the internal array itself. Its length is the capacity, and entries at or past
		// currentNumChildren are not children.
		return children;	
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
     * Returns a FutureVariable object from the futureVariables
     * @param name Name of the variable
     * @return The matching variable, or null if none is found
     */
    @Override
    public FutureVariable getVariable(String name)
	{
		// Any failure, including a null or malformed futureVariables, returns null. Gson parses
		// leniently, so the single-quoted entries written by setVariables are accepted. The first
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

	@Override
	public boolean isName(byte[] buffer, short nameOffset, short nameLength)
	{
		try
		{
			// Looks for the DF name tag 0x84 in the FCP, starting at offset 2 and taking fcp[1] as
			// the length to search.
			short tagPos = TlvParser.findTag(fcp, (short)2, fcp[1], (byte)0x84);

			// The name must have exactly the stored length before any bytes are compared.
			if (nameLength != TlvParser.decodeLength(fcp, (short)(tagPos+1)))
			{
				return false;
			}

			short sizeFieldLen = TlvParser.sizeOf(nameLength);

			// The value starts after the tag byte and the length field, at tagPos + sizeFieldLen +
			// 1.
			if (ApduUtil.arrayCompare(buffer, nameOffset, fcp, (short)(tagPos + sizeFieldLen + 1), nameLength) == 1)
			{
				return true;
			}
		}
		catch (CardException notFound)
		{

		}
		catch (AppletException e)
		{
			// thrown by TlvParser
		}
		
		// A missing tag or a malformed FCP counts as no match.
		return false;
	}

    /**
     * Sets the futureVariables JSON string
     * @param fVar The JSON list of future variables
     */
    @Override
    public void setFutureVariables(String fVar)
    {
    	futureVariables=fVar;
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
			// Each call prepends an escaped, single-quoted entry, so the newest variable comes
			// first and shadows older ones with the same name in getVariable.
			String json = "{ 'name' : '" + escapeJson(name) + "'," +
				"'type': '" + escapeJson(type) + "'," +
				"'value' : '" + escapeJson(Value) + "'"+
			"}";

			if (futureVariables == null)
			{
				futureVariables = "[]"; 
			}

			// Splices the entry in after the opening bracket. Strings of up to four characters,
			// such as "[]", count as empty and get no separating comma: "[]" becomes "[{new}]",
			// while "[{a}]" becomes "[{new}, {a}]".
			String stId = futureVariables.substring(0,1);
			String ndId = futureVariables.substring(1,futureVariables.length());
			if (futureVariables.length() > 4)
				futureVariables = stId + json + ", " + ndId;
			else
				futureVariables = stId + json + ndId;
		}

	/** Escapes a value for use inside a single-quoted JSON string. */
	private static String escapeJson(String value)
	{
		// Backslashes must be escaped before quotes, or the backslash added in front of each quote
		// would be doubled. A null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}


	private static final long serialVersionUID = 1234567L;
}
