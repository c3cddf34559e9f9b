/*
 * Unchecked wrapper for missing-algorithm failures, carrying the caught exception's text.
 */
package com.lanretro.slic.crypto;

final class AlgorithmException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public AlgorithmException(String s) {
		super(s);
	}
}
