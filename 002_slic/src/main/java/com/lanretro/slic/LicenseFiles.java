/*
 * Reads a license file whole and decodes it as UTF-8, writes license text to a file as UTF-8, and
 * picks the first unused numbered file name in a folder. A file that cannot be opened surfaces as
 * FileNotFoundException, while a failure while reading is logged and turned into a SlicException.
 */
package com.lanretro.slic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Reads and writes license files (UTF-8) and names new ones in the install folder.
 */
final class LicenseFiles {

  private static final String ENCODING = "UTF-8";
  private static final String PREFIX = "license";
  private static final int MAX_FILES = 10000;

  private LicenseFiles() {
  }

  static String read(File file, LicenseContext context) throws FileNotFoundException,
      SlicException {
    // The stream is opened before the try, so a missing file reaches the caller as
    // FileNotFoundException without being logged.
    InputStream in = new FileInputStream(file);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int count; -1 != (count = in.read(buffer));)
        out.write(buffer, 0, count);
      // Decoding once after the loop keeps a multibyte character split across two 4096-byte reads
      // intact.
      return out.toString(ENCODING);
    }
    catch (IOException ex) {
      context.logp(Level.WARNING, LicenseFiles.class.getName(), "read", file.getPath() + ": " + ex);
      // This status is READ_FAILED in LicenseValidationResult.
      throw new SlicException(-2147483636, ex.toString());
    }
    finally {
      try {
        in.close();
      }
      catch (IOException ex) {
        // nothing was lost
      }
    }
  }

  /** A file of the folder whose name no file has yet, or null when none is free. */
  static File newLicenseFile(File directory, LicenseContext context) {
    // Names are tried from 1 upward, so with license1 and license3 present, license2 is returned
    // and gaps are filled first.
    for (int i = 1; i <= MAX_FILES; i++) {
      File file = new File(directory, PREFIX + i + TimeFormats.fileSuffix);
      if (!file.exists())
        return file;
    }
    context.logp(Level.SEVERE, LicenseFiles.class.getName(), "newLicenseFile",
        "no free file name in " + directory.getPath());
    // Only after all MAX_FILES names are taken; callers must handle null.
    return null;
  }

  static void write(File file, String xml, LicenseContext context) throws IOException {
    // FileOutputStream truncates an existing file, so passing a used name replaces its content.
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(xml.getBytes(ENCODING));
    }
    finally {
      out.close();
    }
  }
}
