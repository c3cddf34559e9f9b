/*
 * Unchecked wrapper for encoded public key bytes the factory rejects.
 */
package com.lanretro.slic.crypto;

final class KeySpecException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public KeySpecException(String s) {
		super(s);
	}
}
