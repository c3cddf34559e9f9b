package com.lanretro.slic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** License XML for the tests; the signatures are empty, so no license here is genuine. */
final class TestLicenses {

  static final LicenseContext LOG = new LicenseContext(Level.OFF);

  /** A license of product SEPM, startable (format 2), with one feature. */
  static String license(String serial, String fulfillment, String featureChildren) {
    return "<license signature=\"\"><productName>SEPM</productName><serialNumber>" + serial
        + "</serialNumber><fulfillmentId>" + fulfillment + "</fulfillmentId><format>2</format>"
        + "<content><product>SEPM</product></content><feature>" + featureChildren
        + "</feature></license>";
  }

  static String file(String... licenses) {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<licenses>\n");
    for (String license : licenses)
      xml.append(license).append('\n');
    return xml.append("</licenses>\n").toString();
  }

  /** The standard test file: feature AV, version 12.1. */
  static String av() {
    return file(license("S1", "1", "<feature>AV</feature><version>12.1</version>"));
  }

  /** The first feature license of a license with the given feature children. */
  static FeatureLicense feature(String featureChildren) throws Exception {
    Element license = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(license("S1", "1", featureChildren))))
        .getDocumentElement();
    return new ConfigNode(license, false, LOG).getChildren().getFirst();
  }

  static void assertStatus(int status, Check check) throws Exception {
    try {
      check.run();
      fail("not refused");
    }
    catch (SlicException ex) {
      assertEquals(status, ex.getStatus());
    }
  }

  static void assertStopsInSignatureVerifier(Check check) throws Exception {
    try {
      check.run();
      fail("not stopped");
    }
    catch (LinkageError expected) {
    }
  }

  interface Check {
    void run() throws Exception;
  }
}
