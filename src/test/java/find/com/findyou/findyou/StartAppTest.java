/*
 * Starts the app from its launcher intent and follows every screen it opens on its own. It then
 * prints the last screen's class and visible texts, and asserts that with an empty store this is
 * the login screen.
 */
package find.com.findyou.findyou;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.bmob.v3.BmobStoreReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import find.com.findyou.findyou.ui.LoginActivity;

/** Starts the app as the launcher does and prints the screen that comes up (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void startsAtTheLoginScreen() {
		BmobStoreReset.reset();
		// The package manager's launch intent names the launcher activity, so the test starts
		// where a tap on the app icon would.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Screens.follow(Screens.start(launcher));
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Texts: " + Screens.texts(screen));
		assertTrue(screen instanceof LoginActivity);
	}
}
