/*
 * Backend stand-in (the app's own server is not available): orders and coupons on orders.
 */
package server;

class OrderApi {

	static void register(BackendServer s) {
	}
}
