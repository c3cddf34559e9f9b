package com.lanretro.slic;

/**
 * The checks a license validation makes beyond loading the license, finding a feature in it
 * and checking its signature.
 */
public final class LicenseValidationOption {

  /** No further check. */
  public static final LicenseValidationOption VALIDATE_NONE = new LicenseValidationOption(0);

  private final int option;

  private LicenseValidationOption(int option) {
    this.option = option;
  }

  /** The CheckContext option bits of these checks. */
  int getOption() {
    return option;
  }
}
