/*
 * Gives readable names to entries of XorStringTable, which supply the local element names of
 * entitlement requests and replies. Each constant is bound once, at class initialization, to the
 * table field of the same number. Callers such as ErrorParser compare these names with
 * getLocalName, so namespace prefixes in a reply do not affect matching. Changing a table entry
 * changes which element every user of that constant matches.
 */
package com.lanretro.slic.ipl;

/**
 * Local names of the elements of the entitlement requests and replies; the
 * names are kept in the string table (its entries 11 and 12 are the error elements).
 */
final class ElementNames {
	static final String SUBMIT_REQUEST = XorStringTable.DECODED_0;
	static final String REGISTRATION_REQUEST = XorStringTable.DECODED_1;
	static final String REQUEST_SOURCE = XorStringTable.DECODED_2;
	static final String REQUEST_ID = XorStringTable.DECODED_3;
	static final String SOURCE_TYPE = XorStringTable.DECODED_4;
	static final String ITEM_LIST = XorStringTable.DECODED_5;
	/**
	 * ErrorParser collects the text of every child with this name in an error element as its set
	 * of serial numbers.
	 */
	static final String ITEM = XorStringTable.DECODED_6;
	static final String FIXED_VALUE = XorStringTable.DECODED_7;
	static final String LOCALE = XorStringTable.DECODED_8;
	static final String VALUE_LIST = XorStringTable.DECODED_9;
	static final String VALUE_LIST_ITEM = XorStringTable.DECODED_10;
	/**
	 * Entries 11 and 12 are not bound here, so from this point a constant's position no longer
	 * equals its table index.
	 */
	static final String POSTAL_CODE = XorStringTable.DECODED_13;
	static final String ADDRESS_LINE_1 = XorStringTable.DECODED_14;
	static final String ADDRESS_LINE_2 = XorStringTable.DECODED_15;
	static final String ADDRESS_LINE_3 = XorStringTable.DECODED_16;
	static final String CITY = XorStringTable.DECODED_17;
	static final String STATE_OR_PROVINCE = XorStringTable.DECODED_18;
	static final String COUNTRY = XorStringTable.DECODED_19;
	static final String FIRST_NAME = XorStringTable.DECODED_20;
	static final String LAST_NAME = XorStringTable.DECODED_21;
	static final String COMPANY = XorStringTable.DECODED_22;
	static final String COMPANY_NAME = XorStringTable.DECODED_23;
	static final String EMAIL_ADDRESS = XorStringTable.DECODED_24;
	static final String COMPANY_PHONE_NUMBER = XorStringTable.DECODED_25;
	static final String TECHNICAL_CONTACT = XorStringTable.DECODED_26;
	static final String CONTACT_PHONE_NUMBER = XorStringTable.DECODED_27;
	static final String ITEM_ENTRY = XorStringTable.DECODED_28;
	static final String ITEM_VALUE = XorStringTable.DECODED_29;
	/**
	 * ErrorParser uses this name to tell a fulfillment error, which has the element, from an
	 * invalid reply, which lacks it.
	 */
	static final String ERROR_CODE = XorStringTable.DECODED_30;
	static final String ERROR_TYPE = XorStringTable.DECODED_31;
	static final String ERROR_TEXT = XorStringTable.DECODED_32;

	private ElementNames() {}
}
