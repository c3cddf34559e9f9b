package com.lanretro.slic.crypto;

import com.lanretro.codec.Codec;
import com.lanretro.slic.ipl.UserInputError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SignatureVerifier {

	private static final int keyLength = 16;
	private static final int ivLength = 16;
	private static final int digestLength = 20;
	private static final int saltLength = 8;
	private static final int iterations = 3;

	private static final Signature[] verifiers;
	private static final Cipher cipher;

	private static final boolean assertionsDisabled;
	public static boolean tampered;

	// Algorithm names for the message digest, the random generator and the secret key, in that order.
	private static final String[] algorithms;

	/**
	 * Private constructor; SignatureVerifier instances should never be created.
	 */
	private SignatureVerifier() {
	}

	/**
	 * Derives one symmetric key per embedded key string from the password provided by the caller.
	 * For each string, a salt taken from it (at an offset given by the first password byte) is
	 * combined with the digest of the password, the result is hashed again a few times, and the key
	 * is cut from the final buffer. The password buffer is wiped afterwards.
	 * 
	 * @param password
	 *            is a StringBuffer, containing the caller's password.
	 * @return the derived keys, one per embedded key string.
	 */
	private static final byte[][] deriveKeys(StringBuffer password) {
		boolean flag = tampered;
		String[] names = PublicKeys.getStrings();
		byte[][] passwords = new byte[names.length][];
		int ctr = 0;
		for (String name : names) {
			byte[] saltBuffer = name.getBytes();
			ByteArrayOutputStream salt = new ByteArrayOutputStream(saltLength + digestLength);
			byte[] passwordBuffer = toBytes(password);
			salt.write(saltBuffer, passwordBuffer[0], saltLength);
			try {
				MessageDigest md = MessageDigest.getInstance(algorithms[0]);

				// Append the password digest to the salt.
				salt.write(md.digest(passwordBuffer));
				if (flag)
					return passwords;

				// Re-hash salt and digest a fixed number of times.
				byte[] key = null;
				for (int i = 0; i < iterations; ++i) {
					key = md.digest(salt.toByteArray());
					salt.reset();
					salt.write(saltBuffer, passwordBuffer[0], saltLength);
					salt.write(key);
				}
				for (int i = 0; i < passwordBuffer.length; ++i) {
					passwordBuffer[i] = (byte) 0;
				}

				// Copy the key to the appropriate key buffer, and get ready for the next key.
				passwords[ctr++] = Arrays.copyOfRange(salt.toByteArray(), saltLength, saltLength + keyLength);

			} catch (IOException e) {
				throw new StreamException(e.toString());
			} catch (NoSuchAlgorithmException e) {
				throw new AlgorithmException(e.toString());
			}
		}

		// Wipe the password buffer.
		wipe(password);

		return passwords;
	}

	/**
	 * Converts a StringBuffer to a byte array, keeping the low byte of each char. The intermediate
	 * char copy is zeroed as it is consumed.
	 * 
	 * @param charBuffer
	 *            is a StringBuffer.
	 * @return a byte array with one byte per char of the provided StringBuffer.
	 */
	private static final byte[] toBytes(StringBuffer charBuffer) {
		boolean flag = tampered;
		byte[] hardBytes, byteBuffer;
		char[] charArray = new char[charBuffer.length()];
		byteBuffer = new byte[charArray.length];
		charBuffer.getChars(0, byteBuffer.length, charArray, 0);
		for (int i = 0; i < charArray.length; ++i) {
			if (flag)
				return byteBuffer;
			byteBuffer[i] = (byte) charArray[i];

			// Wipe the char we just processed.
			charArray[i] = (char) 0;
		}
		hardBytes = byteBuffer;
		return hardBytes;
	}

	/**
	 * Converts a StringBuffer to a byte array, and wipes the StringBuffer afterwards.
	 * 
	 * @param charBuffer
	 *            is a StringBuffer.
	 * @return a byte array with one byte per char of the provided StringBuffer.
	 */
	private static final byte[] toBytesAndWipe(StringBuffer charBuffer) {
		byte[] hardBytes = toBytes(charBuffer);
		wipe(charBuffer);
		return hardBytes;
	}

	/**
	 * Initializes the cipher with each derived key in turn and returns the result of the first key
	 * whose output is not rejected for bad padding. Each key is wiped once the cipher holds it.
	 * 
	 * @param mode
	 *            is the cipher mode (encrypt or decrypt).
	 * @param data
	 *            is the input to process.
	 * @param password
	 *            is a StringBuffer, containing the caller's password.
	 * @param ivy
	 *            is the initialization vector.
	 * @return the processed data, or an empty array if no key worked.
	 */
	private static final byte[] crypt(int mode, byte[] data, StringBuffer password, byte[] ivy) {
		boolean flag = tampered;
		byte[][] passwordBatches = deriveKeys(password);
		if (flag)
			return new byte[0];
		for (byte[] key : passwordBatches) {
			try {
				cipher.init(mode, new SecretKeySpec(key, algorithms[2]), new IvParameterSpec(ivy));
				for (int i = 0; i < key.length; ++i) {
					key[i] = (byte) 0;
				}

				return cipher.doFinal(data);

			} catch (InvalidKeyException e) {
				throw new KeyException(e.toString());
			} catch (IllegalBlockSizeException e) {
				throw new BlockSizeException(e.toString());
			} catch (InvalidAlgorithmParameterException e) {
				throw new AlgorithmParameterException(e.toString());
			} catch (BadPaddingException e) {
				// Wrong key; try the next one.
			}
		}
		return new byte[0];
	}

	/**
	 * Wipes a StringBuffer by replacing each char by a null char, from the last to the first.
	 * 
	 * @param charBuffer
	 *            is a StringBuffer.
	 */
	public static final void wipe(StringBuffer charBuffer) {
		boolean flag = tampered;
		int len = charBuffer.length() - 1;
		for (int i = len; i >= 0; --i) {
			charBuffer.setCharAt(i, (char) 0);
			if (flag)
				break;
		}

	}

	/**
	 * Verifies the provided signature over the data against each embedded public key.
	 * 
	 * @param data
	 *            is a string, containing the signed data.
	 * @param signature
	 *            is a string, containing the encoded signature.
	 * @return true if any of the public keys verifies the signature, false otherwise.
	 */
	public static final boolean verify(String data, String signature) throws com.lanretro.slic.SlicException {
		boolean flag = tampered;
		try {
			// Decode the signature provided by the caller.
			byte[] sig = Codec.decode(signature);

			// Attempt to verify the signature using each of our stored public keys.
			for (Signature verifier : verifiers) {
				verifier.update(data.getBytes());
				if (flag)
					break;

				if (verifier.verify(sig))
					return true;

			}
		} catch (SignatureException e) {
			throw new FormatException(e.toString());
		} catch (DataFormatException e) {
			throw new com.lanretro.slic.SlicException(-2147483627);
		}
		return false;
	}

	/**
	 * Encrypts the data with a key derived from the password, using a random IV. Both input buffers
	 * are wiped.
	 * 
	 * @param data
	 *            is a StringBuffer, containing the data to be encrypted.
	 * @param password
	 *            is a StringBuffer, containing the caller's password.
	 * @return the encoded IV followed by the encrypted data.
	 */
	public static final String encrypt(StringBuffer data, StringBuffer password) {
		boolean flag = tampered;
		try {

			// Generate a random initialization vector.
			SecureRandom random = SecureRandom.getInstance(algorithms[1]);
			byte[] iv = new byte[ivLength];
			random.nextBytes(iv);

			String returnThis;
			ByteArrayOutputStream encrypted = new ByteArrayOutputStream();

			try {

				// The IV is written ahead of the encrypted data.
				encrypted.write(iv);

				byte[] bytes = toBytesAndWipe(data);
				encrypted.write(crypt(Cipher.ENCRYPT_MODE, bytes, password, iv));

				// Wipe the user's data and IV.
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = 0;
				}
				for (int i = 0; i < iv.length; i++) {
					iv[i] = 0;
				}

			} catch (IOException e) {
				throw new StreamException(e.toString());
			}
			returnThis = new String(Codec.encode(encrypted.toByteArray()));

			if (UserInputError.errorCount != 0)
				tampered = !flag;

			return returnThis;

		} catch (NoSuchAlgorithmException e) {
			throw new AlgorithmException(e.toString());
		}
	}

	/**
	 * Decrypts data produced by {@link #encrypt(StringBuffer, StringBuffer)} with a key derived from
	 * the password. The password buffer is wiped.
	 * 
	 * @param data
	 *            is a string, containing the encoded IV and encrypted data.
	 * @param password
	 *            is a StringBuffer, containing the caller's password.
	 * @return the decrypted data, empty if no derived key could decrypt it.
	 * @throws DataFormatException
	 *             if the data cannot be decoded.
	 */
	public static final StringBuffer decrypt(String data, StringBuffer password) throws DataFormatException {
		boolean flag = tampered;

		// Decode the input and split it into the IV and the encrypted data.
		ByteArrayInputStream decrypted = new ByteArrayInputStream(Codec.decode(data));

		byte[] iv = new byte[ivLength];
		int readIVY = decrypted.read(iv, 0, ivLength);
		// With assertions enabled, the IV must have been read in full.
		int ivyLength = assertionsDisabled ? 1 : 0;
		if (!flag) {
			if (ivyLength == 0) {
				ivyLength = ivLength;
				if (ivyLength != readIVY)
					throw new AssertionError();
				ivyLength = decrypted.available();
			} else {
				ivyLength = decrypted.available();
			}
		}

		byte[] encrypted = new byte[ivyLength];
		int readData = decrypted.read(encrypted, 0, ivyLength);
		// With assertions enabled, the encrypted data must have been read in full.
		int mode = assertionsDisabled ? 1 : 0;
		if (!flag) {
			if (mode == 0) {
				mode = readData;
				if (mode != ivyLength)
					throw new AssertionError();
				mode = Cipher.DECRYPT_MODE;
			} else {
				mode = Cipher.DECRYPT_MODE;
			}
		}

		byte[] decryptedText = crypt(mode, encrypted, password, iv);
		StringBuffer sb = new StringBuffer(decryptedText.length);
		sb.setLength(decryptedText.length);
		for (int i = 0; i < decryptedText.length; ++i) {
			if (flag)
				return sb;
			sb.setCharAt(i, (char) decryptedText[i]);

			// Wipe the data we've copied so far.
			decryptedText[i] = (byte) 0;
			if (flag) {
				UserInputError.errorCount++;
				break;
			}
		}
		return sb;
	}

	private static String xorToString(char[] cs) {
		int i = 0;
		while (i < cs.length) {
			cs[i] = (char) (cs[i] ^ (i % 5 == 0 ? 'V' : i % 5 == 1 ? 'b' : i % 5 == 2 ? '_' : i % 5 == 3 ? '+' : 'T'));
			i++;
		}
		return new String(cs).intern();
	}

	private static char[] xorChars(String cs) {
		char[] ss = cs.toCharArray();
		// Only strings shorter than two characters get their first character masked here.
		int length;
		do {
			length = ss.length;
			if (length != 1)
				return ss;
		} while (length == 0);
		ss[0] = (char) (ss[0] ^ 'T');
		return ss;
	}

	/**
	 * Initializes the static fields of SignatureVerifier.
	 */
	static {
		String[] temp = new String[3];
		temp[0] = xorToString(xorChars(""));
		temp[1] = xorToString(xorChars(""));
		temp[2] = xorToString(xorChars(""));
		algorithms = temp;

		// Construct one signature verifier per public key.
		assertionsDisabled = !SignatureVerifier.class.desiredAssertionStatus();
		verifiers = new Signature[PublicKeys.getKeys().length];
		for (int i2 = 0; i2 < verifiers.length; ++i2) {
			try {
				verifiers[i2] = Signature.getInstance(xorToString(xorChars("")));
				verifiers[i2].initVerify(PublicKeys.getKeys()[i2]);
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new AlgorithmException(e.toString());
			} catch (java.security.InvalidKeyException e) {
				throw new KeyException(e.toString());
			}
		}

		try {

			// Obtain the cipher instance.
			cipher = Cipher.getInstance(xorToString(xorChars("")));

		} catch (NoSuchAlgorithmException e) {
			throw new AlgorithmException(e.toString());
		} catch (NoSuchPaddingException e) {
			throw new PaddingException(e.toString());
		}
	}
}
