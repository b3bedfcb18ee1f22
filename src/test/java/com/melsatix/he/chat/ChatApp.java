package com.melsatix.he.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melsatix.he.AppMainActivity;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.Ui;

import java.time.Duration;

import org.robolectric.Robolectric;

/** The app as a phone starts it: splash, main screen. */
final class ChatApp {
	private ChatApp() {
	}

	/** Splash, then the main screen (a stored user with a family); waits until the family's room is joined. */
	static MainGroupAcitivity startAndJoin(String familyid) {
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainGroupAcitivity main = Ui.next(splash, MainGroupAcitivity.class);
		Ui.waitUntil("the family's room joined", () -> ChatHelper.mucMap.get(familyid) != null);
		return main;
	}
}
