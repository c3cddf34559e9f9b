/*
 * Base for outgoing SOAP requests. Each instance owns a DOM document whose root element, named by
 * the subclass, sits in rootNamespace under prefix with a matching xmlns declaration. Subclasses
 * call the append helpers in the order the elements should appear, then call submit, which moves
 * the document into the body of a new SOAP message. All instances share the message factory and
 * document builder, and document creation is synchronized on the builder. Every string constant
 * comes from the same XOR pass at class load.
 */
package com.lanretro.slic.ipl;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract class SoapRequest {
	static private final String[] decodedStrings = new String[] {
		decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")),
		decodeXorString(toXorChars(""))
	};
	static private final Locale defaultLocale = Locale.US;
	static private final RequestSourceType defaultSourceType = RequestSourceType.MANAGER;
	static private final String namespaceUri = decodeXorString(toXorChars(""));
	static private final String prefixForNamespace = decodeXorString(toXorChars(""));
	static protected final String rootNamespace = decodeXorString(toXorChars(""));
	static protected final String prefix = decodeXorString(toXorChars(""));
	static private final String xmlnsPrefix = decodeXorString(toXorChars(""));
	static private final String xmlnsNamespace = decodeXorString(toXorChars(""));
	static private final String fixedValue = decodeXorString(toXorChars(""));
	static private MessageFactory messageFactory = null;
	static private DocumentBuilder documentBuilder = com.lanretro.xml.XmlParsers.newDocumentBuilder();
	static {
		try {
			messageFactory = MessageFactory.newInstance();
		}
		catch (SOAPException soapException) {
			throw new IllegalStateException(soapException);
		}
	}
	static private String namespaceFor(String tag) {
		// The prefix test runs first. A tag that starts with neither prefix gets a null namespace.
		if (tag.startsWith(prefix + ""))
			return rootNamespace;
		if (tag.startsWith(prefixForNamespace + ""))
			return namespaceUri;
		return null;
	}

	protected Document document = null;
	protected Element rootElement = null;

	protected void appendChildElement(String tag, String text, Element parent) {
		// Null text still yields an element, with empty text, so optional fields keep their place.
		if (null == text)
			text = "";
		// The replacements run in the order 0, 2, 1, and each works on the output of the one
		// before, so reordering them can change the result.
		text = text.replace("",         decodedStrings[0]);
		text = text.replace("", decodedStrings[2]);
		text = text.replace("",        decodedStrings[1]);
		Element childElement = document.createElementNS(namespaceFor(tag), tag);
		Node textNode = document.createTextNode(text);
		childElement.appendChild(textNode);
		parent.appendChild(childElement);
	}

	protected void appendTextElement(String tag, String text) {
		appendChildElement(tag, text, rootElement);
	}

	protected void appendListElements(String tag, Set<String> items, Element parent) {
		// A null set adds nothing. Elements follow the set's iteration order.
		if (null == items)
			return;
		for (String item : items) {
			appendChildElement(tag, item, parent);
		}
	}

	protected void addDefaultSourceType() {
		appendSourceType(defaultSourceType);
	}

	protected void addDefaultLocale() {
		appendLocale(defaultLocale);
	}

	protected SoapRequest(String localName) {
		// Document creation is serialized on the shared builder because all requests use the same
		// instance.
		synchronized(documentBuilder) {
			document = documentBuilder.newDocument();
		}
		rootElement = document.createElementNS(rootNamespace, prefix + "" + localName);
		// Binds prefix to rootNamespace on the root, so that child elements serialized under it
		// can use the prefix.
		rootElement.setAttributeNS(xmlnsNamespace, xmlnsPrefix + "" + prefix, rootNamespace);
		document.appendChild(rootElement);
	}

	protected void appendSourceType(RequestSourceType type) {
		Element source = document.createElementNS(namespaceUri, prefixForNamespace + "" + ElementNames.REQUEST_SOURCE);
		// The source element carries its own declaration for the second prefix, separate from the
		// root's.
		source.setAttributeNS(xmlnsNamespace, xmlnsPrefix + "" + prefixForNamespace, namespaceUri);
		// Each call draws a new random UUID, so every source block gets a fresh request id.
		appendChildElement(ElementNames.REQUEST_ID, UUID.randomUUID().toString(), source);
		// A null type still produces the element, with empty text.
		appendChildElement(ElementNames.SOURCE_TYPE, null == type ? null : type.toString(), source);
		rootElement.appendChild(source);
	}

	protected void appendList(Set<String> items) {
		Element list = document.createElementNS(rootNamespace, prefix + "" + ElementNames.ITEM_LIST);
		appendListElements(prefix + "" + ElementNames.ITEM, items, list);
		rootElement.appendChild(list);
	}

	protected void appendFixedValue() {
		appendTextElement(prefix + "" + ElementNames.FIXED_VALUE, fixedValue);
	}

	protected void appendLocale(Locale locale) {
		appendTextElement(prefix + "" + ElementNames.LOCALE, null == locale ? null : locale.toString());
	}

	protected void submit() throws SOAPException {
		// wrap the document into a SOAPBody and continue with the body's owner document
		SOAPBody body = messageFactory.createMessage().getSOAPPart().getEnvelope().getBody();
		// Call submit last. addDocument moves the root into the body, and document is then
		// switched to the message's owner document, so toString serializes the full envelope
		// rather than the bare request.
		body.addDocument(document);
		document = body.getOwnerDocument();
	}

	@Override // Object
	public String toString() {
		return com.lanretro.xml.XmlSerializer.serialize(document.getDocumentElement());
	}

	// decoding of the obfuscated string literals
	static private char[] toXorChars(String in) {
		char[] result = in.toCharArray();
		// Only one-char inputs get the extra XOR with 24 before decodeXorString; empty and longer
		// inputs pass through unchanged.
		if (result.length == 1)
			result[0] ^= 24;
		return result;
	}

	static private String decodeXorString(char[] values) {
		// Uses the same five-key cycle as the other classes, with keys 'o', '8', 'X', 'I' and 24;
		// for example, index 6 gives 6 % 5 = 1, which selects '8'.
		for (char i = 0, endIndex = (char) values.length; i < endIndex; ++i) {
			switch (i % 5) {
			case 0:
				values[i] ^= 'o';
				break;
			case 1:
				values[i] ^= '8';
				break;
			case 2:
				values[i] ^= 'X';
				break;
			case 3:
				values[i] ^= 'I';
				break;
			case 4:
			default:
				values[i] ^= 24;
				break;
			}
		}
		return new String(values).intern();
	}
}
