package com.lanretro.slic;

/**
 * Names and markup of the license files that LicenseManager and LicenseStore write and split;
 * they agree with LicenseConstants, which LicenseLoader reads them with.
 */
final class XmlTokens {

  private XmlTokens() {
  }

  static final String OPEN = "<";
  static final String CLOSE_OPEN = "</";
  static final String TAG_END = ">";
  static final String LINE_BREAK = "\n";
  static final String DECLARATION = "?xml version=\"1.0\" encoding=\"UTF-8\"?";

  /** The license element and its end tag. */
  static final String LICENSE = LicenseConstants.LICENSE_ELEMENT;
  static final String LICENSE_END = LicenseConstants.CONFIG_END_TAG;

  /** License blocks encrypted with a product's passphrase, and with the built-in one. */
  static final String KEY = LicenseConstants.PASSPHRASE_ELEMENT;
  static final String QUALIFIED_KEY = LicenseConstants.ENCRYPTED_ELEMENT;
  static final String QUALIFIED_KEY_START = OPEN + QUALIFIED_KEY + " ";
  static final String KEY_START = OPEN + KEY + " ";
  static final String KEY_END = "/>";
  static final String PRODUCT_ATTRIBUTE = LicenseConstants.PASSPHRASE_ATTRIBUTE;
  static final String KEY_ATTRIBUTE = LicenseConstants.DATA_ATTRIBUTE;

  /** Children of a license: its format version, and the content with its product elements. */
  static final String VERSION = "format";
  static final String CONTENT = "content";
  static final String PRODUCT = "product";

  /** The root element of a license file. */
  static final String ROOT = "licenses";
  static final String ROOT_ATTRIBUTE = LicenseConstants.PARENT_ID_ATTRIBUTE;
  static final String ROOT_ATTRIBUTE_VALUE = "slic";

  static final String PROLOG = OPEN + DECLARATION + TAG_END + LINE_BREAK;
  static final String STORE_START = OPEN + ROOT + TAG_END;
  static final String STORE_END = CLOSE_OPEN + ROOT + TAG_END;

  static final String DOCUMENT_START = PROLOG;
  static final String ROOT_OPEN = STORE_START;
  static final String ROOT_CLOSE = STORE_END;
  static final String ELEMENT_START = OPEN;
  static final String ELEMENT_END = TAG_END;
  static final String LINE_SEPARATOR = LINE_BREAK;
}
