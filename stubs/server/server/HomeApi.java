/*
 * Backend stand-in (the app's own server is not available): home: services and technicians.
 */
package server;

class HomeApi {

	static void register(BackendServer s) {
	}
}
