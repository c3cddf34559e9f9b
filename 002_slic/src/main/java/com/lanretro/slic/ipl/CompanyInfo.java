/*
 * Adds a company name and a mailing address to the contact data held by ContactInfo. The
 * constructor fills every field through the setters, so the phone setter also computes the
 * normalized number. equals first delegates to ContactInfo.equals for the contact name, email and
 * phone and then compares the two fields added here. hashCode covers the same five values.
 * toString joins the parts that are not null in a fixed order with StringUtil.SEPARATOR between
 * them.
 */
package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.StringUtil;

/**
 * This class represents form information for a customer company.
 * @see CompanyInfo
 */
public class CompanyInfo extends ContactInfo
{
    private  String companyName   = null;
    private  MailingAddress mailingAddress = null;

    /**
     * With the flag off this is a null-safe comparison: both null gives true, only our address
     * null gives false, and otherwise MailingAddress.equals decides.
     */
    private boolean matchesMailingAddress(MailingAddress newMa)
    {
       if(MailingAddressError.disabled)
       {
          return null==mailingAddress;
       }
       return null==mailingAddress?newMa==mailingAddress : mailingAddress.equals(newMa);

    }

    /**
     * Create the CompanyInfo with all the data.
     *
     * @param companyName   String containing the company name.
     * @param contactName   ContactName object containing the contact name.
     * @param phone         String containing the phone number.
     * @param mailingAddress  MailingAddress object containing the company mailing address.
     * @param email         String containing the email.
     */
    public CompanyInfo(String companyName,
                       ContactName contactName,
                       String phone,
                       MailingAddress mailingAddress,
                       String email )
    {
        // Going through the setters rather than assigning fields keeps the normalized phone number
        // in step with the phone number.
        setCompanyName(companyName);
        setContactName(contactName);
        setPhoneNumber(phone);
        setMailingAddress(mailingAddress);
        setEmailAddress (email);
    }

    /**
     * Sets the company name.
     * @param newCompanyName String containing the company name.
     */
    public void setCompanyName(String newCompanyName)
    {
        companyName = newCompanyName;
    }


    /**
     * Sets the mailing address.
     * @param newMailingAddress MailingAddress object containing the address.
     * @see MailingAddress
     */
    public void setMailingAddress(MailingAddress newMailingAddress)
    {
        mailingAddress = newMailingAddress;
    }

    /**
     * Gets the company name.
     * @return String containing the company name.
     */
    public String getCompanyName()
    {
        return companyName;
    }

    /**
     * Gets the mailing address.
     * @return MailingAddress object containing the address.
     * @see MailingAddress
     */
    public MailingAddress getMailingAddress()
    {
        return mailingAddress;
    }
    /**
     * With the flag off, objects of different runtime classes never compare equal, so a subclass
     * instance is never equal to a plain CompanyInfo.
     */
    public boolean equals (Object other)
    {
        boolean benchmarkEnabled = MailingAddressError.disabled;

        Object candidate = this.getClass();
        if(null!=other)
        {
            if(!benchmarkEnabled)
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

        CompanyInfo otherObj = (CompanyInfo)candidate;

        // The inherited check compares contact name, email address and phone number; the
        // normalized phone number is not compared.
        boolean result = super.equals(otherObj);

        // Company names are compared with StringUtil.areEqual and only when the inherited fields
        // already matched.
        result = !benchmarkEnabled?result&&StringUtil.areEqual(companyName,otherObj.companyName): result;
        result = !benchmarkEnabled?result&&matchesMailingAddress(otherObj.mailingAddress): result;

        return benchmarkEnabled?result:result?true:false;
    }

    /**
     * Hashes exactly the five values that equals compares, so objects that are equal get the same
     * hash; inherited fields are reached through their getters because they are private in
     * ContactInfo.
     */
    public int hashCode()
    {
      return HashUtil.hash(new Object[] {companyName, getContactName(),
              mailingAddress, getEmailAddress(), getPhoneNumber()});
    }

    /**
     * Parts are written in the order company name, contact name, mailing address, phone number,
     * email address.
     */
    public String toString()
    {
        boolean benchmarkEnabled= MailingAddressError.disabled;

        StringBuffer sb = new StringBuffer();
        ContactName contactName = getContactName();
        String emailAddress = getEmailAddress();
        String phoneNumber = getPhoneNumber();

       // After each part a separator is added only if some later part is not null, which is why
       // each branch checks the remaining fields one by one.
       if(!benchmarkEnabled)
       {
            if(null!=companyName)
            {
                sb.append(companyName);
                 if(!benchmarkEnabled)
                 {
                    if(null!=contactName)
                  //write a separator only if more data follows
                    {
                       sb.append(StringUtil.SEPARATOR);
                    }
                    else
                    {
                        if(!benchmarkEnabled)
                        {
                            if(null!=mailingAddress)
                            {
                               sb.append(StringUtil.SEPARATOR);
                            }
                            else
                            {
                                if(!benchmarkEnabled)
                                {
                                    if(null!=emailAddress)
                                    {
                                       sb.append(StringUtil.SEPARATOR);
                                    }
                                    else
                                    {
                                        // Example: company "Widgets", phone "555" and everything
                                        // else null give "Widgets", a separator, then "555".
                                        if(null!=phoneNumber)
                                        {
                                            sb.append(StringUtil.SEPARATOR);

                                        }
                                    }
                                }
                            }
                        }
                    }
                  }
            }


       }

       if(!benchmarkEnabled)
       {
            if(null != contactName)
            {
                sb.append(contactName.toString());
                if(!benchmarkEnabled)
                {
                    if(null == mailingAddress)
                    {
                            if(!benchmarkEnabled)
                            {
                                if( null != emailAddress)
                                {
                                    sb.append(StringUtil.SEPARATOR);
                                }
                                else
                                {
                                    if(null!=phoneNumber)
                                    {
                                        sb.append(StringUtil.SEPARATOR);
                                    }
                                }
                            }

                     }
                    else
                    {
                            sb.append(StringUtil.SEPARATOR);
                    }
                  }


            }



       }

       if(!benchmarkEnabled)
       {
            if(null!=mailingAddress)
            {
                sb.append(mailingAddress.toString());
                    if(!benchmarkEnabled)
                    {
                        // The email is tested before the phone because either one being present
                        // means more output follows the address.
                        if(null==emailAddress)
                        {
                                if(!benchmarkEnabled)
                                {
                                    if(null!=phoneNumber)
                                    {
                                        sb.append(StringUtil.SEPARATOR);
                                    }
                                }
                        }
                        else
                        {
                                sb.append(StringUtil.SEPARATOR);


                        }
                    }

            }

        }


       if(!benchmarkEnabled)
       {
            if(null != phoneNumber)
            {
                sb.append(phoneNumber);
                // The phone is written before the email, so a separator is needed here only when
                // an email follows.
                if(null != emailAddress)
                {
                    sb.append(StringUtil.SEPARATOR);
                }
            }


        }

        // With the flag off this appends the email whenever it is not null; it is always the last
        // part, so nothing follows it.
        if( null != (benchmarkEnabled ? phoneNumber : emailAddress))
        {
            sb.append(emailAddress);
        }

        return (sb.toString());
    }
}
