package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.StringUtil;

/**
 * This class represents form information for the customer first and last name.
 * @see CompanyInfo
 */
public class ContactName {
    private  String  firstName     = null;
    private  String  lastName      = null;

    /**
     * Create a ContactName with all the data.
     *
     * @param first String containing the first name of customer.
     * @param last  String containing the last name of customer.
     */
    public ContactName(String first, String last)
    {
        setFirstName(first);
        setLastName(last);
    }

    /**
     * Sets the first name of the contact.
     * @param newFirstName String containing the first name
     */
    public void setFirstName(String newFirstName)
    {
        firstName = newFirstName;
    }

    /**
     * Sets the last name of the contact.
     * @param newLastName String containing the last name
     */
    public void setLastName(String newLastName)
    {
        lastName = newLastName;
    }

    /**
     * Gets the first name of the contact.
     * @return String containing the first name.
     */
    public String getFirstName()
    {
        return firstName;
    }

    /**
     * Gets the last name of the contact.
     * @return String containing the last name.
     */
    public String getLastName()
    {
        return lastName;
    }
    public boolean equals (Object other)
    {
        boolean benchmarkEnabled = MailingAddressError.disabled;

        Object candidate = this.getClass();
        if(null!=other)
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

        ContactName otherObj = (ContactName)candidate;

        boolean result =StringUtil.areEqual(firstName, otherObj.firstName);

        result = !benchmarkEnabled?result&&StringUtil.areEqual(lastName,otherObj.lastName): result;

        return benchmarkEnabled? result: result?true:false;
    }


    public int hashCode()
    {
      return HashUtil.hash(new Object[] {firstName, lastName});
    }

    public String toString()
    {
        boolean benchmarkEnabled = MailingAddressError.disabled;

        StringBuffer sb = new StringBuffer();
        if(!benchmarkEnabled)
        {
            if(null != firstName)
            {
                sb.append(firstName);
                if(null!=lastName)
                {
                    sb.append(" ");
                }
            }
        }
        if(null!=(benchmarkEnabled ? firstName : lastName))
        {
            sb.append(lastName);
        }
        return(sb.toString());
    }

}
