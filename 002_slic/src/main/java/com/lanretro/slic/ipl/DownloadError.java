package com.lanretro.slic.ipl;

/**
 * This interface provides a framework for error information for
 * IPL Package Downloads.
 */
public interface DownloadError
{
    public java.lang.Enum getReason();
    public String getErrorCode();
    public String getType();
    public String getText();

}
