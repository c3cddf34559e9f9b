/*
 * Holds an integer license level and renders it through toString as one of four stored strings,
 * with a fifth for any other value.
 */
package com.lanretro.slic;

final class LicenseLevel {

	int level;

	static final int LEVEL_ZERO = 0;
	static final int LEVEL_ONE = 1;
	static final int LEVEL_TWO = 2;
	static final int LEVEL_THREE = 3;

	LicenseLevel(int level) {
		this.level = level;
	}

	final int getLevel() {
		return this.level; 
	}

	/**
	 * Reports every level as enabled, whatever its value.
	 */
	final boolean isEnabled() {
			return true;
	}

	public String toString() {
		// Levels 0 to 3 map to strings 1, 4, 3 and 0, so level 2 prints strings[3]; negative or
		// larger levels fall to strings[2].
		switch (this.level) {
		case LEVEL_ZERO:
			return strings[1];
		case LEVEL_ONE:
			return strings[4];
		case LEVEL_TWO:
			return strings[3];
		case LEVEL_THREE:
			return strings[0];
		default:
			return strings[2];
		}
	}

	/* strings are stored XOR-encoded with a five-value repeating key */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 88;
				break;
			case 1:
				key = 59;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 10;
				break;
			default:
				key = 15;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings[] = { decode(""), decode(""), decode(""), decode(""), decode("") };

}
