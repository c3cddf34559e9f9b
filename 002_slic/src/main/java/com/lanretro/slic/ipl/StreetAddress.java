package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.ObjectUtil;

/**
 * Represents a street address which may be 0 to 3 lines long.
 */
public class StreetAddress
{
    /**
     * The first line of the street address.
     */
    private String firstLine = null;
    
    /**
     * The second line of the street address.
     */
    private String secondLine = null;

    /**
     * The third line of the street address.
     */
    private String thirdLine = null;

    /**
     * Construct a new street address.
     * @param theFirstLine The first line of the street address.
     */
    public StreetAddress(String theFirstLine)
    {
        setFirstLine(theFirstLine);
    }

    /**
     * Construct a new street address.
     * @param theFirstLine The first line of the street address.
     * @param theSecondLine The second line of the street address.
     */
    public StreetAddress(String theFirstLine, String theSecondLine)
    {
        this(theFirstLine);
        setSecondLine(theSecondLine);
    }

    /**
     * Construct a new street address.
     * @param theFirstLine The first line of the street address.
     * @param theSecondLine The second line of the street address.
     * @param theThirdLine The third line of the street address.
     */
    public StreetAddress(String theFirstLine, String theSecondLine,
                         String theThirdLine)
    {
        this(theFirstLine, theSecondLine);
        setThirdLine(theThirdLine);
    }

    /**
     * Set the first line of the street address.
     * @param theFirstLine The first line of the street address.
     */
    public void setFirstLine(String theFirstLine)
    {
        firstLine = theFirstLine;
    }

    /**
     * Set the second line of the street address.
     * @param theSecondLine The second line of the street address.
     */
    public void setSecondLine(String theSecondLine)
    {
        secondLine = theSecondLine;
    }

    /**
     * Set the third line of the street address.
     * @param theThirdLine The third line of the street address.
     */
    public void setThirdLine(String theThirdLine)
    {
        thirdLine = theThirdLine;
    }

    /**
     * Get the first line of the street address.
     * @return The first line of the street address.
     */
    public String getFirstLine()
    {
        return firstLine;
    }

    /**
     * Get the second line of the street address.
     * @return The second line of the street address.
     */
    public String getSecondLine()
    {
        return secondLine;
    }

    /**
     * Get the third line of the street address.
     * @return The third line of the street address.
     */
    public String getThirdLine()
    {
        return thirdLine;
    }

    /**
     * Compares this object for equality with another.
     * @param obj The object to compare for equality.
     * 
     * @return True if the two objects are equivalent, otherwise false.
     */
    @Override
    public boolean equals(Object obj)
    {
        StreetAddress who;
        
        if ((null != obj) && (getClass().equals(obj.getClass())) && 
            (who = (StreetAddress) obj) != null)
        {
            if (! ObjectUtil.areEqual(firstLine, who.firstLine))
            {
                return false;
            }
            if (! ObjectUtil.areEqual(secondLine, who.secondLine))
            {
                return false;
            }
            if (! ObjectUtil.areEqual(thirdLine, who.thirdLine))
            {
                return false;
            }
            
            return true;            
        }
        return false;
    }

    /**
     * A hash value for this object.
     * @return A hash value for this object.
     */
    @Override
    public int hashCode()
    {
        return HashUtil.hash(new Object[]{firstLine, secondLine, thirdLine});
    }

    /**
     * A string representation of this object. 
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();

        boolean first = null != firstLine;
        boolean second = null != secondLine;
        boolean third = null != thirdLine;
        
        if (first)
        {
            sb.append(firstLine);
            if (second)
            {
                sb.append(ObjectUtil.LINE_SEPARATOR);
            }
            else if (third)
            {
                sb.append(ObjectUtil.LINE_SEPARATOR);
            }
        }
        if (second)
        {
            sb.append(secondLine);
            if (third)
            {
                sb.append(ObjectUtil.LINE_SEPARATOR);
            }
        }
        if (third)
        {
            sb.append(thirdLine);
        }
        
        return sb.toString();
    }
}
