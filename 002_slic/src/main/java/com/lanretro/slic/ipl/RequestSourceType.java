package com.lanretro.slic.ipl;

import com.lanretro.util.ObjectUtil;

/**
 * Class to internally define objects for source type of - MANAGER and UNMANAGED_CLIENT.
 */
public class RequestSourceType
{  
    /**
     * Internal name of source type.
    **/
    private String name = null;

static final private String strings[] = {
    decode(""), decode("")
};

    /**
     * Static object definition for MANAGER source type.
    **/
    public static final RequestSourceType MANAGER = new RequestSourceType(strings[0]);//$NON-NLS-1$

    /**
     * Static object definition for UNMANAGED_CLIENT source type.
    **/
    public static final RequestSourceType UNMANAGED_CLIENT = new RequestSourceType(strings[1]);//$NON-NLS-1$


/************** Methods ***************/

    /**
     * Create a RequestSourceType object with the specified parameter.
     * 
     * @param theName Internal name of source type.
     */
    public RequestSourceType(String theName)
    {
        name = theName;
    }
    
    /**
     * Compares this object for equality with another.
     * @param obj The object to compare for equality.
     * 
     * @return True if the two objects are equivalent, otherwise false.
     */
    @Override
    public boolean equals(Object obj)
    {
        RequestSourceType who;
        
        if ((null != obj) && (getClass().equals(obj.getClass())) &&
            (who = (RequestSourceType) obj) != null)
        {
            if (! ObjectUtil.areEqual(name, who.name))
            {
                return false;
            }
            
            return true;
        }
        return false;
    }

    /**
     * A hash value for this object.
     * @return A hash value for this object.
     */
    @Override
    public int hashCode()
    {
        return name.hashCode();
    }
    
    /**
     * A string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Decodes a string constant: every character is XOR-ed with a key that repeats every five positions.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (0 < chars.length) do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }
}
