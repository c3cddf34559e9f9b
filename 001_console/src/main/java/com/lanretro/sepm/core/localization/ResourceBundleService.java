package com.lanretro.sepm.core.localization;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the console's messages from the classpath bundle "messages". A key that is not there gives
 * null.
 */
public class ResourceBundleService {

    public static final String BASENAME = "messages";

    public String getMessage(String key) {
        return getMessage(key, Locale.getDefault());
    }

    public String getMessage(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle(BASENAME, locale).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * The message with its {0}, {1}... placeholders replaced by args.
     */
    public String getMessage(String key, Object[] args, Locale locale) {
        String pattern = getMessage(key, locale);
        if (pattern == null) {
            return null;
        }
        return new MessageFormat(pattern, locale).format(args);
    }
}
