package com.melsatix.he.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;

import java.nio.charset.Charset;

/**
 * 接收推送SDK的广播 (action "com.igexin.sdk.action.&lt;appid&gt;"), 把透传的payload(json)交给ReceiverHelper
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.getInt("action") != PushConsts.GET_MSG_DATA) {
			return;
		}
		byte[] payload = bundle.getByteArray("payload");
		if (payload != null) {
			// ReceiverHelper keeps the first context, so give it the application's
			ReceiverHelper.getInstanse(context.getApplicationContext())
					.doReceiver(new String(payload, Charset.forName("UTF-8")));
		}
	}
}
