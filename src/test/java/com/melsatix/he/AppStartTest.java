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
import android.widget.TextView;

import com.melsatix.he.entities.User;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.StubServer;

/**
 * The start: splash, then guide and login on a first run; splash, then the main screen for a
 * stored user with a family (its list refreshed) or the find screen for one without. Each screen
 * reached is saved under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestServer.get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected, String screen) throws Exception {
		Ui.waitUntil("a screen after " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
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
		Fixtures fx = Fixtures.userWithFamily("13700000001", "张家");
		fx.family.info.put("name", "张家大院"); // renamed since the list was stored

		Activity splash = splash("stored-user-1-splash");
		ISharedPref pref = ISharedPref.getPref(splash);
		Ui.waitUntil("refreshed family list", () -> pref.getStringValue("user_family").contains("张家大院"));
		MainGroupAcitivity main = next(splash, MainGroupAcitivity.class, "stored-user-2-main");
		assertEquals("张家大院", ((TextView) main.findViewById(R.id.act_main_title_name)).getText().toString());
	}

	@Test
	public void storedUserWithoutFamilyGoesToFind() throws Exception {
		User stored = new User();
		stored.setUserid(server.state().addUser("13700000002", "pw").userid);
		ISharedPref pref = ISharedPref.getPref(RuntimeEnvironment.getApplication());
		pref.putBooleanValue("isguide", true);
		pref.putStringValue("user", JsonUtils.obj2Json(stored));

		Activity splash = splash("no-family-1-splash");
		next(splash, FindJiaYuanActivity.class, "no-family-2-find");
	}

	@Test
	public void storedUserWithoutFamilyGoesToFindWhenOffline() throws Exception {
		User stored = new User();
		stored.setUserid(server.state().addUser("13700000003", "pw").userid);
		ISharedPref pref = ISharedPref.getPref(RuntimeEnvironment.getApplication());
		pref.putBooleanValue("isguide", true);
		pref.putStringValue("user", JsonUtils.obj2Json(stored));

		server.pause(); // no network: the family list never comes
		try {
			Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Ui.waitUntil("a screen after the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
			assertEquals(FindJiaYuanActivity.class.getName(),
					shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			assertTrue(splash.isFinishing());
		} finally {
			server.resume();
		}
	}
}
