/*
 * Builds, once at class load, an SSL socket factory whose trust anchors come from a keystore
 * embedded in TrustedKeyStore. The algorithm names come from security properties, with fallback
 * constants when a property is unset, and the protocol comes from a constant. If any step fails,
 * the error is kept and rethrown by getSocketFactory. Callers therefore see the failure when they
 * use the factory, not as a class-initialization error.
 */
package com.lanretro.slic.ipl;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

final class SslContextHolder {
	private static final String[] decodedStrings = new String[] {
		decodeXorString(toXorChars("")),
		decodeXorString(toXorChars(""))
	};
	static private final boolean[] flags = null;
	/**
	 * Set only when the static block fails, in which case socketFactory stays null.
	 */
	static private GeneralError initError = null;
	static private String keyManagerAlgorithm = null;
	static private String trustManagerAlgorithm = null;
	static private String protocol = null;
	static private SSLSocketFactory socketFactory = null;

	// decoding of the obfuscated string literals
	private static char[] toXorChars(String in) {
		char[] result = in.toCharArray();
		// The extra XOR with 56 applies only to one-char inputs.
		if (result.length == 1)
			result[0] ^= 56;
		return result;
	}
	private static String decodeXorString(char[] values) {
		// The keys '/', 'R', '3', '6' and '8' cycle by index mod 5; for example, index 9 gives 9 %
		// 5 = 4 and uses '8'.
		for (char i = 0, endIndex = (char)values.length; i < endIndex; ++i) {
			switch (i % 5) {
			case 0:
				values[i] ^= '/';
				break;
			case 1:
				values[i] ^= 'R';
				break;
			case 2:
				values[i] ^= '3';
				break;
			case 3:
				values[i] ^= '6';
				break;
			case 4:
			default:
				values[i] ^= '8';
				break;
			}
		}
		return new String(values).intern();
	}

	static {
		// These fields must be set before createTrustManagerFactory runs below. decodedStrings is
		// already filled because static initializers run in textual order.
		keyManagerAlgorithm = Security.getProperty(decodeXorString(toXorChars("")));
		trustManagerAlgorithm = Security.getProperty(decodeXorString(toXorChars("")));
		protocol = decodeXorString(toXorChars(""));
		try {
		socketFactory = createSslSocketFactory(createTrustManagerFactory());
		}
		catch(Exception x) {
			initError = new GeneralError(GeneralError.Reason.INTERNAL_ERROR, x);
		}
	}

	private static TrustManagerFactory createTrustManagerFactory() throws Exception {
		TrustManagerFactory result = TrustManagerFactory.getInstance(
			null != trustManagerAlgorithm ? trustManagerAlgorithm : decodedStrings[1]
		);
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		char[] password = TrustedKeyStore.PASSWORD.toCharArray();
		// The keystore bytes are decoded from TrustedKeyStore.DATA and loaded with its password. A
		// wrong password or damaged data throws, and the failure ends up in initError.
		keystore.load(new ByteArrayInputStream(com.lanretro.encoding.Decoder.decode(TrustedKeyStore.DATA)), password);
		result.init(keystore);
		return result;
	}

	private static KeyManagerFactory createKeyManagerFactory() throws Exception {
		KeyManagerFactory result = KeyManagerFactory.getInstance(
			null != keyManagerAlgorithm ? keyManagerAlgorithm : decodedStrings[0]
		);
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		char[] password = ClientKeyStore.PASSWORD.toCharArray();
		keystore.load(new ByteArrayInputStream(com.lanretro.encoding.Decoder.decode(ClientKeyStore.DATA)), password);
		result.init(keystore, password);
		return result;
	}

	private static SSLSocketFactory createSslSocketFactory(TrustManagerFactory factory) throws Exception {
		SSLContext result = SSLContext.getInstance(protocol);
		// Null key managers and a null random leave those to the provider's defaults; only the
		// trust managers are given explicitly.
		result.init(null, factory.getTrustManagers(), null);
		return result.getSocketFactory();
	}

	private SslContextHolder() {}

	static final SSLSocketFactory getSocketFactory() throws GeneralError {
		// Every call after a failed initialization throws the same GeneralError instance.
		if (null == initError)
			return socketFactory;
		throw initError;
	}
}
