package com.lanretro.slic;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the license files of a folder: files whose names end in the license file suffix.
 */
final class LicenseFileFilter implements FileFilter {

  private static final LicenseFileFilter instance = new LicenseFileFilter();

  private LicenseFileFilter() {
  }

  static LicenseFileFilter create() {
    return instance;
  }

  public boolean accept(File file) {
    return file.isFile() && file.getName().endsWith(TimeFormats.fileSuffix);
  }
}
