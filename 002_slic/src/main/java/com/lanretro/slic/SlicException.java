package com.lanretro.slic;

/**
 * Exception of the licensing library; carries a status code. Codes with the high bit set
 * (negative values) are failures, the others are not.
 */
public class SlicException extends Exception {

  private static final long serialVersionUID = 1L;

  /** Tamper flag read by the loaders; never set. */
  static boolean bypassFlag;

  /** Tamper flag toggled by FeatureLicense. */
  static boolean controlFlag;

  /** Failure codes in the order the feature checks reach them; a later one wins. */
  private static final int[] KNOWN_CODES = { -2147483629, -2147483626, -2147483628,
      -2147483630, -2147483625, -2147483627 };

  private int status;

  public SlicException(int status) {
    this.status = status;
  }

  public SlicException(int status, String message) {
    super(message);
    this.status = status;
  }

  public SlicException(LicenseValidationResult result) {
    this(result.getStatus(), result.toString());
  }

  public int getStatus() {
    return status;
  }

  void setStatus(int status) {
    this.status = status;
  }

  static boolean isRecoverable(int status) {
    return 0 <= status;
  }

  static boolean isNotRecoverable(int status) {
    return !isRecoverable(status);
  }

  /**
   * Picks the code to report from the current one and a new failure: the failure that the
   * checks of a certificate reached later wins; a code that is no known failure never wins.
   */
  static int matchKnownCode(int current, int candidate) {
    return rank(candidate) > rank(current) ? candidate : current;
  }

  private static int rank(int status) {
    for (int i = 0; i < KNOWN_CODES.length; i++) {
      if (KNOWN_CODES[i] == status)
        return i;
    }
    return -1;
  }
}
