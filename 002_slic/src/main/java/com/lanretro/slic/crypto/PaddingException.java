/*
 * Unchecked wrapper for a padding scheme unavailable at cipher lookup.
 */
package com.lanretro.slic.crypto;

final class PaddingException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public PaddingException(String s) {
		super(s);
	}
}
