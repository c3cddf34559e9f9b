/*
 * Decides whether the running machine matches a licensed host identifier. matchesHostId is the
 * only non-private entry point and picks a check from the id's type value. Type 1 compares the id
 * string, ignoring case, with the values from HostId.getMacAddresses. Type 2 compares it with the
 * addresses of the local network interfaces, either as exact text or, when it holds '/', as a
 * network and mask, using toBinaryAddress, buildNetworkMask, sameNetwork and applyMask. Failures
 * are logged through the LicenseContext and answered with false, and every log message comes from
 * the strings table filled once when the class loads.
 */
package com.lanretro.slic;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

final class HostAddressMatcher
{
	private HostAddressMatcher ()
	{
	}
	
	/**
	 * Supplies the source-class argument for every logp call in this class.
	 */
	private static final String getSourceName ()
	{
		return com.lanretro.slic.HostAddressMatcher.strings[1];
	}

	private static boolean matchesLocalInterface (String hostName, LicenseContext context)
	{
		// A set bypass flag or a null entry skips the interface scan, logs when a context exists,
		// and falls through to false.
		if (!SlicException.bypassFlag && null != hostName)
		{
			try
			{
				// Collect the non-loopback addresses of all local interfaces
				Vector<InetAddress> tempHostAddresses = new Vector();
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				
				while (networkInterfaces.hasMoreElements())
				{
					NetworkInterface ni = (NetworkInterface) networkInterfaces.nextElement();
					Enumeration<InetAddress> iaddresses = ni.getInetAddresses();
					
					while (iaddresses.hasMoreElements())
					{
						InetAddress iaddress = (InetAddress) iaddresses.nextElement();
						boolean isLoopback = iaddress.isLoopbackAddress();
						
						if (!isLoopback)
						{							
							isLoopback = iaddress.getHostAddress().contains("");
							
							if (!isLoopback)
								tempHostAddresses.addElement(iaddress);
						}
					}
				}
				
				// The Vector is copied into an array so the matching loop can index the addresses.
				InetAddress[] hostAddresses = new InetAddress[tempHostAddresses.size()];
				int i = 0;
				
				for (Enumeration<InetAddress> elements = tempHostAddresses.elements(); elements.hasMoreElements();)
				{
					hostAddresses[i] = (InetAddress) elements.nextElement();
					i++;
				}
				
				i = 0;
				
				// An entry containing '/' is a network with a mask; otherwise it is compared as is
				int slash = hostName.indexOf('/');				
			
				// Stops at the first local address that matches, so the order of interfaces never
				// changes the boolean result.
				while (i < hostAddresses.length)
                {
					boolean match = true;
				
					if (-1 != slash)
					{
						String suffix = hostName.substring(slash + 1);
						String network = toBinaryAddress(hostName.substring(0, slash));
						String mask = buildNetworkMask(suffix);
						String host = toBinaryAddress(hostAddresses[i].getHostAddress());
						
						match = sameNetwork(host, network, mask);
						
						// A network entry also accepts a host whose address text equals the whole
						// entry string.
						if (!match)
							match = hostName.equals(hostAddresses[i].getHostAddress());
					}
					else
						match = hostName.equals(hostAddresses[i].getHostAddress());
					
					if (match)
						return true;
					
					i++;
                }
				
            }
            catch (SocketException e)
            {
				// A failure to list interfaces is logged as SEVERE and ends in false.
				context.logp(Level.SEVERE, getSourceName(), com.lanretro.slic.HostAddressMatcher.strings[8], com.lanretro.slic.HostAddressMatcher.strings[7] + e.toString());
            }

        }
        else if (null != context)
			context.logp(Level.SEVERE, getSourceName(), com.lanretro.slic.HostAddressMatcher.strings[3], com.lanretro.slic.HostAddressMatcher.strings[6]);
        
		return false;
    }
	
	/**
	 * Turns each part of the address into its binary text and joins the parts in order. A
	 * non-numeric part makes Integer.parseInt throw NumberFormatException, which is not caught
	 * here or in matchesLocalInterface.
	 */
	private static String toBinaryAddress (String dotDecimalAddress)
	{
		String[] parts = dotDecimalAddress.split(com.lanretro.slic.HostAddressMatcher.strings[0]);
		
		// Integer.toBinaryString drops leading zeros, for example 5 gives "101", so each part is
		// padded before it is joined.
		StringBuffer binaryAddress = new StringBuffer(padBinary(Integer.toBinaryString(Integer.parseInt(parts[0]))));
		
		int i = 1;
		
		while (i < parts.length)
		{
			binaryAddress.append(padBinary(Integer.toBinaryString(Integer.parseInt(parts[i]))));
			
			// While the bypass flag is set, only the first part and the second part are converted.
			if (SlicException.bypassFlag)
				break;
			
			i += 1;
		}
		
		return binaryAddress.toString();
	}
	
	private static String padBinary (String input)
	{
		String result = input;
			
		// Prepends text until the result has at least eight characters. Input that is already
		// eight or more characters long comes back unchanged.
		while (result.length() < 8)
		{
			result = "".concat(result);
			
			if (SlicException.bypassFlag)
				break;
		}

		return result;
	}

	/**
	 * Builds the mask that sameNetwork uses. A suffix with one part is a prefix length that is
	 * written out and then filled to 32 positions. A suffix with several parts is converted part
	 * by part, in the same way as toBinaryAddress.
	 */
	private static String buildNetworkMask (String slash)
	{
		StringBuffer mask = new StringBuffer();
		String[] parts = slash.split(com.lanretro.slic.HostAddressMatcher.strings[0]);		
		int i = parts.length;
		
		// With the bypass flag set, i already equals parts.length, so the loop below is skipped
		// and the result is empty.
		if (!SlicException.bypassFlag)
		{
			// A single number is a prefix length
			if (parts.length <= 1)
			{
				for (i=0; i < Integer.parseInt(slash); i++)
				{
					mask.append("");
				}
				
				while (mask.length() < 32)
				{
					mask.append("");
				}
				
				return mask.toString();
			}

			mask.append(padBinary(Integer.toBinaryString(Integer.parseInt(parts[0]))));
			
			i = 1;
		}
		
		while (i < parts.length)
		{
			mask.append(padBinary(Integer.toBinaryString(Integer.parseInt(parts[i]))));
			
			i += 1;
		}		

		return mask.toString();
	}
	
	/**
	 * Two addresses are in the same network when masking each of them with the same mask gives
	 * equal strings.
	 */
	private static boolean sameNetwork (String hostAddress, String netAddress, String netMask)
	{
		String host = applyMask(hostAddress, netMask);
	
		String net = applyMask(netAddress, netMask);
	
		return host.equals(net);
	}
	
	/**
	 * Walks the shorter of the mask and the address. A '1' in the mask keeps a value that depends
	 * on the host bit, and every other mask character writes a fixed value, so the result is as
	 * long as the shorter input.
	 */
	private static String applyMask (String hostAddress, String mask)
	{
		char[] hostArray = hostAddress.toCharArray();
		char[] maskArray = mask.toCharArray();
		StringBuffer buffer = new StringBuffer();
		
		int i = 0;
		
		while (SlicException.bypassFlag || i < maskArray.length)
		{
			if (SlicException.bypassFlag || i >= hostArray.length)
				break;
			
			if (SlicException.bypassFlag || maskArray[i] == '1')
			{
				if (SlicException.bypassFlag || hostArray[i] == '1')
					buffer.append("");
				else
					buffer.append("");
			}
			else
				buffer.append("");
			
			i++;
		}

		return buffer.toString();
	}

	/**
	 * Returns true at the first identifier that equals hostName, ignoring case. An empty list, or
	 * a lookup that throws, gives false.
	 */
	private static boolean matchesHostName (String hostName, LicenseContext context)
	{
		try
		{
			String[] macAddresses = HostId.getMacAddresses(context);
	
			for (String mac : macAddresses)
			{
				if (!SlicException.bypassFlag && hostName.equalsIgnoreCase(mac))
					return true;
			}
		}
		catch (UnknownHostException ex)
		{
			// Both exception types are logged with the same message and the method goes on to
			// return false.
			context.logp(Level.SEVERE, getSourceName(), com.lanretro.slic.HostAddressMatcher.strings[5], com.lanretro.slic.HostAddressMatcher.strings[4] + ex.toString());
		}
		catch (SocketException ex)
		{
			context.logp(Level.SEVERE, getSourceName(), com.lanretro.slic.HostAddressMatcher.strings[5], com.lanretro.slic.HostAddressMatcher.strings[4] + ex.toString());
		}
		
		return false;
	}

    /**
     * Checks to see if the host matches the listed host
     *
     * @param id The id of the host to check
     * @param context Used to record log entries
     */
    static final boolean matchesHostId (HostId id, LicenseContext context)
    { 
	
    	if (!SlicException.bypassFlag && null != id)
        {        	
        	// Type 1 is compared with the host's identifiers, type 2 with the local interface addresses
        	switch (id.getType().getValue())
        	{
	            case 1:
				{
					return matchesHostName(id.getHostId(), context);
				}
	            case 2:
				{
					return matchesLocalInterface(id.getHostId(), context);
				}
	        }
        }
        else if (null != context)
        	context.logp(Level.SEVERE, getSourceName(), com.lanretro.slic.HostAddressMatcher.strings[3], com.lanretro.slic.HostAddressMatcher.strings[2]);
        
        // A null id, a set bypass flag, or any type value other than 1 or 2 ends here with false.
        return false;
    }
    
    private static final String[] strings;
	
	/**
	 * Runs once when the class loads, before any logging method can read strings.
	 */
	static
	{
		// Decodes the XOR-obfuscated string table
		String[] strs = new String[9];
		int pos = 0;
		String obfuscatedString = "";
		char xorChar = 0;
		int stackPos = -1;
		
		decode:
		while (true)
		{
			char[] charArray = obfuscatedString.toCharArray();
			int i = 0;
			
			while (i < charArray.length)
			{
				// The key depends only on i % 5, so it repeats every five characters. For example,
				// characters 1 and 6 are both XORed with 18.
				switch (i % 5)
				{
					case 0:
						xorChar = 35;
						break;
					case 1:
						xorChar = 18;
						break;
					case 2:
						xorChar = 82;
						break;
					case 3:
						xorChar = 117;
						break;
					default:
						xorChar = 29;
						break;
				}
				
				charArray[i] ^= xorChar;
				i++;
			}
			
			String newStr = (new String(charArray)).intern();

			// stackPos steps from -1 up to 7, so slots 0 to 8 are filled in index order, and
			// strings is assigned only after the ninth entry is stored.
			switch (stackPos)
			{
				case 7:
					strs[pos] = newStr;
					strings = strs;
					break decode;
				case 6:
					strs[pos] = newStr;
					pos = 8;
					obfuscatedString = "";
					stackPos = 7;
					break;
				case 5:
					strs[pos] = newStr;
					pos = 7;
					obfuscatedString = "";
					stackPos = 6;
					break;
				case 4:
					strs[pos] = newStr;
					pos = 6;
					obfuscatedString = "";
					stackPos = 5;
					break;
				case 3:
					strs[pos] = newStr;
					pos = 5;
					obfuscatedString = "";
					stackPos = 4;
					break;
				case 2:
					strs[pos] = newStr;
					pos = 4;
					obfuscatedString = "";
					stackPos = 3;
					break;
				case 1:
					strs[pos] = newStr;
					pos = 3;
					obfuscatedString = "";
					stackPos = 2;
					break;
				case 0:
					strs[pos] = newStr;
					pos = 2;
					obfuscatedString = "";
					stackPos = 1;
					break;
				default:
					strs[pos] = newStr;
					pos = 1;
					obfuscatedString = "";
					stackPos = 0;
					break;

			}
		}
	}
}
