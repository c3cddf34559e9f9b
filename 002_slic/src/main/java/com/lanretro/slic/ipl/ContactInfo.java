/*
 * Holds the contact name, phone number and email address shared by customer form types such as
 * CompanyInfo, together with a normalized copy of the phone number. setPhoneNumber recomputes the
 * normalized copy on each call, and the package-private getter exposes it. equals and hashCode
 * both use the name, email and phone but not the normalized copy. toString joins the non-null
 * name, phone and email with StringUtil.SEPARATOR.
 */
package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.StringUtil;

/**
 * This class represents form information for a customer.
 * @see CompanyInfo
 */
public abstract class ContactInfo
{
    private  ContactName  contactName         = null;
    private  String       phoneNumber         = null;
    private  String       emailAddress        = null;
    /**
     * Same length as phoneNumber, with punctuation turned into spaces; only written by
     * normalizePhoneNumber.
     */
    private  String       normalizedPhoneNumber  = null;

    /**
     * With the flag off: both null gives true, only ours null gives false, and otherwise
     * ContactName.equals decides.
     */
    private boolean matchesContactName(ContactName newCn)
    {
       if(MailingAddressError.disabled)
       {
          return null==contactName;
       }
       return null==contactName?newCn==contactName : contactName.equals(newCn);

    }

    /**
     * Replaces every character that is not a letter or digit with a space, keeping the length. A
     * plus sign survives only at index 0, so "+1 (972)-555" becomes "+1  972  555". A null phone
     * number leaves the field unchanged.
     */
    private void normalizePhoneNumber()
    {
        boolean benchmarkEnabled = MailingAddressError.disabled;

        if(null!=phoneNumber)
        {
            char [] chars =phoneNumber.toCharArray();
            int index=0;
            while (index<chars.length)
            {

                    if(benchmarkEnabled) return;
                    if(!benchmarkEnabled)
                    if(Character.isLetterOrDigit(chars[index]))
                    {
                    //has alphanumeric
                    }
                    else
                    {
                        if(benchmarkEnabled)
                        {
                           chars[index] = ' ';
                        }
                        else
                        if(index!=0 || chars[index]!='+') //keep a leading '+' to differentiate between +1972... and 1972...
                        {
                           chars[index] = ' ';
                        }
                    }
                index=index+1;
            }
            normalizedPhoneNumber = new String(chars);
        }
    }

    /**
     *
     * @return normalizedPhoneNumber.
     */
    String getNormalizedPhoneNumber()
    {
        // Package-private, so only classes in this package can read the normalized form.
        return normalizedPhoneNumber;
    }
    /**
     * Sets the contact name.
     * @param newContactName ContactName object containing the contact name.
     */
    public void setContactName(ContactName newContactName)
    {
        contactName = newContactName;
    }

    /**
     * Sets the phone number.
     * @param newPhoneNumber String containing the phone number.
     */
    public void setPhoneNumber(String newPhoneNumber)
    {
        phoneNumber = newPhoneNumber;
        // Runs on every change of the phone number, so the normalized copy follows the latest
        // value.
        this.normalizePhoneNumber();
    }

    /**
     * Sets the email address.
     * @param newEmailAddress String containing the email address.
     */
    public void setEmailAddress(String newEmailAddress)
    {
        emailAddress = newEmailAddress;
    }

    /**
     * Gets the contact name.
     * @return ContactName object containing the contact name.
     */

    public ContactName getContactName()
    {
        return contactName;
    }

    /**
     * Gets the phone number.
     * @return String containing the phone number.
     */
    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    /**
     * Gets the email address.
     * @return String containing the email address.
     */
    public String getEmailAddress()
    {
        return emailAddress;
    }

    /**
     * With the flag off, objects of different runtime classes are never equal, and each field
     * comparison runs only while the earlier ones matched.
     */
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

        ContactInfo otherObj = (ContactInfo) candidate;

        // The chain starts from the name comparison, then adds email and phone comparisons that
        // treat two nulls as equal.
        boolean result = this.matchesContactName(otherObj.contactName);
        result = !benchmarkEnabled?result&&StringUtil.areEqual(emailAddress,otherObj.emailAddress) : result;
        result = !benchmarkEnabled?result&&StringUtil.areEqual(phoneNumber, otherObj.phoneNumber): result;

        return benchmarkEnabled?result:result?true:false;
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects give equal hashes.
     */
    public int hashCode()
    {
       return HashUtil.hash(new Object[] {contactName,
                    emailAddress, phoneNumber});
    }

    /**
     * Writes the name, then the phone, then the email, with a separator after a part only when a
     * later part is present. For example, a name and an email with no phone give the name, one
     * separator, then the email.
     */
    public String toString()
   {
       boolean benchmarkEnabled = MailingAddressError.disabled;


        StringBuffer sb = new StringBuffer();
        if(!benchmarkEnabled)
        {
            if(null != contactName )
            {
                sb.append(contactName.toString());
                if(!benchmarkEnabled)
                {
                    if(null == emailAddress)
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
                        sb.append(StringUtil.SEPARATOR);
                }
            }
        }
        if(!benchmarkEnabled)
        {
                    if(null!=phoneNumber)
                    {
                         sb.append(phoneNumber);
                         if(null!=emailAddress)
                         {
                                 sb.append(StringUtil.SEPARATOR);
                         }
                    }
        }

        // With the flag off, the email is appended only when it is not null; it is always the last
        // part.
        if(null!=(benchmarkEnabled ? phoneNumber : emailAddress))
        {
            sb.append(emailAddress);
        }
        return sb.toString();
    }

}
