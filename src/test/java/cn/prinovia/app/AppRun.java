package cn.prinovia.app;

import android.app.Activity;

import cn.prinovia.app.home.HomeTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as the launcher would, with the backend stand-in running and the
 * host located in Beijing: prints the screen reached after the splash and saves it as
 * target/start.png. Not part of the test run:
 * mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends HomeTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = startInBeijing();
		System.out.println("screen reached: " + screen.getClass().getName());
		System.out.println("visible texts: " + visibleTexts(screen));
		System.out.println("screenshot: " + screenshot(screen, "start").getAbsolutePath());
	}
}
