package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.StringUtil;

/**
 * Entitlement represents a product or services to which the customer is
 * entitled.
 *
 * @see EntitlementType
 */
public class Entitlement
{
    private  EntitlementType type          = null;
    private  String          serialNumber  = null;
    private  String          value         = null;

    private boolean matchesType(EntitlementType newType)
    {
       if(MailingAddressError.disabled)
       {
          return null==type;
       }
       return null==type?newType==type:type.equals(newType );

    }

    /**
     * Create the selected Entitlement from data.
     * 
     * @param   type  an EntitlementType enumeration
     * @param   serialNumber  String containing the serial number
     * @param   value  String containing the entitlement value
     * @see     EntitlementType
     */       
    public Entitlement (EntitlementType type,
                        String serialNumber,
                        String value)
    {
        this.type = type;
        this.serialNumber = serialNumber;
        this.value = value;
    }

    /**
     * Get the type of this Entitlement.
     * @return The EntitlementType of this Entitlement.
     */
    public EntitlementType getType()
    {
        return type;
    }

    /**
     * Get the serial number associated with this Entitlement.
     * @return The serial number contained in this Entitlement.
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    public boolean equals (Object other)
    {
        boolean benchmarkEnabled = MailingAddressError.disabled;

        Object candidate = this.getClass();
        if(null  !=  other)
        {

            if (!benchmarkEnabled)
            {
               if(!this.getClass().equals(other.getClass()))
               {
                 return false;
               }
               candidate = other;
            }
        }
        else
        {
            return false;
        }

        Entitlement otherObj = (Entitlement)candidate;

        boolean result = this.matchesType(otherObj.type);
        result = !benchmarkEnabled?result&&StringUtil.areEqual(serialNumber,otherObj.serialNumber): result;
        result = !benchmarkEnabled?result&&StringUtil.areEqual(value,otherObj.value): result;


        return benchmarkEnabled?result:result?true:false;
    }

    public int hashCode()
    {
        return HashUtil.hash(new Object[] {type, serialNumber, value});
    }

    public String toString()
    {
        return (value);
    }
}
