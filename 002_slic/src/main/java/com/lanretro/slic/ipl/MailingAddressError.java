package com.lanretro.slic.ipl;

/**
 * Base of the errors found validating a mailing address.
 */
public abstract class MailingAddressError extends UserInputError
{
    public static boolean disabled;
}
