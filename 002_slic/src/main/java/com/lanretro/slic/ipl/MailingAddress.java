package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.ObjectUtil;

/**
 * Class representing a mailing address: street, city, state or province,
 * postal code and country.
 */
public class MailingAddress
{
    private StreetAddress streetAddress = null;
    private String city = null;
    private String stateOrProvince = null;
    private String postalCode = null;
    private String country = null;

    /**
     * Create a MailingAddress object with the specified parameters (each may be null).
     * @param theStreetAddress The street address.
     * @param theCity The city.
     * @param theStateOrProvince The state or province.
     * @param thePostalCode The postal code.
     * @param theCountry The country.
     */
    public MailingAddress(StreetAddress theStreetAddress, String theCity, String theStateOrProvince,
                          String thePostalCode, String theCountry)
    {
        streetAddress = theStreetAddress;
        city = theCity;
        stateOrProvince = theStateOrProvince;
        postalCode = thePostalCode;
        country = theCountry;
    }

    public StreetAddress getStreetAddress()
    {
        return streetAddress;
    }

    public String getCity()
    {
        return city;
    }

    public String getStateOrProvince()
    {
        return stateOrProvince;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getCountry()
    {
        return country;
    }

    @Override
    public boolean equals(Object obj)
    {
        if ((null == obj) || !getClass().equals(obj.getClass()))
        {
            return false;
        }
        MailingAddress who = (MailingAddress) obj;
        return ObjectUtil.areEqual(streetAddress, who.streetAddress)
               && ObjectUtil.areEqual(city, who.city)
               && ObjectUtil.areEqual(stateOrProvince, who.stateOrProvince)
               && ObjectUtil.areEqual(postalCode, who.postalCode)
               && ObjectUtil.areEqual(country, who.country);
    }

    @Override
    public int hashCode()
    {
        return HashUtil.hash(new Object[]{streetAddress, city, stateOrProvince, postalCode, country});
    }

    /**
     * A string representation of this object: the parts that are set, one a line.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        for (Object part : new Object[]{streetAddress, city, stateOrProvince, postalCode, country})
        {
            if (null != part)
            {
                if (0 < sb.length())
                {
                    sb.append(ObjectUtil.LINE_SEPARATOR);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
