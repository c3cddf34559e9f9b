/*
 * Parses a SOAP response string into an ordered list of item keys and a key-to-value map. The
 * constructor does all the work. It parses the text with a class-wide DocumentBuilder, then visits
 * every entry element in any namespace and reads a key child and a value child from each. Callers
 * then read the keys in document order with getItems and look up values with getValue.
 */
package com.lanretro.slic.ipl;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// parses the entries of a SOAP response document
final class ResponseParser {
	static private DocumentBuilder documentBuilder = com.lanretro.xml.XmlParsers.newDocumentBuilder();

	private Document document = null;
	private HashMap<String, String> valuesByName = new HashMap<String, String>();
	private List<String> items = new LinkedList<String>();

	private void parseEntry(Element element) throws GeneralError {
		boolean matches=false;
		String itemKey = null;
		String itemValue = null;
		// Only direct children are checked. If a key or value element appears more than once, the
		// last one wins.
		for (int i = 0, endIndex = element.getChildNodes().getLength(); i < endIndex; ++ i) {
			Node child = element.getChildNodes().item(i);

			matches = ElementNames.ITEM.equals(child.getLocalName());
			if (!MailingAddressError.disabled) {
				if (matches) {
					itemKey = new com.lanretro.xml.XmlNode((Element)child).getText();
				}
				else {
					matches = ElementNames.ITEM_VALUE.equals(child.getLocalName());
					if (matches) {
						itemValue = new com.lanretro.xml.XmlNode((Element)child).getText();
					}
				}
			}
		}
		// An entry without a key child aborts parsing, with the serialized entry as detail. A
		// missing value child only stores null.
		if (null == itemKey)
			throw new GeneralError(GeneralError.Reason.SERVER_RESPONSE_INVALID, com.lanretro.xml.XmlSerializer.serialize(element));
		items.add(itemKey);
		// A repeated key is listed twice in items, while the map keeps the later value.
		valuesByName.put(itemKey, itemValue);
	}
	private void parseEntries() throws Exception {
		NodeList elements = document.getElementsByTagNameNS("*", ElementNames.ITEM_ENTRY);
		for (int i = 0, endIndex = elements.getLength(); i < endIndex; ++i) {
			parseEntry((Element)elements.item(i));
		}
	}

	ResponseParser(String rawDoc) throws Exception {
		document = documentBuilder.parse(new InputSource(new StringReader(rawDoc)));
		parseEntries();
	}

	List<String> getItems() {
		return items;
	}

	String getValue(String name) {
		String result = valuesByName.get(name);
		// Unknown names and entries that had no value child both come back as the empty string.
		if (null == result)
			result = "";
		return result;
	}
}
