package com.lanretro.slic.ipl;

/**
 * The key store holding the client's own key and certificate.
 */
final class ClientKeyStore {
	static final String PASSWORD = "";
	static final String DATA = "";

	private ClientKeyStore() {}
}
