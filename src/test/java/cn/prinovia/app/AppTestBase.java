package cn.prinovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Runs the app in Robolectric against the backend stand-in, started in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
		server.store.reset();
		User.getInstance().clear();
		BaseApp.set("is_first_launch", "false");
	}

	/**
	 * Answers the next request at the address (a URLManager route) by the route made from the real
	 * one; the real one answers the requests after it.
	 */
	protected void answerNext(String name, UnaryOperator<BackendServer.Route> once) {
		BackendServer.Route[] real = new BackendServer.Route[1];
		real[0] = server.route(name, req -> {
			server.route(name, real[0]);
			return once.apply(real[0]).handle(req);
		});
	}

	/** Makes the backend's next answer at the address fail, as a lost connection does. */
	protected void failNext(String name) {
		answerNext(name, real -> req -> {
			throw new IllegalStateException("connection lost");
		});
	}

	/** Waits until the loading dialog shown last is gone. */
	protected static void waitForDialog() {
		waitFor("the loading dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Runs the main looper until the condition holds, while the backend answers; the looper's clock
	 * moves on with the real one, so delayed tasks run too.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Finishes the screen on top, so that the given one comes back to the front, as Back does. */
	protected static void back(Activity top, Activity to) {
		top.finish();
		new Instrumentation().callActivityOnRestart(to);
	}

	/** Whether the view shows a downloaded picture, in its own size, rather than the placeholder. */
	protected static boolean showsLoaded(ImageView view, int placeholder) {
		return view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != placeholder;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to click", view);
		view.performClick();
	}

	/** The texts a user sees on the activity's window. */
	protected static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into target/NAME.png (under @GraphicsMode(NATIVE)). */
	protected static File screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Launches the app as the launcher does and lets the splash timer run out. */
	protected static MainActivity startApp() {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor("the splash timer", () -> shadowOf(launch).peekNextStartedActivity() != null);
		return next(launch, MainActivity.class);
	}

	/** From the app's start, logs in on the My tab with the given account. */
	protected MainActivity login(String phone, String password) {
		MainActivity main = startApp();
		click(main, R.id.my_user);
		Activity login = next(main, cn.prinovia.app.my.LoginActivity.class);
		type(login, R.id.name, phone);
		type(login, R.id.psd, password);
		click(login, R.id.login);
		waitForToast("已登录");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return main;
	}
}
