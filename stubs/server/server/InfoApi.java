/*
 * Backend stand-in (the app's own server is not available): news, jobs, questions and answers.
 */
package server;

class InfoApi {

	static void register(BackendServer s) {
	}
}
