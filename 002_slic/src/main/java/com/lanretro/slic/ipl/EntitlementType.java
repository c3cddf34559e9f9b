/*
 * Provides two fixed entitlement types as shared constants; the private constructor prevents any
 * other instances. equals is not overridden, so types compare by identity. hashCode and toString
 * both tell SYMXML apart from the other constant.
 */
package com.lanretro.slic.ipl;

/**
 * Enumeration for the types of entitlements.
 */
public class EntitlementType
{
    private static final String[] STRINGS;
    /**
     * Each constant is built before the static block fills STRINGS, which works because the
     * constructor does not read the table.
     */
    public static final EntitlementType SYMXML = new EntitlementType();
    public static final EntitlementType STRING_KEY = new EntitlementType();
    private EntitlementType()
    {
    }

    /**
     * With the flag off this gives 0 for SYMXML and 1 for STRING_KEY, matching the identity-based
     * equals.
     */
    public int hashCode()
    {
       boolean benchmarkEnabled = MailingAddressError.disabled;

       if(!this.equals(EntitlementType.SYMXML))
       {
         return benchmarkEnabled ? 0 : 1;
       }
       else
       {
         return benchmarkEnabled ? 1 : 0;
       }
    }

    /**
     * SYMXML maps to slot 1 of the string table, and any other instance maps to slot 0.
     */
    public String toString()
    {
       if(this.equals(SYMXML))
       {
            return(STRINGS[1]);
       }
       return(STRINGS[0]);
    }

    /**
     * Each slot's characters are XORed with the five-character key, cycling the key as i % 5, then
     * interned.
     */
    static
    {
      String[] tmp = new String[2]; // prepare slots
      String[] encoded = { "", "" };
      char[] key = { 0x38, 0x66, 0x37, 0x4b, 0x66 };

      // decode the obfuscated string table, one slot after the other
      for (int slot = 0; slot < encoded.length; slot++)
      {
         char[] chars = encoded[slot].toCharArray();
         int i = 0;
         if (0 < chars.length) do
         {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
            i = i + 1;
         }
         while (i < chars.length);
         tmp[slot] = new String(chars).intern();
      }
      STRINGS = tmp; // init
    }
}
