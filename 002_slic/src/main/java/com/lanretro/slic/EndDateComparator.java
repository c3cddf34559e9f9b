/*
 * Orders FeatureLicense objects by activation date through one shared instance, placing null dates
 * before any set date and treating two nulls as equal.
 */
package com.lanretro.slic;

import java.util.Comparator;
import java.util.Date;

final class EndDateComparator implements Comparator<FeatureLicense> {

	private static final EndDateComparator instance = new EndDateComparator();

	private EndDateComparator() {
	}

	public int compare(FeatureLicense o1, FeatureLicense o2) {
			Date thisVal = o1.getActivationDate();
			Date anotherVal = o2.getActivationDate();
			// A null date against a set date returns -1, and dates at the same instant fall
			// through both tests to 0.
			return (thisVal==null?
						(anotherVal == null?0:-1) :
						(anotherVal == null?1:(thisVal.after(anotherVal) || anotherVal.before(thisVal) ?1: ((anotherVal.after(thisVal) || thisVal.before(anotherVal))?-1:0))));
	}

	static EndDateComparator getInstance() {
		return instance;
	}

}
