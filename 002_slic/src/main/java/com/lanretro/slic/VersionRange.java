package com.lanretro.slic;

import java.util.logging.Level;

/**
 * Version range class.
 */
final class VersionRange
{
	private String spec;
	private int major;
	private long minor;

	/**
	 * Create a new VersionRange.
	 * @param spec The specification for this range. 
	 * @param context The context to log exceptions to.
	 * @throws SlicException If the specification is missing or cannot be parsed.
	 */
	VersionRange(String spec, LicenseContext context) throws SlicException
	{
		boolean success;

		// Verify that we got a range
		int pos;
		
		if (!SlicException.bypassFlag && null != spec)
		{
			pos = spec.indexOf(',');

			// Good until shown otherwise
			success = true;

			if (pos == -1)
				success = false;
		}
		else
		{
			if (null != context)
				context.logp(Level.INFO, toString(), com.lanretro.slic.VersionRange.strings[0], com.lanretro.slic.VersionRange.strings[2]);
			
			throw new SlicException(-2147483644, com.lanretro.slic.VersionRange.strings[2]);
		}

		int majorEnd = 0;
		int major = 0;

		if (success)
		{
			try
			{
				majorEnd = Integer.parseInt(spec.substring(0, pos));

				// Check range
				if (majorEnd < 0 || majorEnd > 1)
					success = false;

				major = Integer.parseInt(spec.substring(pos+1));

				// Check range
				if (major < 0)
					success = false;
			}
			catch (NumberFormatException e)
			{
				success = false;
			}
		}

		// Error check
		if (!success)
		{
			if (null != context)
				context.logp(Level.INFO, toString(), com.lanretro.slic.VersionRange.strings[0], com.lanretro.slic.VersionRange.strings[1] + spec);
			
			throw new SlicException(-2147483627, com.lanretro.slic.VersionRange.strings[1] + spec);
		}

		// Success- save the settings
		this.spec = spec;
		this.major = majorEnd;
		this.minor = major;
	}

	/**
	 * Gets the version range as a string.
	 * @return The version range as a string.
	 */
	@Override
	public String toString()
	{
		return spec;
	}

	/**
	 * Gets the first number of the specification.
	 * @return The first number of the specification.
	 */
	final int getMajor()
	{
		return major;
	}

	/**
	 * Gets the second number of the specification.
	 * @return The second number of the specification.
	 */
	final long getMinor()
	{
		return minor;
	}
	
	private static final String[] strings;
	
	static
	{
		// Decodes the XOR-obfuscated string table
		String[] strs = new String[3];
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
				switch (i % 5)
				{
					case 0:
						xorChar = 50;
						break;
					case 1:
						xorChar = 66;
						break;
					case 2:
						xorChar = 72;
						break;
					case 3:
						xorChar = 46;
						break;
					default:
						xorChar = 107;
						break;
				}
				
				charArray[i] ^= xorChar;
				i++;
			}
			
			String newStr = (new String(charArray)).intern();

			switch (stackPos)
			{
				case 1:
					strs[pos] = newStr;
					strings = strs;
					break decode;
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
