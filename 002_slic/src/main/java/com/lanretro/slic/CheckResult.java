package com.lanretro.slic;

/**
 * The feature license a store check selected, with the status of the check.
 */
final class CheckResult {

  private final FeatureLicense license;
  private final int status;

  CheckResult(FeatureLicense license, int status) {
    this.license = license;
    this.status = status;
  }

  FeatureLicense getLicense() {
    return license;
  }

  int getStatus() {
    return status;
  }
}
