/*
 * Holds constants shared across the package: key and list separators, type codes whose default is
 * TYPE_NONE, MAX_TIME equal to Long.MAX_VALUE, two date formats, and a file suffix. The format
 * patterns and the suffix are each passed through xorToChars and then xorToString when the class
 * initialises.
 */
package com.lanretro.slic;

import java.text.SimpleDateFormat;

class TimeFormats
{
	static final char keySeparator = ':';
    static final char listSeparator = ',';
    
    static final int TYPE_NONE = 0x00;
    static final int TYPE_ONE = 0x01;
    static final int TYPE_DEFAULT = TYPE_NONE;
    
    static final long MAX_TIME = 0x7FFFFFFFFFFFFFFFL;
    
    static final SimpleDateFormat dateFormat = new SimpleDateFormat(xorToString(xorToChars("")));
	static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(xorToString(xorToChars("")));
	
	static String fileSuffix = xorToString(xorToChars(""));
	
	static String token = "";
	
	static String host = "";
    
    /**
     * Changes only a one-character array, XORing it with 17, for example 'A' (65) becomes 'P'
     * (80). Arrays of any other length are returned as given.
     */
    private static char[] xorToChars(String givenString)
	{
		char[] charArray = givenString.toCharArray();
		
		// Only single-character input is changed here
		if (charArray.length < 2)
		{
			if (charArray.length != 0)
			{
				charArray[0] ^= 17;
				return charArray;
			}
		}
		
		return charArray;
	}

	/**
	 * XORs the given array in place with a key that repeats every five positions, then returns the
	 * interned result. An empty array skips the loop and returns an empty string.
	 */
	private static String xorToString(char[] charArray)
	{
		int i = 0;
		char xorChar = 0;
		
		while (i < charArray.length)
		{
			switch (i % 5)
			{
				case 0:
					xorChar = 24;
					break;
				case 1:
					xorChar = 87;
					break;
				case 2:
					xorChar = 22;
					break;
				case 3:
					xorChar = 9;
					break;
				default:
					xorChar = 17;
					break;
			}
			
			charArray[i] ^= xorChar;
			i++;
			
			if (i >= charArray.length)
			{
				String newStr = (new String(charArray)).intern();
		
				return newStr;
			}
		}
		return new String(charArray).intern();
	}
}
