/*
 * Orders FeatureLicense objects by expiration date through one shared instance, putting null dates
 * after every set date and treating two nulls as equal.
 */
package com.lanretro.slic;

import java.util.Comparator;
import java.util.Date;

final class StartDateComparator implements Comparator<FeatureLicense> {

	private static final StartDateComparator instance = new StartDateComparator();

	private StartDateComparator() {
	}

	public int compare(FeatureLicense o1, FeatureLicense o2) {
			Date thisVal = o1.getExpirationDate();
			Date anotherVal = o2.getExpirationDate();
			// A set date against a null returns -1, the reverse returns 1, and equal instants give
			// 0.
			return (thisVal == null?
						(anotherVal == null? 0: 1) :
						(anotherVal == null? -1: (thisVal.after(anotherVal) || anotherVal.before(thisVal)? 1 : (anotherVal.after(thisVal) || thisVal.before(anotherVal))? -1 : 0) ));
	}

	static StartDateComparator getInstance() {
		return instance;
	}

}
