package com.melsatix.he.receiver;

import com.melsatix.he.AppTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.igexin.sdk.PushConsts;
import com.melsatix.he.Fixtures;
import com.melsatix.he.MainGroupAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push payload arrives as the SDK's broadcast and reaches ReceiverHelper through the app's receiver. */
public class PushReceiverTest extends AppTest {

	@Test
	public void requestMessageBumpsTheBadgeAndNotifies() throws Exception {
		Fixtures.userWithFamily("13500000001", "李家");
		MainGroupAcitivity main = Robolectric.buildActivity(MainGroupAcitivity.class).setup().get();
		Context app = RuntimeEnvironment.getApplication();

		Intent push = new Intent("com.igexin.sdk.action.he_push").setPackage(app.getPackageName());
		push.putExtra("action", PushConsts.GET_MSG_DATA);
		push.putExtra("payload", "{\"action\":\"msg\"}".getBytes("UTF-8"));
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, main.popint);
		assertEquals("1", main.jtsz_1_msg_icon.getText().toString());
		assertEquals(View.VISIBLE, main.jtsz_1_msg_icon.getVisibility());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}
}
