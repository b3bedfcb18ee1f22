package com.melsatix.he.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melsatix.he.AppMainActivity;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.Ui;
import com.melsatix.he.utils.DBOperate;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;

import org.robolectric.Robolectric;

/** The app as a phone starts it: a fresh process (no chat connection, rooms or database), splash, main screen. */
final class ChatApp {
	private ChatApp() {
	}

	/** Drops what a process keeps in static fields (Robolectric tests share them): connection, rooms, database. */
	static void freshProcess() throws Exception {
		Field listener = XmppTool.class.getDeclaredField("connectionListener");
		listener.setAccessible(true);
		if (listener.get(null) != null) { // its login timer, started by a lost connection
			Field timer = TaxiConnectionListener.class.getDeclaredField("tExit");
			timer.setAccessible(true);
			Timer t = (Timer) timer.get(listener.get(null));
			if (t != null) {
				t.cancel();
			}
		}
		XmppTool.closeConnection();
		ChatHelper.mucMap.clear();
		ChatHelper.mucMapListener.clear();
		ChatHelper.chatMap.clear();
		for (Field f : new Field[] { DBOperate.class.getDeclaredField("dbOperate"),
				ChatHelper.class.getDeclaredField("dboperate") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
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
