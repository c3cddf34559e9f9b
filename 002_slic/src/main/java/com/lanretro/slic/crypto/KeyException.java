/*
 * Unchecked wrapper for keys a cipher or signature verifier rejects.
 */
package com.lanretro.slic.crypto;

final class KeyException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public KeyException(String s) {
		super(s);
	}
}
