package com.lanretro.slic;

/**
 * The outcome of a license validation, one per status code a validation can end with.
 */
public enum LicenseValidationResult {
  OK(0),
  INVALID_ARGUMENT(-2147483644),
  READ_FAILED(-2147483636),
  PARSE_FAILED(-2147483632),
  WRONG_HOST(-2147483630),
  FEATURE_NOT_FOUND(-2147483629),
  NOT_YET_ACTIVE(-2147483628),
  INVALID_DATA(-2147483627),
  EXPIRED(-2147483626),
  INVALID_VERSION(-2147483625);

  private final int status;

  private LicenseValidationResult(int status) {
    this.status = status;
  }

  int getStatus() {
    return status;
  }

  static LicenseValidationResult fromStatus(int status) throws SlicException {
    for (LicenseValidationResult result : values()) {
      if (result.status == status)
        return result;
    }
    throw new SlicException(status);
  }
}
