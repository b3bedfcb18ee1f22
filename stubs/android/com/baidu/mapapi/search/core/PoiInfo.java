// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo: a place shown in the
// location picker (name and address, as the app reads them).
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
	public String address;
}
