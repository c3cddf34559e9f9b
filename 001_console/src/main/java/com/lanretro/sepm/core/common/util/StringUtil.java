package com.lanretro.sepm.core.common.util;

/**
 * Splits the user name of an OAuth2 password grant, written "user@domain". The domain follows the
 * last '@'; with no '@' the whole string is the user and there is no domain.
 */
public class StringUtil {

    private static final char DOMAIN_SEPARATOR = '@';

    public static String extractUserName(String qualifiedName) {
        if (qualifiedName == null) {
            return null;
        }
        int index = qualifiedName.lastIndexOf(DOMAIN_SEPARATOR);
        return index < 0 ? qualifiedName : qualifiedName.substring(0, index);
    }

    public static String extractDomainName(String qualifiedName) {
        if (qualifiedName == null) {
            return null;
        }
        int index = qualifiedName.lastIndexOf(DOMAIN_SEPARATOR);
        return index < 0 ? null : qualifiedName.substring(index + 1);
    }
}
