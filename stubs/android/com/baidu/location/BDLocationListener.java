// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener: the callback that
// receives each fix from the stand-in LocationClient, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
