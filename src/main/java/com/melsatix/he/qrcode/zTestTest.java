/*
 * Shows one tappable text view that opens ScanningViewActivity for a result; when the scan returns
 * OK, the scanned text is appended to the label and redrawn as a QR code image below it.
 */
package com.melsatix.he.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class zTestTest extends Activity {

	TextView btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btn = new TextView(this);
		btn.setText("扫描点我");
		btn.setTextSize(18);
		btn.setGravity(Gravity.CENTER);
		setContentView(btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(zTestTest.this, ScanningViewActivity.class);
				// Request code 0 is not checked on return; onActivityResult branches on the result
				// code only.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				String str = data.getExtras().getString("Result");
				btn.setText("扫描点我[" + str + "]");
				QCodeUtils k2 =new QCodeUtils();
				BitmapDrawable bit = new BitmapDrawable(k2.createQRImage(str));
			
				// setCompoundDrawables draws with the bounds already on the drawable, so they are
				// set to its intrinsic size first.
				bit.setBounds(0, 0, bit.getMinimumWidth(), bit.getMinimumHeight());
				btn.setCompoundDrawables(null, null, null, bit);
			case RESULT_CANCELED:
		}
	}
}
