/*
 * Reads the local machine's network identity and parses the host id strings that lock a license to
 * a machine. The static helpers query InetAddress and NetworkInterface. getMacAddresses maps every
 * non-loopback address back to its interface and passes that interface's hardware bytes through
 * toHex, and getMacAddress takes the first usable result. getIpAddress takes the first address
 * that the local host name resolves to. The constructor splits a tagged string into a numeric type
 * and a payload, asks HostIdType to validate them, and keeps the parsed parts only when validation
 * passes.
 */
package com.lanretro.slic;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Generate the host id for locking a license.
 *
 */

public class HostId
{
    /**
     * Decoded once at class load. Entries 0 and 2 prefix error messages that end with the host
     * name, entry 1 is returned by label, entry 3 prefixes the logged rejected value, and entries
     * 4, 5 and 6 feed the constructor's logging and its null-input exception.
     */
    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    /**
     * All three fields stay null when the constructor rejects its input, so toString, getType and
     * getHostId then return null.
     */
    private String rawId;
    private HostIdType type;
    private String hostIdValue;

    // strings are stored xor-encoded with a repeating five character key
    private static String decode(String encoded)
    {
        // Each position i is xored with a key picked by i % 5, so the same routine turns plain
        // text back into its stored form.
        char[] characters = encoded.toCharArray();
        for (int i = 0; i < characters.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 103;
                break;
            case 1:
                key = 106;
                break;
            case 2:
                key = 93;
                break;
            case 3:
                key = 54;
                break;
            default:
                key = 53;
                break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        // Interning makes equal decoded strings share one pooled instance.
        return new String(characters).intern();
    }

    /**
     * Returns null for a null or zero-length array. Otherwise it appends two table entries per
     * byte, one for the high nibble and one for the low nibble, in byte order.
     */
    static final String toHex(byte[] hexStringBytes)
    {
        String[] hexStringNibbles;
        if (null == hexStringBytes)
        {
            return null;
        }

        final int hexStringBytesLength = hexStringBytes.length;
        if (0 >= hexStringBytesLength)
        {
            return null;
        }

        final int hexStringNibblesLength = 16;
        hexStringNibbles = new String[hexStringNibblesLength];

        for (int i = 0; i < hexStringNibblesLength; i++)
        {
            hexStringNibbles[i] = "";
        }

        // The initial capacity allows two characters per input byte.
        StringBuffer sb = new StringBuffer(hexStringBytes.length * 2);
        for (int i = 0; i < hexStringBytes.length; i++)
        {
            // hex representations of high nibble and low nibble
            byte hi = (byte)((byte)(hexStringBytes[i] & 0xf0) >>> 4) ;
            byte lo = (byte)(hexStringBytes[i] & 0x0f);

            // The mask is needed because the high-nibble shift runs on a sign-extended value. For
            // byte 0xA5, 0xA5 & 0xf0 cast to byte is -96, and -96 >>> 4 cast back to byte is -6.
            // Then -6 & 0xf gives index 10.
            sb.append(hexStringNibbles[hi & 0xf]);
            // The low nibble needs no extra mask because & 0x0f already limits it to 0..15.
            sb.append(hexStringNibbles[lo]);
        }

        return new String(sb);
    }

    static final String label()
    {
        return strings[1];
    }

    /**
     * Element 0 is the first usable address, because getMacAddresses fills its array from index 0
     * and throws when it finds none.
     */
    static final String getMacAddress(LicenseContext context)
            throws UnknownHostException, SocketException
    {
        String[] macAddresses = getMacAddresses(context);
        final String primary = macAddresses[0];
        return primary;
    }

    static final String[] getMacAddresses(LicenseContext context)
            throws UnknownHostException, SocketException
    {
        // The local host is resolved here only so that its host name can go into the failure
        // message.
        InetAddress localhost = InetAddress.getLocalHost();
        Vector vector = new Vector();

        // collect every non-loopback address of every network interface
        for (Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces
                .hasMoreElements();)
        {
            NetworkInterface nextNetworkInterface = (NetworkInterface) networkInterfaces
                    .nextElement();

            for (Enumeration inetAddresses = nextNetworkInterface.getInetAddresses(); inetAddresses
                    .hasMoreElements();)
            {
                InetAddress inetAddress = (InetAddress) inetAddresses.nextElement(); 
                if (!inetAddress.isLoopbackAddress())
                {
                    vector.addElement(inetAddress);
                }
            }
        }

        InetAddress[] inetAddresses = new InetAddress[vector.size()];
        int i = 0;
        for (Enumeration e = vector.elements(); e.hasMoreElements(); i++)
        {
            inetAddresses[i] = (InetAddress) e.nextElement();
        }

        // The array is sized for the case where every address is usable, so entries past
        // usableAddressesCount stay null.
        String[] usableAddresses = new String[inetAddresses.length];

        int usableAddressesCount = 0;
        for (InetAddress inetAddress : inetAddresses)
        {
            // Each address is mapped back to its interface, so an interface that holds both an
            // IPv4 and an IPv6 address contributes its hardware address twice.
            NetworkInterface networkInterface = NetworkInterface
            .getByInetAddress(inetAddress);
            byte[] mac = networkInterface.getHardwareAddress();
            String hex = toHex(mac);
            // An interface without a hardware address makes toHex return null, so it is skipped.
            if ((null != hex) && (0 != hex.length()))
            {
                usableAddresses[usableAddressesCount++] = hex;
            }
        }

        if (0 == usableAddressesCount)
        {
            // no interface delivered a usable hardware address
            String message = strings[2] + localhost.getHostName();
            throw new UnknownHostException(message);
        }

        return usableAddresses;
    }

    static final String getIpAddress(LicenseContext context)
        throws UnknownHostException
    {
        // The string starts empty so that the length test below can tell when no candidate was
        // taken.
        String ipAddress = new String();

        InetAddress localhost = InetAddress.getLocalHost();

        {
            // the first non-empty address the local host name resolves to
            InetAddress[] rawAddresses = InetAddress.getAllByName(localhost.getHostName());
            for (InetAddress rawAddress : rawAddresses)
            {
                String rawIpAddress = rawAddress.getHostAddress();
                if ((null == rawIpAddress) || (0 == rawIpAddress.length()))
                {
                    continue;
                }
                ipAddress = rawIpAddress;
                break;
            }

            if (0 == ipAddress.length())
            {
                throw new UnknownHostException(strings[0] + localhost.getHostName());
            }
        }

        return ipAddress;
    }

    /**
     * A null value is logged and rejected with a SlicException. Any other string is parsed, and a
     * malformed one leaves the object with null fields instead of throwing.
     */
    HostId(String value, LicenseContext context) throws SlicException
    {
        if (null == value)
        {
            if (null != context)
            {
                context.logp(Level.INFO, toString(), strings[4], strings[6]);
            }
            throw new SlicException(-2147483644, strings[5]);
        }

        int type = 0;
        String translatedId = null;
        boolean validRawId = false;

        // expected form: <prefix><type>:<identifier><suffix>
        int indexOfColon = value.indexOf(':');
        // The string must contain a colon and carry the expected prefix and suffix before it is
        // parsed. A string that fails any of these checks falls through with validRawId false.
        if ((-1 != indexOfColon) && value.startsWith(TimeFormats.token)
                && value.endsWith(TimeFormats.host))
        {
            try
            {
                // The type is read from index 1 up to the colon, so exactly one leading character
                // is skipped. The payload runs from just after the colon to one character before
                // the end. For P1:00A0C914C829S, the type is 1 and the payload is 00A0C914C829.
                type = Integer.parseInt(value.substring(1, indexOfColon));
                translatedId = value.substring(indexOfColon + 1, value.length() - 1);
                validRawId = HostIdType.isValid(type, translatedId);
            }
            catch (NumberFormatException e)
            {
                // A type span that does not parse as an int lands here, for example an empty one
                // when the colon sits at index 1.
                validRawId = false;
            }
        }

        // A rejected value is logged when a context exists, and the constructor then returns
        // without throwing.
        if (!validRawId)
        {
            if (null != context)
            {
                context.logp(Level.INFO, toString(), strings[4], strings[3] + value);
            }

            return;
        }

        // The fields are set only after validation succeeds. fromValue cannot throw here because
        // isValid returns true only for types 1 and 2.
        rawId = value;
        this.type = HostIdType.fromValue(type);
        hostIdValue = translatedId;
    }

    /**
     * Generate a transparent view of the host id.
     *
     * @return the transparent view of the host id
     */

    @Override
    public String toString()
    {
        return rawId;
    }

    /**
     * Get the host id type
     *
     * @return the type of the host id
     *
     * @see {@link HostIdType}
     */

    public HostIdType getType()
    {
        return type;
    }

    /**
     * Get the host id payload.
     *
     * @return the host id
     */

    public String getHostId()
    {
        return hostIdValue;
    }
}
