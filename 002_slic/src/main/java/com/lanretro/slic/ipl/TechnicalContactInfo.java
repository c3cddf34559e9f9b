package com.lanretro.slic.ipl;

/**
 * Class representing the technical contact info of a person.
 */
public class TechnicalContactInfo extends ContactInfo
{
    
/************** Methods ***************/

    /**
     * Constructs new technical contact info.
     * <br>
     * 
     * @param theContactName a {@link ContactName} object representing the full name of the person.
     * @param theEmailAddress the person's email address.
     * @param thePhoneNumber the person's phone number.
     */
    public TechnicalContactInfo(ContactName theContactName, String theEmailAddress, String thePhoneNumber )
    {
        setContactName(theContactName);
        setEmailAddress(theEmailAddress);
        setPhoneNumber(thePhoneNumber);
    }


}
