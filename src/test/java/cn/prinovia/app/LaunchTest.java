/*
 * Drives the launch screen under Robolectric from its creation to the main screen in four runs.
 * The first launch passes through the guide. A later launch shows the ad and leaves on a timer. A
 * tap on the ad opens a web page before the main screen. A launch with no active network ends the
 * set. Each run builds LaunchActivity afresh and follows the chain of started activities with
 * next.
 */
package cn.prinovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.home.Guide;
import cn.prinovia.app.home.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideOnceThenMain() {
		// A null stored flag makes this run count as a first launch; after the guide the app
		// itself stores the text "false".
		BaseApp.set("is_first_launch", null);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Guide guide = next(launch, Guide.class);
		click(guide, R.id.start);
		next(guide, MainActivity.class);
		assertEquals("false", BaseApp.get("is_first_launch", ""));
	}

	@Test
	public void laterRunShowsServedAdThenMain() {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ImageView ad = launch.findViewById(R.id.launch_img);
		// the loader shows the downloaded picture in its own size, default_launch otherwise
		waitFor("the served ad image", () -> showsLoaded(ad, R.drawable.default_launch));
		// Nothing may be started while the ad is up; only the later timer moves on.
		assertNull(shadowOf(launch).peekNextStartedActivity());
		waitFor("the splash timer", () -> shadowOf(launch).peekNextStartedActivity() != null);
		MainActivity main = next(launch, MainActivity.class);
		assertTrue(main.findViewById(R.id.home_tab).isShown());
	}

	@Test
	public void tapOnAdOpensWebPageThenMain() {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ImageView ad = launch.findViewById(R.id.launch_img);
		waitFor("the ad", () -> showsLoaded(ad, R.drawable.default_launch));
		ad.performClick();
		WebActivity web = next(launch, WebActivity.class);
		assertEquals("新用户专享", ((TextView) web.findViewById(R.id.title)).getText().toString());
		// Back from the ad's page leads on to the main screen rather than back to the launch
		// screen.
		click(web, R.id.back);
		next(web, MainActivity.class);
	}

	@Test
	public void offlineShowsDefaultLaunchAndMovesOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the default picture is set as the background at once, with no
		// wait for a download.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ImageView ad = launch.findViewById(R.id.launch_img);
		assertEquals(R.drawable.default_launch, shadowOf(ad.getBackground()).getCreatedFromResId());
		waitFor("the splash timer", () -> shadowOf(launch).peekNextStartedActivity() != null);
		next(launch, MainActivity.class);
	}
}
