/*
 * Unchecked wrapper for an IV the cipher rejects during initialization.
 */
package com.lanretro.slic.crypto;

final class AlgorithmParameterException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public AlgorithmParameterException(String s) {
		super(s);
	}
}
