package com.lanretro.sepm.core.localization;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the locale the messages of a request are shown in.
 */
public class LocalizationService {

    /**
     * The request's locale (from its Accept-Language header, else the server's default).
     */
    public static Locale getLocale(HttpServletRequest request) {
        return request.getLocale();
    }
}
