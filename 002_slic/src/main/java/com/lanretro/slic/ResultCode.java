/*
 * Carries an integer result fixed at construction, alongside three named state constants.
 */
package com.lanretro.slic;

final class ResultCode {

	private int value;

	ResultCode(int value) {
		this.value = value;
	}

	int getValue() {
		return this.value;
	}

	static final int STATE_ZERO = 0;
	static final int STATE_ONE = 1;
	static final int STATE_TWO = 2;

}
