/*
 * Unchecked wrapper for an illegal input length when the cipher finishes.
 */
package com.lanretro.slic.crypto;

final class BlockSizeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public BlockSizeException(String s) {
		super(s);
	}
}
