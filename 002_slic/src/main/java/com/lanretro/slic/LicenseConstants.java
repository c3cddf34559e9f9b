package com.lanretro.slic;

/**
 * Element and attribute names of license XML as LicenseLoader, ConfigNode and FeatureLicense
 * read it.
 */
final class LicenseConstants {

  private LicenseConstants() {
  }

  /** A license, and its signature and message attributes. */
  static final String LICENSE_ELEMENT = "license";
  static final String CONFIG_TAG = LICENSE_ELEMENT;
  static final String CONFIG_END_TAG = "</" + CONFIG_TAG + ">";
  static final String VERSION_ATTRIBUTE = "signature";
  static final String MESSAGE_ATTRIBUTE = "message";
  static final String TAG_START = "<";
  static final String TAG_END = ">";

  /** A feature of a license, and the feature name within it. */
  static final String FEATURE_TAG = "feature";
  static final String HOST_ID_TAG = "hostId";
  static final String PRIMARY_KEY_TAG = "warning";
  static final String SECONDARY_KEY_TAG = "grace";
  static final String VERSION_TAG = "version";
  static final String UNLIMITED_VALUE = "unlimited";
  static final String SEAT_LIMIT_TAG = "seats";
  static final String ACTIVATION_DATE_TAG = "startDate";
  static final String EXPIRATION_DATE_TAG = "endDate";
  static final String TRIAL_TAG = "trial";
  static final String TRIAL_VALUE = "true";
  static final String TRIAL_OVERRIDE_VALUE = "started";

  /** Encrypted license blocks: with the built-in passphrase, and with a product's. */
  static final String ENCRYPTED_ELEMENT = "encryptedLicense";
  static final String PASSPHRASE_ELEMENT = "productLicense";
  static final String PASSPHRASE_ATTRIBUTE = "product";
  static final String DATA_ATTRIBUTE = "data";
  static final String PARENT_ID_ATTRIBUTE = "id";

  static final String OPEN_MARK = "<";
  static final String CLOSE_MARK = ">";
}
