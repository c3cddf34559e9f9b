package com.lanretro.sepm.core.common.util;

import com.lanretro.sepm.core.localization.ResourceBundleService;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Server-wide helpers: the one message bundle service, stack traces as text and the console's
 * classpath properties files.
 */
public class ServerUtil {

    private static final ResourceBundleService RESOURCE_BUNDLE = new ResourceBundleService();

    public static ResourceBundleService getResourceBundle() {
        return RESOURCE_BUNDLE;
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * Loads a properties file from the classpath; a missing file is an error.
     */
    public static Properties loadProperties(String resource) {
        InputStream in = ServerUtil.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Missing classpath resource " + resource);
        }
        Properties properties = new Properties();
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + resource, e);
        }
        return properties;
    }
}
