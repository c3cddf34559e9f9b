package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.ObjectUtil;

import java.util.Locale;
import java.util.Set;

/**
 * Class representing a request of license information.
 */
public class Request
{
    /**
     * The list of serial numbers in the request (if any).
    **/
    private Set<String> serialNumbers = null;
    
    /**
     * The list of product IDs in the request (if any).
    **/
    private Set<String> productIDs = null;

    /**
     * The preferred language of the request issuer.
    **/
    private Locale locale = null;

    /**
     * The type of requestor.
     * 
     * @see RequestSourceType
    **/
    private RequestSourceType sourceType = null;


/************** Methods ***************/

    /**
     * Create a Request object with the specified parameters.
     * @param theSerialNumbers The serial numbers to which the request applies (if any).
     * @param theProductIDs The product IDs to which the request applies (if any).
     * @param theLocale The preferred language of the request issuer.
     * @param theSourceType The type of requestor.
     * @see RequestSourceType
     */
    public Request(Set<String> theSerialNumbers,
                   Set<String> theProductIDs,
                   Locale theLocale,
                   RequestSourceType theSourceType)
    {
        setSerialNumbers(theSerialNumbers);
        setProductIDs(theProductIDs);
        setLocale(theLocale);
        setSourceType(theSourceType);
    }
    
    /**
     * Set the list of serial numbers for this request.
     * @param theSerialNumbers Serial numbers for this request.
     */
    public void setSerialNumbers(Set<String> theSerialNumbers)
    {
        serialNumbers = theSerialNumbers;
    }
    
    /**
     * Set the list of product IDs for this request.
     * @param theProductIDs Product IDs for this request.
     */
    public void setProductIDs(Set<String> theProductIDs)
    {
        productIDs = theProductIDs;
    }

    /**
     * Set the locale of this request.
     * @param theLocale The locale of the request.
     */
    public void setLocale(Locale theLocale)
    {
        locale = theLocale;
    }

    /**
     * Set the requestor source type for this request.
     * @param theSourceType The source type for this request.
     * @see RequestSourceType
     */
    public void setSourceType(RequestSourceType theSourceType)
    {
        sourceType = theSourceType;
    }
    
    /**
     * Get the list of serial numbers for this request.
     * @return Serial numbers for this request (if any).
     */
    public Set<String> getSerialNumbers()
    {
        return serialNumbers;
    }
    
    /**
     * Get the list of product IDs for this request.
     * @return Product IDs for this request.
     */
    public Set<String> getProductIDs()
    {
        return productIDs;
    }

    /**
     * Get the locale for this request.
     * @return The locale of the request.
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Get the requestor source type for this request.
     * @return The source type for this request.
     * @see RequestSourceType
     */
    public RequestSourceType getSourceType()
    {
        return sourceType;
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
        Request who;
        
        if ((null != obj) && (getClass().equals(obj.getClass())) && 
            (who = (Request) obj) != null)
        {
            if (! ObjectUtil.areEqual(serialNumbers, who.serialNumbers))
            {
                return false;
            }
            if (! ObjectUtil.areEqual(productIDs, who.productIDs))
            {
                return false;
            }
            if (! localeEquals(who.locale))
            {
                return false;
            }
            if (! sourceTypeEquals(who.sourceType))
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
        return HashUtil.hash(new Object[]{serialNumbers, productIDs, sourceType, locale});
    }

    /**
     * A string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        
        sb.append(strings[1]);
        
        if (null != serialNumbers)
        {
            for (String serialNumber: serialNumbers)
            {
                sb.append(serialNumber + ' ');
            }
        }
        else
        {
            sb.append(strings[4]);
        }
        
        sb.append(ObjectUtil.LINE_SEPARATOR + strings[3]);

        if (null != productIDs)
        {
            for (String productID: productIDs)
            {
                sb.append(productID + ' ');
            }
        }
        else
        {
            sb.append(strings[4]);
        }

        sb.append(ObjectUtil.LINE_SEPARATOR + strings[2]);
        sb.append(locale.toString());
        sb.append(ObjectUtil.LINE_SEPARATOR + strings[0]);
        sb.append(sourceType.toString());

        return sb.toString();
    }
    
    /**
     * Check locale equality.
     * 
     * @param theLocale The locale to compare with.
     * 
     * @return
     *     True if the locales are equal, otherwise false.
     */
    private boolean localeEquals(Locale theLocale)
    {
        if (null == this.locale)
        {
            return (null == theLocale);
        }
        return this.locale.equals(theLocale);
    }

    /**
     * Check source type equality.
     * 
     * @param theSourceType The source type to compare with.
     * 
     * @return
     *     True if the source types are equal, otherwise false.
     */
    private boolean sourceTypeEquals(RequestSourceType theSourceType)
    {
        if (null == this.sourceType)
        {
            return (null == theSourceType);
        }
        return this.sourceType.equals(theSourceType);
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
                    key = 42;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

static final private String strings[] = {
    decode(""), decode(""), decode(""), decode(""), decode("")
};
}
