package com.lanretro.slic;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where the licensing classes log to: a java.util.logging logger of its own, at the given level.
 */
final class LicenseContext {

  private final Logger logger = Logger.getAnonymousLogger();

  LicenseContext(Level level) {
    logger.setLevel(level);
  }

  void logp(Level level, String sourceClass, String sourceMethod, String msg) {
    logger.logp(level, sourceClass, sourceMethod, msg);
  }
}
