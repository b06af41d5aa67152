/*
 * Backend stand-in (the app's own server is not available): a refused request, answered with
 * return_status 0 and this error_code.
 */
package server;

public class ApiError extends Exception {
	private static final long serialVersionUID = 1L;

	public final String code;

	public ApiError(String code, String msg) {
		super(msg);
		this.code = code;
	}
}
