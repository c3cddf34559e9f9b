package com.lanretro.slic;

import java.text.ParseException;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanretro.slic.dateshift.DateShifter;

/**
 * Starts the product licenses of a parsed license file: the dates in the content of each license
 * are moved so that its period begins now.
 */
final class ExpiryXmlEditor {

  private final NodeList products;
  private final Element[] contentElements;
  private final Element[] versionElements;
  private final LicenseContext logger;

  ExpiryXmlEditor(NodeList products, Element[] contentElements, Element[] versionElements,
      LicenseContext logger) {
    this.products = products;
    this.contentElements = contentElements;
    this.versionElements = versionElements;
    this.logger = logger;
  }

  void apply() throws SlicException {
    long now = System.currentTimeMillis();
    for (int i = 0; i < contentElements.length; i++) {
      if (null == contentElements[i])
        continue; // a license without content has nothing to start
      try {
        new DateShifter(contentElements[i]).shiftDates(now);
      }
      catch (ParseException ex) {
        logger.logp(Level.WARNING, toString(), "apply", "license " + i + " of format "
            + versionElements[i].getTextContent() + ": " + ex);
        throw new SlicException(-2147483627, ex.toString());
      }
    }
    logger.logp(Level.INFO, toString(), "apply", contentElements.length + " licenses of "
        + products.getLength() + " products started");
  }
}
