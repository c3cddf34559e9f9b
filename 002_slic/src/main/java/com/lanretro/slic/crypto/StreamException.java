/*
 * Unchecked wrapper for I/O failures while writing in-memory byte streams.
 */
package com.lanretro.slic.crypto;

final class StreamException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public StreamException(String s) {
		super(s);
	}
}
