package com.lanretro.encoding;

import java.util.Base64;

/**
 * Turns embedded binary data, kept as Base64 text, back into bytes.
 */
public final class Decoder
{
    /**
     * @param text Base64 text; line breaks are ignored.
     * @return The bytes the text stands for.
     */
    public static byte[] decode(String text)
    {
        return Base64.getMimeDecoder().decode(text);
    }

    private Decoder()
    {
    }
}
