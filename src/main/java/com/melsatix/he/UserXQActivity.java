/*
 * Shows the hobby section of a profile taken from the Netable passed as the "result" extra: a
 * visibility label plus eight interest texts (book, music, movie, tv, food, tour, sport, other).
 * init copies these values into public static strings, and onResume writes the statics into the
 * views. As a result, a label that another screen stores in visible, as UserVisibleActivity does,
 * appears here when this screen returns to the front. When the profile is the user's own
 * (isFromSelf), the visibility row opens UserVisibleActivity with action 3, and each interest row
 * opens UserCheckActivity with a key naming its field. Otherwise the editing controls are hidden
 * and only back responds.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;

/**
 * 兴趣爱好
 */
public class UserXQActivity extends Activity implements View.OnClickListener {

	private RelativeLayout right_ll;
	private LinearLayout back_ll;
	private TextView title_tv;
	// 本次请求返回的数据
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	// 传递数据
	private Intent intent = null;
	private RelativeLayout sj_rl, yy_rl, dy_rl, ds_rl, sw_rl, ly_rl, yd_rl,
			qt_rl;
	private TextView sj_tv, yy_tv, dy_tv, ds_tv, sw_tv, ly_tv, yd_tv, qt_tv;
	private TextView visible_tv;
	/**
	 * These statics outlive the activity and are shared with other screens. init overwrites all
	 * but visible on every creation.
	 */
	public static String visible = "";
	public static String shuji = "";
	public static String yinyue = "";
	public static String dianying = "";
	public static String dianshi = "";
	public static String shiwu = "";
	public static String lvyou = "";
	public static String yundong = "";
	public static String qita = "";

	private Netable atrr = new Netable();
	private LinearLayout kj_ll;
	private NetConnection conn;
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8;
	View line1, line2;
	boolean isFromSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userxq);
		init();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again on every return to this screen, which makes it
		// the single place where the text views are filled.
		visible_tv.setText(visible);
		sj_tv.setText(shuji);
		yy_tv.setText(yinyue);
		dy_tv.setText(dianying);
		ds_tv.setText(dianshi);
		sw_tv.setText(shiwu);
		ly_tv.setText(lvyou);
		yd_tv.setText(yundong);
		qt_tv.setText(qita);
	}

	private void init() {
		// The extras must hold a Netable under "result", and its hobby profile must be non-null,
		// because the getters below call it without any checks.
		atrr = (Netable) getIntent().getExtras().getSerializable("result");
		isFromSelf = atrr.isFromSelf();
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv5 = (ImageView) findViewById(R.id.iv5);
		iv6 = (ImageView) findViewById(R.id.iv6);
		iv7 = (ImageView) findViewById(R.id.iv7);
		iv8 = (ImageView) findViewById(R.id.iv8);

		sj_tv = (TextView) findViewById(R.id.sj_tv);
		yy_tv = (TextView) findViewById(R.id.yy_tv);
		dy_tv = (TextView) findViewById(R.id.dy_tv);
		ds_tv = (TextView) findViewById(R.id.ds_tv);
		sw_tv = (TextView) findViewById(R.id.sw_tv);
		ly_tv = (TextView) findViewById(R.id.ly_tv);
		yd_tv = (TextView) findViewById(R.id.yd_tv);
		qt_tv = (TextView) findViewById(R.id.qt_tv);

		sj_rl = (RelativeLayout) findViewById(R.id.sj_rl);
		yy_rl = (RelativeLayout) findViewById(R.id.yy_rl);
		dy_rl = (RelativeLayout) findViewById(R.id.dy_rl);
		ds_rl = (RelativeLayout) findViewById(R.id.ds_rl);
		sw_rl = (RelativeLayout) findViewById(R.id.sw_rl);
		ly_rl = (RelativeLayout) findViewById(R.id.ly_rl);
		yd_rl = (RelativeLayout) findViewById(R.id.yd_rl);
		qt_rl = (RelativeLayout) findViewById(R.id.qt_rl);

		visible_tv = (TextView) findViewById(R.id.visible_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		kj_ll = (LinearLayout) findViewById(R.id.kj_ll);

		line1 = (View) findViewById(R.id.line1);
		line2 = (View) findViewById(R.id.line2);

		conn = NetConnection.getInstanse();
		title_tv.setText("兴趣爱好");
		right_ll.setVisibility(View.GONE);
		// An open code other than "0", "1" or "2" leaves visible unchanged, so it keeps whatever
		// label the last screen stored in the static.
		if ("1".equals(atrr.getHobby_open())) {
			visible = "家人";
		} else if ("0".equals(atrr.getHobby_open())) {
			visible = "自己";
		} else if ("2".equals(atrr.getHobby_open())) {
			visible = "客人";
		}
		shuji = atrr.getHobby_profile().getBook();
		yinyue = atrr.getHobby_profile().getMusic();
		dianying = atrr.getHobby_profile().getMovie();
		dianshi = atrr.getHobby_profile().getTv();
		shiwu = atrr.getHobby_profile().getFood();
		lvyou = atrr.getHobby_profile().getTour();
		yundong = atrr.getHobby_profile().getSport();
		qita = atrr.getHobby_profile().getHobby();
		// For someone else's profile, the visibility row, both divider lines and the eight row
		// images are removed from the layout.
		if (!isFromSelf) {
			kj_ll.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);

			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			iv4.setVisibility(View.GONE);
			iv5.setVisibility(View.GONE);
			iv6.setVisibility(View.GONE);
			iv7.setVisibility(View.GONE);
			iv8.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		// Row listeners are attached only for the user's own profile, so tapping rows of another
		// user's profile does nothing.
		if (isFromSelf) {
			sj_rl.setOnClickListener(this);
			yy_rl.setOnClickListener(this);
			dy_rl.setOnClickListener(this);
			ds_rl.setOnClickListener(this);
			sw_rl.setOnClickListener(this);
			ly_rl.setOnClickListener(this);
			yd_rl.setOnClickListener(this);
			qt_rl.setOnClickListener(this);
			kj_ll.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// This intent is built on every click but is used only by the eight interest rows; the
		// visibility row and back ignore it.
		Intent i = new Intent();
		i.setClass(this, UserCheckActivity.class);
		switch (v.getId()) {
		case R.id.kj_ll:
			Intent i_xq = new Intent();
			i_xq.setClass(this, UserVisibleActivity.class);
			// The current label goes out as cont so UserVisibleActivity highlights it, and action
			// 3 selects the hobby section there.
			i_xq.putExtra("cont", visible);
			i_xq.putExtra("action", 3);
			startActivity(i_xq);
			break;
		case R.id.sj_rl:
			// Here "action" is a String naming the field, unlike the int action that
			// UserVisibleActivity reads.
			i.putExtra("action", "book");
			startActivity(i);
			break;
		case R.id.sw_rl:
			i.putExtra("action", "food");
			startActivity(i);
			break;
		case R.id.yy_rl:
			i.putExtra("action", "music");
			startActivity(i);
			break;
		case R.id.dy_rl:
			i.putExtra("action", "movie");
			startActivity(i);
			break;
		case R.id.ds_rl:
			i.putExtra("action", "tv");
			startActivity(i);
			break;
		case R.id.ly_rl:
			i.putExtra("action", "tour");
			startActivity(i);
			break;
		case R.id.yd_rl:
			i.putExtra("action", "sport");
			startActivity(i);
			break;
		case R.id.qt_rl:
			i.putExtra("action", "hobby");
			startActivity(i);
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}
}
