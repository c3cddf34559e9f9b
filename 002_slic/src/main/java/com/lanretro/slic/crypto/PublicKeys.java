/*
 * Builds, once at class load, one RSA public key per entry of StringPool.strings, stored in the
 * same index order so getKeys()[i] comes from getStrings()[i]. Each entry has its letter case
 * inverted, passes through two Codec decoding stages, and is parsed as an X.509-encoded key by a
 * KeyFactory. Any lookup, spec or decode failure is rethrown as an unchecked exception, so class
 * initialization fails and no keys are available.
 */
package com.lanretro.slic.crypto;

import com.lanretro.codec.Codec;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.DataFormatException;

final class PublicKeys {

	private static RSAPublicKey[] keys;

	/**
	 * Inverts the case of each letter and leaves other chars unchanged, so "aB3" becomes "Ab3".
	 */
	private static final String swapLetterCase(String string) {
		char[] cs = string.toCharArray();
		for (int i = 0; i < cs.length; ++i) {
			if (Character.isLetter(cs[i])) {
				if (Character.isLowerCase(cs[i])) {
					cs[i] = Character.toUpperCase(cs[i]);
				} else {
					cs[i] = Character.toLowerCase(cs[i]);
				}
			}
		}
		return new String(cs);
	}

	static {
		keys = new RSAPublicKey[StringPool.strings.length];
		try {
			int i = 0;
			while (true) {
				if (i >= keys.length)
					break;
				// The case inversion must come first, since both Codec stages decode the restored
				// text into key bytes.
				byte[] encoded = Codec.decodeKey(new String(Codec.decode(swapLetterCase(StringPool.strings[i]))));
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
				// Unmask the key factory algorithm name.
				char[] cs = "".toCharArray();
				int j = 0;
				while (j < cs.length) {
					cs[j] = (char) (cs[j] ^ (j % 5 == 0 ? '\034' : j % 5 == 1 ? '!' : j % 5 == 2 ? 'N' : j % 5 == 3 ? '\n' : 'I'));
					j++;
				}
				KeyFactory keyFactory = KeyFactory.getInstance(new String(cs).intern());
				keys[i] = (RSAPublicKey) keyFactory.generatePublic(keySpec);
				i++;
			}
		} catch (NoSuchAlgorithmException e) {
			throw new AlgorithmException(e.toString());
		} catch (InvalidKeySpecException e) {
			throw new KeySpecException(e.toString());
		} catch (DataFormatException e) {
			throw new FormatException(e.toString());
		}
	}

	private PublicKeys() {
	}

	static final RSAPublicKey[] getKeys() {
		return keys;
	}

	static final String[] getStrings() {
		return StringPool.strings;
	}
}
