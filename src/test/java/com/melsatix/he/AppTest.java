package com.melsatix.he;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.melsatix.he.chat.ChatHelper;
import com.melsatix.he.chat.TaxiConnectionListener;
import com.melsatix.he.chat.XmppTool;
import com.melsatix.he.receiver.ReceiverHelper;
import com.melsatix.he.utils.AlbumHelper;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every test of the app starts as a new app process would: Robolectric gives each test a new
 * application but keeps the app's own statics (the main screen, singletons holding an old context,
 * the chat connection and rooms, the pending lists), so they are let go here. An earlier test's
 * main screen is finished, as the system would have done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshProcess() throws Exception {
		TestServer.get(); // this sandbox's hosts, before the test reads any
		Object listener = field(XmppTool.class, "connectionListener").get(null);
		if (listener != null) { // its login timer, started by a lost connection
			Timer timer = (Timer) field(TaxiConnectionListener.class, "tExit").get(listener);
			if (timer != null) {
				timer.cancel();
			}
		}
		disconnect(XmppTool.con, XmppTool::closeConnection);
		ChatHelper.mucMap.clear();
		ChatHelper.mucMapListener.clear();
		ChatHelper.mucTime.clear();
		((Map<?, ?>) field(ChatHelper.class, "chatMap").get(null)).clear();
		field(ChatHelper.class, "chatHelper").set(null, null);
		field(ChatHelper.class, "dboperate").set(null, null);
		field(DBOperate.class, "dbOperate").set(null, null);
		field(ReceiverHelper.class, "receiverH").set(null, null);
		field(AlbumHelper.class, "instance").set(null, null);
		if (MainGroupAcitivity.mga != null) { // an earlier test's main screen: its late requests still find it
			MainGroupAcitivity.mga.finish();
		}
		Contants.upPicList.clear();
		Contants.upVedioList.clear();
		Contants.upLNList.clear();
		Contants.replayMap.clear();
		Contants.knockList.clear();
	}

	/**
	 * The test's process ends: its push service (a thread polling for the bound alias) stops, and
	 * answers still on their way are handled now, so that nothing late reaches the next test's app
	 * while Robolectric is still setting it up.
	 */
	@After
	public void processEnds() throws Exception {
		Object push = field(PushManager.class, "instance").get(null);
		if (push != null) {
			synchronized (push) {
				field(PushManager.class, "poller").set(push, null);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs a disconnect of con that cannot hang: Smack 3.2.1's packet writer tests for its shutdown
	 * outside the lock it waits on, so now and then it misses it and never ends the stream, and the
	 * disconnect then waits forever on the reader. If so, the socket is closed after 2 s.
	 */
	public static void disconnect(XMPPConnection con, Runnable disconnect) {
		Timer watchdog = new Timer(true);
		try {
			Socket socket = con == null ? null : (Socket) field(XMPPConnection.class, "socket").get(con);
			if (socket != null) {
				watchdog.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							socket.close();
						} catch (IOException e) {
							// closed already
						}
					}
				}, 2000);
			}
			disconnect.run();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		} finally {
			watchdog.cancel();
		}
	}

	private static Field field(Class<?> cls, String name) throws ReflectiveOperationException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
