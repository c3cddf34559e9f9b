/*
 * Builds a submit request in fixed order (source type, list, locale, fixed value), then wraps it
 * in a SOAP envelope.
 */
package com.lanretro.slic.ipl;

import java.util.Set;

import javax.xml.soap.SOAPException;

final class SubmitRequest extends SoapRequest {
	SubmitRequest(Set<String> list) throws SOAPException  {
		super(ElementNames.SUBMIT_REQUEST);
		addDefaultSourceType();
		appendList(list);
		addDefaultLocale();
		appendFixedValue();
		submit();
	}
}
