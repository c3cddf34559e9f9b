package com.lanretro.slic;

/**
 * The checks asked of a feature license, one bit each: 1 expiry, 2 activation, 4 host id,
 * 8 version, 16 signature, 32 feature name.
 */
final class CheckContext {

  private final int option;

  CheckContext(int option) {
    this.option = option;
  }

  int getOption() {
    return option;
  }
}
