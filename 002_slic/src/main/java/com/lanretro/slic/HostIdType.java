/*
 * Defines a fixed set of host id type constants and checks that a payload matches its type. Each
 * constant pairs an int value with a name taken from the xor-decoded strings table. fromValue maps
 * a parsed int back to a constant, and isValid sends type 1 to the MAC check and type 2 to the
 * IPv4 check. Equality and hashing use only the int value.
 */
package com.lanretro.slic;

/**
 * This class defines the host id type.
 *
 */

public class HostIdType
{
    static final int DEFAULT_VALUE = 0;
    static final int ETHERNET_VALUE = 1;
    static final int INTERNET_VALUE = 2;
    static final int MAX_VALUE = INTERNET_VALUE;

    /**
     * Static initialisers run in textual order, so this table is decoded before the constants
     * below read their names from it.
     */
    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    // The Host Id Types
    public static final HostIdType DEFAULT = new HostIdType(DEFAULT_VALUE, HostIdType.strings[5]);
    public static final HostIdType ETHERNET = new HostIdType(ETHERNET_VALUE, HostIdType.strings[3]);
    public static final HostIdType INTERNET = new HostIdType(INTERNET_VALUE,
            HostIdType.strings[4]);
    /**
     * MAX shares value 2 with INTERNET, so MAX.equals(INTERNET) is true and both hash to 2.
     */
    public static final HostIdType MAX = new HostIdType(MAX_VALUE, HostIdType.strings[2]);

    private final int value;
    private final String name;

    // strings are stored xor-encoded with a repeating five character key
    private static String decode(String encoded)
    {
        // Each position i is xored with a key chosen by i % 5. Positions 3 and 4 share the default
        // key.
        char[] characters = encoded.toCharArray();
        for (int i = 0; i < characters.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 58;
                break;
            case 1:
                key = 18;
                break;
            case 2:
                key = 52;
                break;
            default:
                key = 60;
                break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters).intern();
    }

    /**
     * Only 1 and 2 map to a constant. Zero and every other value throw a SlicException whose
     * message ends with that value. MAX_VALUE is 2, so it yields INTERNET rather than MAX.
     */
    static HostIdType fromValue(int value) throws SlicException
    {
        switch (value)
        {
        case ETHERNET_VALUE:
            return ETHERNET;
        case INTERNET_VALUE:
            return INTERNET;
        default:
            throw new SlicException(-2147483627, strings[1] + value);
        }
    }

    private HostIdType(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    /**
     * valueIsBroken starts true and is cleared by any failed check, and it is the value returned.
     * True therefore means four parts, each an int from 0 to 255.
     */
    private static boolean isIpv4Address(String ipAddress)
    {
        boolean valueIsBroken = true;
        final int octetsExpected = 4;

        // strip an optional prefix length
        int slash = ipAddress.indexOf('/');
        if (-1 != slash)
        {
            ipAddress = ipAddress.substring(0, slash);
        }

        // strings[0] serves as the regular expression passed to split, so its content decides the
        // separator.
        String[] addressComponents = ipAddress.split(strings[0]);

        if (octetsExpected != addressComponents.length)
        {
            valueIsBroken = false;
        }

        if (valueIsBroken)
        {
            for (int i = 0; i < addressComponents.length; i++)
            {
                try
                {
                    // parseInt accepts a leading sign, so -1 parses here and is caught by the
                    // lower bound, while 256 fails the upper bound.
                    int octet = Integer.parseInt(addressComponents[i]);
                    if (0 > octet)
                    {
                        valueIsBroken = false;
                        break;
                    }

                    if (255 < octet)
                    {
                        valueIsBroken = false;
                        break;
                    }
                }
                catch (NumberFormatException e)
                {
                    valueIsBroken = false;
                    break;
                }
            }
        }

        return valueIsBroken;
    }

    /**
     * Accepts exactly twelve ASCII letters or digits. A value such as 00A0C914C829 passes, while
     * 00:A0:C9:14:C8:29 fails the length check at seventeen characters.
     */
    private static boolean isMacAddress(String macAddress)
    {
        final int macAddressCharacters = 12;
        int characters = macAddress.length();
        if (macAddressCharacters != characters)
        {
            return false;
        }

        // every character must be a letter or a digit
        char[] characterComponents = macAddress.toCharArray();

        for (int i = 0; i < characterComponents.length; i++)
        {
            char character = characterComponents[i];
            int lowermostAcceptableCharacter = 'a';
            int uppermostAcceptableCharacter = 'z';

            // Each character is tried against a-z, then A-Z, then 0-9, and fails only if it lies
            // outside all three ranges.
            if ((character < lowermostAcceptableCharacter)
                    || (character > uppermostAcceptableCharacter))
            {
                lowermostAcceptableCharacter = 'A';
                uppermostAcceptableCharacter = 'Z';
                if ((character < lowermostAcceptableCharacter)
                        || (character > uppermostAcceptableCharacter))
                {
                    lowermostAcceptableCharacter = '0';
                    uppermostAcceptableCharacter = '9';
                    if ((character < lowermostAcceptableCharacter)
                            || (character > uppermostAcceptableCharacter))
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Any type other than 1 or 2, including 0, leaves the result false. The HostId constructor
     * therefore never passes such a type to fromValue.
     */
    static boolean isValid(int type, String rawId)
    {
        boolean hostIdIsValid = false;

        switch (type)
        {
        case HostIdType.ETHERNET_VALUE:
            hostIdIsValid = HostIdType.isMacAddress(rawId);
            break;
        case HostIdType.INTERNET_VALUE:
            hostIdIsValid = HostIdType.isIpv4Address(rawId);
            break;
        }

        return hostIdIsValid;
    }

    /**
     * Only the int value is compared, so two distinct instances with the same value are equal.
     */
    @Override
    public boolean equals(Object otherHostIdType)
    {
        boolean isEqual = false;
        if (otherHostIdType instanceof HostIdType)
        {
            int otherValue = ((HostIdType) otherHostIdType).value;
            if (otherValue == value)
            {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // The hash agrees with equals, which also looks only at the value.
        return value;
    }
}
