package com.lanretro.slic.ipl;

/**
 * The key store holding the certificates trusted for the entitlement server.
 */
final class TrustedKeyStore {
	static final String PASSWORD = "";
	static final String DATA = "";

	private TrustedKeyStore() {}
}
