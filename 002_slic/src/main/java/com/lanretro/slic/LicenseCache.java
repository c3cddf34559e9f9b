package com.lanretro.slic;

import java.io.File;

/**
 * The licenses installed in a folder, held in a LicenseStore.
 */
final class LicenseCache {

  private final SlsPassphraseManager passphraseManager;
  private final LicenseContext logger;
  private LicenseStore store;

  LicenseCache(SlsPassphraseManager passphraseManager, LicenseContext logger) throws SlicException {
    this.passphraseManager = passphraseManager;
    this.logger = logger;
    store = new LicenseStore(passphraseManager, logger);
  }

  /** Replaces the held licenses with those of the folder. */
  void reload(File directory) throws SlicException {
    LicenseStore loaded = new LicenseStore(passphraseManager, logger);
    loaded.loadDirectory(directory);
    store = loaded;
  }

  /** Whether every license of the text is held already. */
  boolean contains(String xml) throws SlicException {
    return store.verifyAll(xml);
  }

  /** Adds the licenses of the text whose signatures verify; refuses text with none. */
  void add(String xml, boolean flagged) throws SlicException {
    store.loadFromString(xml, flagged);
  }

  LicenseStore getStore() {
    return store;
  }
}
