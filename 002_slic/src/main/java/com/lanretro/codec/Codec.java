package com.lanretro.codec;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Text encoding of binary data: deflated, then Base64.
 */
public final class Codec {

  private Codec() {
  }

  /** Deflates the data and encodes it in Base64. */
  public static char[] encode(byte[] data) {
    Deflater deflater = new Deflater();
    deflater.setInput(data);
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    while (!deflater.finished())
      out.write(buffer, 0, deflater.deflate(buffer));
    deflater.end();
    return Base64.getEncoder().encodeToString(out.toByteArray()).toCharArray();
  }

  /** Decodes text made by {@link #encode(byte[])}. */
  public static byte[] decode(String text) throws DataFormatException {
    Inflater inflater = new Inflater();
    try {
      inflater.setInput(decodeKey(text));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      while (!inflater.finished()) {
        int count = inflater.inflate(buffer);
        if (0 == count && (inflater.needsInput() || inflater.needsDictionary()))
          throw new DataFormatException("incomplete data");
        out.write(buffer, 0, count);
      }
      return out.toByteArray();
    }
    finally {
      inflater.end();
    }
  }

  /** Decodes Base64 text, such as the body of a PEM key; line breaks are skipped. */
  public static byte[] decodeKey(String text) throws DataFormatException {
    try {
      return Base64.getMimeDecoder().decode(text);
    }
    catch (IllegalArgumentException ex) {
      throw new DataFormatException(ex.getMessage());
    }
  }
}
