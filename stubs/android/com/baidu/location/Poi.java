// Stand-in for the Baidu location SDK's com.baidu.location.Poi: a nearby place of a fix. The
// stand-in only knows the places named by the he.pois setting.
package com.baidu.location;

public class Poi {
	private final String name;
	private final String addr;

	Poi(String name, String addr) {
		this.name = name;
		this.addr = addr;
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}
}
