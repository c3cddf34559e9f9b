package com.lanretro.util;

import java.util.Arrays;

/**
 * Hash values of objects made of several fields.
 */
public final class HashUtil
{
    /**
     * A hash value combining the given values (each may be null).
     * @param values The values to combine.
     * @return The combined hash value.
     */
    public static int hash(Object[] values)
    {
        return Arrays.hashCode(values);
    }

    private HashUtil()
    {
    }
}
