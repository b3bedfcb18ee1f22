/*
 * Offers a list whose first row means no location, whose second row is the current city and whose
 * other rows are a copy of MyApplication.poiList. Tapping a row returns the chosen text in the
 * "result" extra with result code 555 and closes the screen. The place received from the caller is
 * read in init and handed to the adapter in sendRequest, so init must run first.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melsatix.he.adapter.PublishLocationAdapter;

import java.util.ArrayList;

/**
 * Lets the user pick the location shown on a post and returns it as the
 * "result" extra.
 */
public class PublishLocationActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout back_ll;
	private TextView title_tv;
	private RelativeLayout right_ll;
	private ProgressBar center_progress;
	private ListView mylist;
	private PublishLocationAdapter adapter;
	/**
	 * Two null placeholders come first so that list positions match indexes; only positions 2 and
	 * above hold a PoiInfo.
	 */
	ArrayList<PoiInfo> netList = new ArrayList<PoiInfo>();
	/**
	 * The caller's current place, read before the adapter is built.
	 */
	String place = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userradio);
		init();
		setListener();
		sendRequest();
	}

	private void sendRequest() {
		// the first two rows are "no location" and the current city
		netList.add(null);
		netList.add(null);
		// Works on a copy, so later changes to the shared list leave these rows as they are.
		netList.addAll((ArrayList<PoiInfo>) MyApplication.poiList.clone());
		adapter = new PublishLocationAdapter(this, netList, place);
		mylist.setAdapter(adapter);
	}

	private void init() {
		// Expects the caller to supply a "place" extra; PublishLIuNianActivity always does.
		place = getIntent().getExtras().getString("place");
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		mylist = (ListView) findViewById(R.id.mylist);
		title_tv.setText("所在位置");
		// The rows come from data already in memory, so no spinner is needed.
		center_progress.setVisibility(View.GONE);
		mylist.setVisibility(View.VISIBLE);
		right_ll.setVisibility(View.GONE);
	}

	private void setListener() {
		// 此处是实现用户点击即将执行的动作的监听
		back_ll.setOnClickListener(this);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent ii = null;
				if (position == 0) {
					ii = new Intent();
					// "0" tells the caller to clear the place.
					ii.putExtra("result", "0");
					setResult(555, ii);
					finish();
				} else if (position == 1) {
					ii = new Intent();
					ii.putExtra("result", MyApplication.locationCity);
					setResult(555, ii);
					finish();
				} else {
					ii = new Intent();
					// For example, city "A" and place "B" return "A · B".
					ii.putExtra("result", MyApplication.locationCity + " · "
							+ netList.get(position).name);
					setResult(555, ii);
					finish();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			// Back sets no result, so the caller gets no data and keeps its current place.
			finish();
			break;
		default:
			break;
		}
	}

}
