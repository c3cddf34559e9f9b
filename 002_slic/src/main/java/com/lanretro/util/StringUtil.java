package com.lanretro.util;

/**
 * Helpers for comparing and joining strings.
 */
public final class StringUtil
{
    /**
     * Separates the parts of a one-line description.
     */
    public static final String SEPARATOR = ", ";

    /**
     * Compares two strings, either of which may be null.
     * @param first The first string.
     * @param second The second string.
     * @return True if both are null or both hold the same characters.
     */
    public static boolean areEqual(String first, String second)
    {
        return ObjectUtil.areEqual(first, second);
    }

    private StringUtil()
    {
    }
}
