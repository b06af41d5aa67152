/*
 * Backend stand-in (the app's own server is not available): the circle.
 */
package server;

class CircleApi {

	static void register(BackendServer s) {
	}
}
