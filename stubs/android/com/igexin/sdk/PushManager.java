// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. No network: it keeps the client
// id and the bound alias in its own SharedPreferences ("igexin_stub"). A payload reaches the app
// as the SDK's broadcast would: action "com.igexin.sdk.action.<PUSH_APPID>" with the int extra
// "action" = PushConsts.GET_MSG_DATA and the byte[] extra "payload" (see PushConsts).
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
	}

	/** starts the service: gives this install a client id once */
	public void initialize(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString("clientid", null) == null) {
			sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** pushes sent to alias reach this device */
	public boolean bindAlias(Context context, String alias) {
		if (alias == null || alias.length() == 0) {
			return false;
		}
		prefs(context).edit().putString("alias", alias).commit();
		return true;
	}

	/** isSeft: true unbinds this device only; here there is only this device */
	public boolean unBindAlias(Context context, String alias, boolean isSeft) {
		SharedPreferences sp = prefs(context);
		if (alias == null || !alias.equals(sp.getString("alias", null))) {
			return false;
		}
		sp.edit().remove("alias").commit();
		return true;
	}
}
