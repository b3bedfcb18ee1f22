// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. It reports the
// device's own position, never a made-up one: the system properties he.latitude / he.longitude
// (with he.city, and he.pois = "name|address;name|address" for nearby places) when they are set,
// else Android's LocationManager last known location, its city from Android's Geocoder. With no
// position there is no callback. Coordinates are passed on as they are (no bd09ll conversion),
// and each start() / requestLocation() gives one fix: the scan span is not repeated.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public boolean isStarted() {
		return started;
	}

	/** 0: asked, 1: not started (the SDK's codes); the fix reaches the listeners on the main thread */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = locate();
		if (location != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(location);
					}
				}
			});
		}
		return 0;
	}

	private BDLocation locate() {
		String lat = System.getProperty("he.latitude");
		String lng = System.getProperty("he.longitude");
		String city = System.getProperty("he.city");
		double latitude, longitude;
		if (lat != null && lng != null) {
			try {
				latitude = Double.parseDouble(lat.trim());
				longitude = Double.parseDouble(lng.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			Location last = lastKnown();
			if (last == null) {
				return null;
			}
			latitude = last.getLatitude();
			longitude = last.getLongitude();
			if (city == null && option.isNeedAddress) {
				city = cityOf(last);
			}
		}
		return new BDLocation(latitude, longitude, option.isNeedAddress ? city : null, pois());
	}

	/** newest last known location over the enabled providers */
	private Location lastKnown() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			return best;
		} catch (RuntimeException e) { // no permission or no location service
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private String cityOf(Location l) {
		try {
			if (!Geocoder.isPresent()) {
				return null;
			}
			List<Address> list = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0).getLocality();
		} catch (Exception e) {
			return null;
		}
	}

	private List<Poi> pois() {
		List<Poi> list = new ArrayList<Poi>();
		String s = System.getProperty("he.pois");
		if (s != null) {
			for (String item : s.split(";")) {
				if (item.trim().length() == 0) {
					continue;
				}
				String[] p = item.split("\\|", 2);
				list.add(new Poi(p[0].trim(), p.length > 1 ? p[1].trim() : ""));
			}
		}
		return list;
	}
}
