package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsatix.he.utils.ISharedPref;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.StubServer;

/**
 * The start: splash, then guide and login on a first run; splash, then the main screen for a
 * stored user with a family. Each screen reached is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestServer.get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected, String screen) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Screens.save(activity, screen);
		return activity;
	}

	private static Activity splash(String screen) throws Exception {
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		Screens.save(splash, screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	@Test
	public void firstRunShowsGuideThenLogin() throws Exception {
		Activity splash = splash("first-run-1-splash");
		GuideActivity guide = next(splash, GuideActivity.class, "first-run-2-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
			if (button.getVisibility() == View.VISIBLE) {
				start = button;
			}
		}
		start.performClick();
		next(guide, LoginActivity.class, "first-run-3-login");
		assertTrue(ISharedPref.getPref(guide).getBoolean("isguide", false));
	}

	@Test
	public void storedUserWithFamilyReachesMainScreen() throws Exception {
		Fixtures.userWithFamily("13700000001", "张家");

		Activity splash = splash("stored-user-1-splash");
		next(splash, MainGroupAcitivity.class, "stored-user-2-main");
	}
}
