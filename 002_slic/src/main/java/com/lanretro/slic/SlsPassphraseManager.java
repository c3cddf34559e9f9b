package com.lanretro.slic;

/**
 * Supplies the passphrase of license blocks encrypted for a product; implemented by the
 * embedding product. The returned buffer is wiped after use, so each call returns a new one.
 */
public interface SlsPassphraseManager {

  StringBuffer getPassphrase(String id) throws SlicException;
}
