package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;

/**
 * Base class for all errors resulting from errors dealing directly with user input validations. 
 */
public abstract class UserInputError
{
    public static int errorCount;

/************** Methods ***************/
 
    /**
     * Get the reason for the user input failure. 
     * 
     * @return Reason for the user input failure.
     */
    abstract public Enum<?> getReason();

    /**
     * Compares two UserInputErrors for equality.
     * @param obj The object to compare for equality.
     * 
     * @return True if the two objects are equivalent, otherwise false.
     */
    @Override
    public boolean equals(Object obj)
    {
        return ((null != obj) && (getClass().equals(obj.getClass())) && 
                          ((((UserInputError) obj).getReason() == getReason())));
    }

    /**
     * A hash value for this object.
     * @return A hash value for this object.
     */
    @Override
    public int hashCode()
    {
        return HashUtil.hash(new Object[]{getReason()});
    }

    /**
     * A string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        Enum<?> reason = getReason();
       
        return new StringBuilder().append(getClass().getSimpleName()).append(strings[1]).append((null == reason) ? strings[0] : reason.toString()).toString();
    }

    /**
     * Decodes a string constant: every character is XOR-ed with a key that repeats every five positions.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (0 < chars.length) do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

static final private String strings[] = {
    decode(""), decode("")
};
}
