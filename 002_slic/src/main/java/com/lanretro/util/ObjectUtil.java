package com.lanretro.util;

/**
 * Helpers for comparing and printing objects.
 */
public final class ObjectUtil
{
    /**
     * The line separator of this system.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Compares two objects, either of which may be null.
     * @param first The first object.
     * @param second The second object.
     * @return True if both are null or the first equals the second.
     */
    public static boolean areEqual(Object first, Object second)
    {
        return (null == first) ? (null == second) : first.equals(second);
    }

    private ObjectUtil()
    {
    }
}
