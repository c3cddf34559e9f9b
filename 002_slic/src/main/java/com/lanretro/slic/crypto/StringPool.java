/*
 * Holds, from class load, a one-element string array whose text is recovered by XOR-ing each char
 * with a repeating five-char cycle; PublicKeys reads it.
 */
package com.lanretro.slic.crypto;

public final class StringPool {

	public static final String[] strings;
	static {
		String[] ss = new String[1];
		char[] cs = "".toCharArray();
		// Undo the per-character masking of the embedded string.
		int i = 0;
		while (i < cs.length) {
			cs[i] = (char) (cs[i] ^ (i % 5 == 0 ? 'F' : i % 5 == 1 ? 'p' : i % 5 == 2 ? 'q' : i % 5 == 3 ? 'n' : '\013'));
			i++;
		}
		ss[0] = new String(cs).intern();
		strings = ss;
	}
}
