/*
 * Parses a small XML element holding one date, asks the shifter to shift it, and checks that the
 * call throws and the date text stays as it was.
 */
package com.lanretro.slic.dateshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DateShifterTest {

  /** The root tag name is blank: no element matches it, so shifting stops before any date is touched. */
  @Test
  public void stopsAtBlankRootTagName() throws Exception {
    Element content = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader("<content><date>20200101</date></content>")))
        .getDocumentElement();
    DateShifter shifter = new DateShifter(content);
    try {
      // Any shift amount serves here, since the call is expected to throw.
      shifter.shiftDates(System.currentTimeMillis());
      fail("dates shifted without a root tag name");
    } catch (RuntimeException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith("0"));
    }
    // getTextContent of the root gathers the date element's text, so the same eight digits show no
    // date was rewritten.
    assertEquals("20200101", content.getTextContent());
  }
}
