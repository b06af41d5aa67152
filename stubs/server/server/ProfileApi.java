/*
 * Backend stand-in (the app's own server is not available): profile and certification.
 */
package server;

class ProfileApi {

	static void register(BackendServer s) {
	}
}
