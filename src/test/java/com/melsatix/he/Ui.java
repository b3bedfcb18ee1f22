package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Driving screens whose requests run on background threads and answer through the main looper. */
public final class Ui {
	private Ui() {
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a toast with that text shows, and takes it: a later wait for the same text needs a new one. */
	public static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The activity that from started last (waiting for it), created and resumed with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] intent = new Intent[1];
		waitUntil(expected.getSimpleName() + " started from " + from.getClass().getSimpleName(),
				() -> (intent[0] = shadowOf(from).peekNextStartedActivity()) != null);
		shadowOf(from).getNextStartedActivity();
		assertNotNull(intent[0].getComponent());
		assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** From the app's start with what the device stores: the splash runs its 3 s to the screen it opens. */
	public static <T extends Activity> T start(Class<T> expected) {
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash, expected);
	}

	/** Hands the result that a finished activity set to the one that started it for a result. */
	public static void result(Activity from, Activity to) {
		assertTrue(from.getClass().getSimpleName() + " finished", from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- services (feed)

	/** Runs the services started so far as the system would (onCreate, then onStartCommand). */
	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/** Runs the service that from started last (Robolectric only records the start). */
	public static void runService(Activity from, Class<? extends Service> expected) {
		Intent intent = shadowOf(from).getNextStartedService();
		assertNotNull("no service started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(expected, intent).create().startCommand(0, 1);
	}

	/** True once universal-image-loader has loaded the image at url into its memory cache. */
	public static boolean imageLoaded(String url) {
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}
}
