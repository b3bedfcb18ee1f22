// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix as the stand-in
// LocationClient reports it (device coordinates, city and nearby places when known).
package com.baidu.location;

import java.util.List;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final List<Poi> poiList;

	BDLocation(double latitude, double longitude, String city, List<Poi> poiList) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.poiList = poiList;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** null when the address was not asked for or is unknown */
	public String getCity() {
		return city;
	}

	/** nearby places; empty unless the he.pois setting names some */
	public List<Poi> getPoiList() {
		return poiList;
	}
}
