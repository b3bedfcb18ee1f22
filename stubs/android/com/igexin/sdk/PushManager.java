// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. It keeps the client id and the
// bound alias in its own SharedPreferences ("igexin_stub"). While an alias is bound, a background
// thread takes that alias's payloads from the push service's stand-in (GET <he.push_ip>push?alias=,
// a JSON array of payload objects: stubs/server) and delivers each as the SDK's broadcast would:
// action "com.igexin.sdk.action.<PUSH_APPID>" (the app's meta-data) with the int extra "action" =
// PushConsts.GET_MSG_DATA and the byte[] extra "payload" (see PushConsts). Without he.push_ip set,
// nothing is delivered.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;

public class PushManager {
	private static final long POLL_MS = 300;
	private static PushManager instance;
	/** the push service's address: he.push_ip, read once, when an alias is first bound */
	private static String host;
	/** the thread delivering the bound alias's payloads; null while none is bound */
	private Thread poller;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
	}

	/** starts the service: gives this install a client id once; an alias is bound afresh */
	public void initialize(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString("clientid", null) == null) {
			sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		deliver(null, null);
	}

	/** pushes sent to alias reach this device */
	public boolean bindAlias(Context context, String alias) {
		if (alias == null || alias.length() == 0) {
			return false;
		}
		prefs(context).edit().putString("alias", alias).commit();
		deliver(context.getApplicationContext(), alias);
		return true;
	}

	/** isSeft: true unbinds this device only; here there is only this device */
	public boolean unBindAlias(Context context, String alias, boolean isSeft) {
		SharedPreferences sp = prefs(context);
		if (alias == null || !alias.equals(sp.getString("alias", null))) {
			return false;
		}
		sp.edit().remove("alias").commit();
		deliver(null, null);
		return true;
	}

	/** Stops the running poller and, for an alias, starts one for it. */
	private synchronized void deliver(final Context app, final String alias) {
		poller = null;
		if (alias == null) {
			return;
		}
		if (host == null) {
			host = System.getProperty("he.push_ip");
		}
		if (host == null) {
			return;
		}
		final String action;
		try {
			action = "com.igexin.sdk.action." + app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		poller = new Thread("igexin-push") {
			@Override
			public void run() {
				poll(this, app, action, alias);
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private synchronized boolean polling(Thread t) {
		return poller == t;
	}

	private void poll(final Thread self, final Context app, String action, String alias) {
		Handler main = new Handler(Looper.getMainLooper());
		while (polling(self)) {
			try {
				JSONArray payloads = new JSONArray(get(host + "push?alias=" + URLEncoder.encode(alias, "UTF-8")));
				for (int i = 0; i < payloads.length(); i++) {
					final Intent intent = new Intent(action).setPackage(app.getPackageName());
					intent.putExtra("action", PushConsts.GET_MSG_DATA);
					intent.putExtra("payload", payloads.getJSONObject(i).toString().getBytes("UTF-8"));
					main.post(new Runnable() {
						@Override
						public void run() {
							if (polling(self)) {
								app.sendBroadcast(intent);
							}
						}
					});
				}
			} catch (Exception e) {
				// the service is out of reach: try again
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
