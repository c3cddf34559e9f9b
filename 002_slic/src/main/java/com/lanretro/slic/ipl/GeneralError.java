package com.lanretro.slic.ipl;

/**
 * An error that fails a whole entitlement request: the request, the
 * connection or the server's reply is unusable.
 */
public class GeneralError extends Exception implements DownloadError
{
    private static final long serialVersionUID = 1L;

    /**
     * Why the request failed.
     */
    public enum Reason
    {
        INTERNAL_ERROR,
        INVALID_REQUEST,
        SERVER_CONNECTION_FAILURE,
        SERVER_COMMUNICATION_FAILURE,
        SERVER_RESPONSE_INVALID
    }

    private final Reason reason;

    public GeneralError(Reason theReason, String theText)
    {
        super(theText);
        reason = theReason;
    }

    public GeneralError(Reason theReason, Throwable theCause)
    {
        super(theCause);
        reason = theReason;
    }

    public Reason getReason()
    {
        return reason;
    }

    /**
     * @return Null: the error is the client's, it has no server error code.
     */
    public String getErrorCode()
    {
        return null;
    }

    /**
     * @return The name of the reason.
     */
    public String getType()
    {
        return (null == reason) ? null : reason.name();
    }

    public String getText()
    {
        return getMessage();
    }
}
