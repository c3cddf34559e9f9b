package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.ObjectUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Class representing the result of a licensing action, i.e., the set of Entitlements and FulfillmentErrors that the request produced.
 */
public class Response
{
    /**
     * Set of Entitlements that are a result of a fulfillment request.
    **/
    private Set<Entitlement> entitlements = new HashSet<Entitlement>();
    
    /**
     * Set of Errors that are a result of a fulfillment request.
    **/
    private Set<FulfillmentError> errors = new HashSet<FulfillmentError>();


/************** Methods ***************/

    /**
     * Create a Response object with the specified parameters.
     * 
     * @param theEntitlements Entitlements that are the result of a fulfillment request.
     * @param theErrors Errors that are the result of a fulfillment request.
     */
    protected Response(Set<Entitlement> theEntitlements, Set<FulfillmentError> theErrors)
    {
        entitlements = theEntitlements;
        errors = theErrors;
    }
    
    /**
     * Get the entitlements that are a result of a fulfillment request.
     * 
     * @return The Entitlements that are the result of a fulfillment request.
     */
    public Set<Entitlement> getEntitlements()
    {
        return entitlements;
    }
    
    /**
     * Get the errors that are a result of a fulfillment request.
     * 
     * @return The FulfillmentError detail objects that are the result of a fulfillment request.
     */
    public Set<FulfillmentError> getErrors()
    {
        return errors;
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
        Response who;
        
        if ((null != obj) && (getClass().equals(obj.getClass())) && 
            (who = (Response) obj) != null)
        {
            if (! entitlementsEquals(who.entitlements))
            {
                return false;
            }
            if (! errorsEquals(who.errors))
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
        return HashUtil.hash(new Object[]{entitlements, errors});
    }

    /**
     * A string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        
        sb.append("" + ((null == entitlements) ? 0 : entitlements.size()) + strings[0] + ObjectUtil.LINE_SEPARATOR);
        if (null != entitlements)
        {
            for (Entitlement e: entitlements)
            {
                sb.append(e.toString());
            }
            sb.append(ObjectUtil.LINE_SEPARATOR);
        }
        sb.append("" + ((null == errors) ? 0 : errors.size()) + strings[1] + ObjectUtil.LINE_SEPARATOR);
        if (null != errors)
        {
            for (FulfillmentError error: errors)
            {
                sb.append(error.toString() + ObjectUtil.LINE_SEPARATOR);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Check entitlements equality.
     * 
     * @param theEntitlements The entitlements to compare with.
     * 
     * @return
     *     True if the entitlements are equal, otherwise false.
     */
    private boolean entitlementsEquals(Set<Entitlement> theEntitlements)
    {
        if (null == this.entitlements)
        {
            return (null == theEntitlements);
        }
        return this.entitlements.equals(theEntitlements);
    }
    
    /**
     * Check errors equality.
     * 
     * @param theErrors The errors to compare with.
     * 
     * @return
     *     True if the errors are equal, otherwise false.
     */
    private boolean errorsEquals(Set<FulfillmentError> theErrors)
    {
        if (this.errors == null)
        {
            return (null == theErrors);
        }
        
        return this.errors.equals(theErrors);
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
                    key = 30;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

final static private String strings[] = {
    decode(""), decode("")
};
}
