/*
 * Stores the Application instance in a static field during onCreate so that static code can reach
 * a Context. It also reads and writes string values in one private SharedPreferences file. Calls
 * to context, get or set made before onCreate has run find the field null.
 */
package cn.prinovia.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the application context and a small key/value store in SharedPreferences.
 */
public class BaseApplication extends Application {

	private static final String PREF_NAME = "prinovia";

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}

	public static Context context() {
		return appContext;
	}

	public static String get(String key, String defValue) {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public static void set(String key, String value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously and returns only when done, so a get called right after sees
		// the new value or the removal.
		editor.commit();
	}
}
