package com.lanretro.slic.ipl;

import com.lanretro.util.HashUtil;
import com.lanretro.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * An error the entitlement server reports for some of the requested serial
 * numbers.
 */
public class FulfillmentError implements DownloadError
{
    private final String errorCode;
    private final String type;
    private final String text;
    private Set<String> serialNumbers = new HashSet<String>();

    FulfillmentError(String theErrorCode, String theType, String theText, Set<String> theSerialNumbers)
    {
        errorCode = theErrorCode;
        type = theType;
        text = theText;
        setSerialNumbers(theSerialNumbers);
    }

    /**
     * @return Null: a fulfillment error is told by the server's code, type and text.
     */
    public Enum<?> getReason()
    {
        return null;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }

    /**
     * @return The serial numbers the error applies to (never null).
     */
    public Set<String> getSerialNumbers()
    {
        return serialNumbers;
    }

    void setSerialNumbers(Set<String> theSerialNumbers)
    {
        serialNumbers = new HashSet<String>();
        if (null != theSerialNumbers)
        {
            serialNumbers.addAll(theSerialNumbers);
        }
    }

    /**
     * Checks whether two errors are the same error, whatever serial numbers they apply to.
     * @param other The error to compare with.
     * @return True if code, type and text are the same.
     */
    boolean isSameError(FulfillmentError other)
    {
        return (null != other) && StringUtil.areEqual(errorCode, other.errorCode)
               && StringUtil.areEqual(type, other.type) && StringUtil.areEqual(text, other.text);
    }

    @Override
    public boolean equals(Object obj)
    {
        return (null != obj) && getClass().equals(obj.getClass()) && isSameError((FulfillmentError) obj);
    }

    @Override
    public int hashCode()
    {
        return HashUtil.hash(new Object[]{errorCode, type, text});
    }

    @Override
    public String toString()
    {
        return type + StringUtil.SEPARATOR + errorCode + StringUtil.SEPARATOR + text
               + StringUtil.SEPARATOR + serialNumbers;
    }
}
