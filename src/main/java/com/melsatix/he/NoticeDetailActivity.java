package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;

/**
 * 公告详情: 显示NoticeActivity以"mlist"传入的一条公告
 */
public class NoticeDetailActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_ll;
	private TextView title_tv, hname_tv, time, msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticedetail);
		back_ll = (LinearLayout) findViewById(R.id.back_title_back_ll);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		hname_tv = (TextView) findViewById(R.id.hname_tv);
		time = (TextView) findViewById(R.id.time);
		msg = (TextView) findViewById(R.id.msg);
		title_tv.setText("公告");
		back_ll.setOnClickListener(this);

		Netable notice = (Netable) getIntent().getSerializableExtra("mlist");
		if (notice != null) {
			hname_tv.setText(notice.getUser_rename());
			time.setText(notice.getTime());
			msg.setText(notice.getCont());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;

		default:
			break;
		}
	}
}
