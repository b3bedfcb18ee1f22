/*
 * Test screen that calls the post list interface and shows the result. gotoTstInterfc, taking a
 * View as a click handler does, fetches page 1 of 20 posts with fixed user and family IDs.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class TestAllInterface extends Activity {
	NetConnection conn;
	Handler mHandler = new Handler();
	Netable result = new Netable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		conn=NetConnection.getInstanse();
	}
	
	public void gotoTstInterfc(View v){
		// The request runs on a new thread to keep network work off the main thread. mHandler was
		// made on the main thread, so the posted Runnable shows the outcome there.
		new Thread() {
			@Override
			public void run() {
				super.run();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("self", "4");
				params.put("family", "12");
				params.put("page", "1");
				params.put("size", "20");
				result = conn.conn(
						"post.aspx", 
						"list", 
						params);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null result gets the network message; on "success" the first item's
						// content is shown.
						if(null==result){
							T.showLong(TestAllInterface.this, "网络不给");
						}else if("none".equals(result.getResult())){
							T.showLong(TestAllInterface.this, "没有文件");
						}else if("success".equals(result.getResult())){
							T.showLong(TestAllInterface.this, ((Netable) result.getList().get(0)).getCont());
						}
					}
				});
			}
		}.start();
	}

}
