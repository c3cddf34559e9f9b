/*
 * Builds the DOM body of a registration request on top of SoapRequest, sharing its document,
 * rootElement, prefix and rootNamespace. Callers create it and then append sections: a value list,
 * company details and a technical contact. Each section is built under a fresh element, which is
 * attached to the root only once its children are in place. Missing sub-objects still yield
 * elements with empty text, so the element layout stays the same whatever data is present.
 */
package com.lanretro.slic.ipl;

import java.util.Set;

import org.w3c.dom.Element;

final class RegistrationRequest extends SoapRequest {
	/**
	 * Fixed text put in place of a missing postal code. It is computed once, when the class loads.
	 */
	static private final String placeHolderValue = decodeXorString("".toCharArray());

	void appendValueList(Set<String> list) {
		Element listElement = document.createElementNS(rootNamespace, prefix + "" + ElementNames.VALUE_LIST);
		// Items become children in the set's iteration order. A null set leaves the list element
		// empty, but it is still appended to the root.
		appendListElements(prefix + "" + ElementNames.VALUE_LIST_ITEM, list, listElement);
		rootElement.appendChild(listElement);
	}

	private void appendPostalCode(MailingAddress address, Element parent) {
		String text = null;
		if (null != address)
			text = address.getPostalCode();
		// Only the postal code gets a fallback: a null address, a null code or a zero-length code
		// all lead to placeHolderValue.
		if (null == text || 0 == text.length())
			text = placeHolderValue;
		appendChildElement(prefix + "" + ElementNames.POSTAL_CODE, text, parent);
	}

	private void appendAddressLines(MailingAddress address, Element parent) {
		// A null address or a null street address still produces every element below, each with
		// empty text. The order is fixed: three street lines, city, state, country, then postal
		// code.
		StreetAddress street = null; if (null != address) street = address.getStreetAddress();
		appendChildElement(prefix + "" + ElementNames.ADDRESS_LINE_1, null == street ? null : street.getFirstLine(), parent);
		appendChildElement(prefix + "" + ElementNames.ADDRESS_LINE_2, null == street ? null : street.getSecondLine(), parent);
		appendChildElement(prefix + "" + ElementNames.ADDRESS_LINE_3, null == street ? null : street.getThirdLine(), parent);
		appendChildElement(prefix + "" + ElementNames.CITY, null == address ? null : address.getCity(), parent);
		appendChildElement(prefix + "" + ElementNames.STATE_OR_PROVINCE, null == address ? null : address.getStateOrProvince(), parent);
		appendChildElement(prefix + "" + ElementNames.COUNTRY, null == address? null : address.getCountry(), parent);
		appendPostalCode(address, parent);
	}

	private void appendContactName(ContactName name, Element parent) {
		appendChildElement(prefix + "" + ElementNames.FIRST_NAME, null == name ? null : name.getFirstName(), parent);
		appendChildElement(prefix + "" + ElementNames.LAST_NAME, null == name ? null : name.getLastName(), parent);
	}

	RegistrationRequest()	{
		super(ElementNames.REGISTRATION_REQUEST);
	}

	void appendCompanyInfo(CompanyInfo companyInfo) {
		// A null company adds nothing at all, not even an empty company element.
		if (null == companyInfo)
			return;
		Element companyElement = document.createElementNS(rootNamespace, prefix + "" + ElementNames.COMPANY);
		appendChildElement(prefix + "" + ElementNames.COMPANY_NAME, companyInfo.getCompanyName(), companyElement);
		appendAddressLines(companyInfo.getMailingAddress(), companyElement);
		appendContactName(companyInfo.getContactName(), companyElement);
		appendChildElement(prefix + "" + ElementNames.EMAIL_ADDRESS, companyInfo.getEmailAddress(), companyElement);
		appendChildElement(prefix + "" + ElementNames.COMPANY_PHONE_NUMBER, companyInfo.getPhoneNumber(), companyElement);
		rootElement.appendChild(companyElement);
	}

	void appendTechnicalContact(TechnicalContactInfo technicalContactInfo) {
		// As with the company, a null contact leaves the request without this section.
		if (null == technicalContactInfo) {
			return;
		}
		Element technicalContactElement = document.createElementNS(rootNamespace, prefix + "" + ElementNames.TECHNICAL_CONTACT);
		appendContactName(technicalContactInfo.getContactName(), technicalContactElement);
		appendChildElement(prefix + "" + ElementNames.EMAIL_ADDRESS, technicalContactInfo.getEmailAddress(), technicalContactElement);
		appendChildElement(prefix + "" + ElementNames.CONTACT_PHONE_NUMBER, technicalContactInfo.getPhoneNumber(), technicalContactElement);
		rootElement.appendChild(technicalContactElement);
	}

	// decoding of the obfuscated string literal
	static private String decodeXorString(char[] values) {
		// Each char is XORed with a key chosen by its index mod 5, so the keys repeat every five
		// chars; for example, index 7 gives 7 % 5 = 2 and is XORed with 35. Because XOR is its own
		// inverse, running the same pass twice returns the input. The array is changed in place
		// and the result is interned.
		for (char i = 0, endIndex = (char) values.length; i < endIndex; ++i) {
			switch (i % 5) {
			case 0:
				values[i] ^= 53;
				break;
			case 1:
				values[i] ^= 64;
				break;
			case 2:
				values[i] ^= 35;
				break;
			case 3:
				values[i] ^= 94;
				break;
			case 4:
			default:
				values[i] ^= 91;
				break;
			}
		}
		return new String(values).intern();
	}
}
