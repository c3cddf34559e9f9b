package com.lanretro.slic;

import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for license XML.
 */
final class XmlUtil {

  private XmlUtil() {
  }

  /** The first child element of the parent with the given tag, or null. */
  static Element findChild(Element parent, String tag) {
    for (Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
      if (Node.ELEMENT_NODE == node.getNodeType() && ((Element) node).getTagName().equals(tag))
        return (Element) node;
    }
    return null;
  }

  /** The text of an element; a missing element is refused. */
  static String getText(Element element, LicenseContext context) throws SlicException {
    if (null == element) {
      context.logp(Level.INFO, XmlUtil.class.getName(), "getText", "no element");
      throw new SlicException(-2147483627, "no element");
    }
    return element.getTextContent();
  }

  /**
   * Writes an element as XML text: attributes quoted, elements without children closed with
   * "/>", no whitespace added. In the trial variant a trial element carries the value a started
   * trial reports.
   */
  static String serialize(Element element, boolean trialVariant) {
    StringBuilder buffer = new StringBuilder();
    write(element, trialVariant, buffer);
    return buffer.toString();
  }

  private static void write(Element element, boolean trialVariant, StringBuilder buffer) {
    String tag = element.getTagName();
    buffer.append('<').append(tag);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attribute = attributes.item(i);
      buffer.append(' ').append(attribute.getNodeName()).append("=\"");
      escape(attribute.getNodeValue(), true, buffer);
      buffer.append('"');
    }
    if (trialVariant && tag.equals(LicenseConstants.TRIAL_TAG)) {
      buffer.append('>').append(LicenseConstants.TRIAL_OVERRIDE_VALUE);
      buffer.append("</").append(tag).append('>');
      return;
    }
    NodeList children = element.getChildNodes();
    if (0 == children.getLength()) {
      buffer.append("/>");
      return;
    }
    buffer.append('>');
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (Node.ELEMENT_NODE == child.getNodeType())
        write((Element) child, trialVariant, buffer);
      else if (Node.TEXT_NODE == child.getNodeType() || Node.CDATA_SECTION_NODE == child.getNodeType())
        escape(child.getNodeValue(), false, buffer);
    }
    buffer.append("</").append(tag).append('>');
  }

  private static void escape(String text, boolean attribute, StringBuilder buffer) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if ('<' == c)
        buffer.append("&lt;");
      else if ('&' == c)
        buffer.append("&amp;");
      else if ('>' == c)
        buffer.append("&gt;");
      else if (attribute && '"' == c)
        buffer.append("&quot;");
      else
        buffer.append(c);
    }
  }
}
