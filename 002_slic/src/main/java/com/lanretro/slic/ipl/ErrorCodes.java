/*
 * Groups of package-private int constants with no behavior. The same numbers recur across groups,
 * so a bare value does not identify the constant it came from.
 */
package com.lanretro.slic.ipl;

/**
 * Holds constants only; the private constructor keeps it from being instantiated.
 */
final class ErrorCodes {
	static final int ERROR_SERVER = 1;
	static final int ERROR_CLIENT = 2;
	static final int VALUE_3 = 3;
	static final int VALUE_4 = 4;
	static final int VALUE_50 = 50;
	static final int VALUE_500 = 500;
	static final int VALUE_501 = 501;
	static final int VALUE_502 = 502;
	static final int VALUE_503 = 503;
	static final int VALUE_504 = 504;
	static final int VALUE_505 = 505;
	static final int VALUE_506 = 506;
	static final int VALUE_507 = 507;
	static final int VALUE_508 = 508;
	static final int VALUE_509 = 509;
	static final int VALUE_510 = 510;
	static final int VALUE_1000 = 1000;

	/**
	 * This group reuses values from 1 to 13 and differs from the first group only by the B suffix
	 * on its names.
	 */
	static final int VALUE_1B = 1;
	static final int VALUE_2B = 2;
	static final int VALUE_3B = 3;
	static final int VALUE_4B = 4;
	static final int VALUE_5B = 5;
	static final int VALUE_6B = 6;
	static final int VALUE_10B = 10;
	static final int VALUE_11B = 11;
	static final int VALUE_12B = 12;
	static final int VALUE_13B = 13;

	static final int VALUE_20 = 20;
	static final int VALUE_30 = 30;
	static final int VALUE_31 = 31;
	static final int VALUE_32 = 32;
	static final int VALUE_33 = 33;
	static final int VALUE_40 = 40;
	static final int VALUE_41 = 41;
	static final int VALUE_42 = 42;
	static final int VALUE_43 = 43;

	/**
	 * This group runs from 0 to 18 without gaps. The C suffix marks names whose values already
	 * appear in earlier groups.
	 */
	static final int VALUE_0 = 0;
	static final int VALUE_1C = 1;
	static final int VALUE_2C = 2;
	static final int VALUE_3C = 3;
	static final int VALUE_4C = 4;
	static final int VALUE_5C = 5;
	static final int VALUE_6C = 6;
	static final int VALUE_7 = 7;
	static final int VALUE_8 = 8;
	static final int VALUE_9 = 9;
	static final int VALUE_10C = 10;
	static final int VALUE_11C = 11;
	static final int VALUE_12C = 12;
	static final int VALUE_13C = 13;
	static final int VALUE_14 = 14;
	static final int VALUE_15 = 15;
	static final int VALUE_16 = 16;
	static final int VALUE_17 = 17;
	static final int VALUE_18 = 18;

	private ErrorCodes() {
	}
}
