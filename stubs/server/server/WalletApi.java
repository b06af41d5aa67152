/*
 * Backend stand-in (the app's own server is not available): wallet, mall, prizes and coupons.
 */
package server;

class WalletApi {

	static void register(BackendServer s) {
	}
}
