package com.lanretro.slic.ipl;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanretro.xml.XmlNode;
import com.lanretro.xml.XmlSerializer;

// reads one error element of the server's reply
final class ErrorParser {
	// the text of the last child element with the given local name, null if there is none
	static private String childText(Element parent, String localName, Set<String> all) {
		String result = null;
		for (Node child = parent.getFirstChild(); null != child; child = child.getNextSibling()) {
			if (Node.ELEMENT_NODE == child.getNodeType() && localName.equals(child.getLocalName())) {
				result = new XmlNode((Element) child).getText();
				if (null != all)
					all.add(result);
			}
		}
		return result;
	}

	/**
	 * An error element with an error code is a fulfillment error for the serial
	 * numbers it lists (an empty set when it lists none); one without a code
	 * makes the reply invalid.
	 */
	static DownloadError parseError(Element element) {
		if (null == element)
			return null;
		String code = childText(element, ElementNames.ERROR_CODE, null);
		if (null == code)
			return new GeneralError(GeneralError.Reason.SERVER_RESPONSE_INVALID, XmlSerializer.serialize(element));
		Set<String> serialNumbers = new HashSet<String>();
		childText(element, ElementNames.ITEM, serialNumbers);
		return new FulfillmentError(code, childText(element, ElementNames.ERROR_TYPE, null),
				childText(element, ElementNames.ERROR_TEXT, null), serialNumbers);
	}

	private ErrorParser() {}
}
