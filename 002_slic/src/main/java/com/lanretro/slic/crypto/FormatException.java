/*
 * Unchecked wrapper for undecodable key text or failed signature processing.
 */
package com.lanretro.slic.crypto;

final class FormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public FormatException(String s) {
		super(s);
	}
}
