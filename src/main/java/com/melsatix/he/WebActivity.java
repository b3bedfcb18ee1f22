package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatix.he.net.NetAction;

/**
 * 网页: 显示用户协议 (NetAction.USER_XY)
 */
public class WebActivity extends Activity {

	private WebView mywebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mywebview = (WebView) findViewById(R.id.mywebview);
		// 链接在本页内打开
		mywebview.setWebViewClient(new WebViewClient());
		mywebview.loadUrl(NetAction.USER_XY);
	}

	@Override
	public void onBackPressed() {
		if (mywebview.canGoBack()) {
			mywebview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
