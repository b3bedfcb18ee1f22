/*
 * Shows a user's body profile taken from a Netable passed in as the "result" extra. init copies
 * its fields into public static strings, and onResume writes those strings into the text views.
 * Editor screens opened from the rows can change the statics, and the new values appear when this
 * screen resumes. If the Netable's isFromSelf() is false, the visibility row, divider lines and
 * icons are hidden and only back gets a listener, making the screen read-only.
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

public class UserSelfInfoActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_ll;
	private LinearLayout kj_ll;
	private NetConnection conn;

	private TextView title_tv;
	private TextView visible_tv;
	private TextView tx_tv;
	private TextView lx_tv;
	private TextView jk_tv;
	private TextView xx_tv;
	private TextView sg_tv;
	private TextView tz_tv;
	private TextView sw_tv;
	private TextView jkuan_tv;
	private TextView jc_tv;

	private RelativeLayout right_ll;
	private RelativeLayout tx_rl;
	private RelativeLayout lx_rl;
	private RelativeLayout jk_rl;
	private RelativeLayout xx_rl;
	private RelativeLayout sg_rl;
	private RelativeLayout tz_rl;
	private RelativeLayout sw_rl;
	private RelativeLayout jkuan_rl;
	private RelativeLayout jc_rl;

	/**
	 * Static, so they outlive this activity and can be written by other screens (UserSWActivity
	 * sets sanwei). Each init overwrites them from the new extra.
	 */
	public static String visible = "";

	public static String tixing = "";
	public static String lianxing = "";
	public static String jiankang = "";
	public static String xuexing = "";
	public static String shengao = "";
	public static String tizhong = "";
	public static String sanwei = "";
	public static String jiankuan = "";
	public static String jiaochang = "";

	private Netable result = new Netable();

	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private Intent intent = null;
	private Netable atrr = new Netable();

	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;
	private ImageView iv6;
	private ImageView iv7;
	private ImageView iv8;
	private ImageView iv9;
	View line1;
	View line2;
	
	boolean isFromSelf=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userselfinfo);
		init();
		setListener();
	}

	/**
	 * Reads the statics rather than atrr so that edits made on other screens show on return. Unit
	 * suffixes are added only to non-empty values: shengao "170" becomes "170cm", while an empty
	 * value leaves the layout text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		visible_tv.setText(visible);
		tx_tv.setText(tixing);
		lx_tv.setText(lianxing);
		jk_tv.setText(jiankang);
		xx_tv.setText(xuexing);
		if (!("").equals(shengao))
			sg_tv.setText(shengao + "cm");
		if (!("").equals(tizhong))
			tz_tv.setText(tizhong + "kg");
		if (!("").equals(sanwei))
			sw_tv.setText(sanwei + "cm");
		if (!("").equals(jiankuan))
			jkuan_tv.setText(jiankuan + "cm");
		if (!("").equals(jiaochang))
			jc_tv.setText(jiaochang + "cm");
	}

	private void init() {
		// getExtras() must return a bundle holding a Netable under "result"; this activity has to
		// be started with that extra.
		atrr = (Netable) getIntent().getExtras().getSerializable("result");
		isFromSelf = atrr.isFromSelf();
		
		iv1 = (ImageView) this.findViewById(R.id.iv1);
		iv2 = (ImageView) this.findViewById(R.id.iv2);
		iv3 = (ImageView) this.findViewById(R.id.iv3);
		iv4 = (ImageView) this.findViewById(R.id.iv4);
		iv5 = (ImageView) this.findViewById(R.id.iv5);
		iv6 = (ImageView) this.findViewById(R.id.iv6);
		iv7 = (ImageView) this.findViewById(R.id.iv7);
		iv8 = (ImageView) this.findViewById(R.id.iv8);
		iv9 = (ImageView) this.findViewById(R.id.iv9);

		visible_tv = (TextView) this.findViewById(R.id.visible_tv);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		back_ll = (LinearLayout) this.findViewById(R.id.back_ll);
		kj_ll = (LinearLayout) this.findViewById(R.id.kj_ll);
		tx_tv = (TextView) this.findViewById(R.id.tx_tv);
		lx_tv = (TextView) this.findViewById(R.id.lx_tv);
		jk_tv = (TextView) this.findViewById(R.id.jk_tv);
		xx_tv = (TextView) this.findViewById(R.id.xx_tv);
		sg_tv = (TextView) this.findViewById(R.id.sg_tv);
		tz_tv = (TextView) this.findViewById(R.id.tz_tv);
		sw_tv = (TextView) this.findViewById(R.id.sw_tv);
		jkuan_tv = (TextView) this.findViewById(R.id.jkuan_tv);
		jc_tv = (TextView) this.findViewById(R.id.jc_tv);
		right_ll = (RelativeLayout) this.findViewById(R.id.right_ll);
		tx_rl = (RelativeLayout) this.findViewById(R.id.tx_rl);
		lx_rl = (RelativeLayout) this.findViewById(R.id.lx_rl);
		jk_rl = (RelativeLayout) this.findViewById(R.id.jk_rl);
		xx_rl = (RelativeLayout) this.findViewById(R.id.xx_rl);
		sg_rl = (RelativeLayout) this.findViewById(R.id.sg_rl);
		tz_rl = (RelativeLayout) this.findViewById(R.id.tz_rl);
		sw_rl = (RelativeLayout) this.findViewById(R.id.sw_rl);
		jkuan_rl = (RelativeLayout) this.findViewById(R.id.jkuan_rl);
		jc_rl = (RelativeLayout) this.findViewById(R.id.jc_rl);
		line1=this.findViewById(R.id.line1);
		line2=this.findViewById(R.id.line2);
		conn = NetConnection.getInstanse();

		title_tv.setText("自身信息");
		right_ll.setVisibility(View.GONE);
		// "0", "1" and "2" map to 自己, 家人 and 客人. Any other value leaves visible unchanged, and
		// because it is static it keeps the value from the previous profile shown.
		if ("1".equals(atrr.getBody_open()))
			visible = "家人";
		else if ("0".equals(atrr.getBody_open()))
			visible = "自己";
		else if ("2".equals(atrr.getBody_open()))
			visible = "客人";
		// Viewing someone else's profile hides the editing affordances; the matching listeners are
		// withheld in setListener.
		if(!isFromSelf)
		{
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
			iv9.setVisibility(View.GONE);
		}
		// Most values come from the body profile, but xuexing comes from atrr.getBlood().
		tixing = atrr.getBody_profile().getFigure();
		lianxing = atrr.getBody_profile().getFace();
		jiankang = atrr.getBody_profile().getHealthy();
		xuexing = atrr.getBlood();
		shengao = atrr.getBody_profile().getHeight();
		tizhong = atrr.getBody_profile().getWeight();
		sanwei = atrr.getBody_profile().getBwh();
		jiankuan = atrr.getBody_profile().getShoulder();
		jiaochang = atrr.getBody_profile().getFoot();

	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		// Without these listeners the rows do nothing when tapped, so a non-self profile cannot be
		// edited.
		if (isFromSelf) {
			kj_ll.setOnClickListener(this);
			tx_rl.setOnClickListener(this);
			lx_rl.setOnClickListener(this);
			jk_rl.setOnClickListener(this);
			xx_rl.setOnClickListener(this);
			sg_rl.setOnClickListener(this);
			tz_rl.setOnClickListener(this);
			sw_rl.setOnClickListener(this);
			jkuan_rl.setOnClickListener(this);
			jc_rl.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// UserRadioActivity is the default target and takes a String "action". The length rows
		// switch the class to UserLengthActivity and pass an int "action" from 1 to 4 instead.
		Intent i = new Intent();
		i.setClass(this, UserRadioActivity.class);

		switch (v.getId()) {
		case R.id.kj_ll:
			Intent i_info = new Intent();
			i_info.setClass(this, UserVisibleActivity.class);
			// Passes the current label, so the editor can show the present choice.
			i_info.putExtra("cont", visible);
			i_info.putExtra("action", 1);
			startActivity(i_info);
			break;
		case R.id.tx_rl:
			i.putExtra("action", "figure");
			i.putExtra("tempStr", tixing);
			startActivity(i);
			break;
		case R.id.lx_rl:
			i.putExtra("action", "face");
			i.putExtra("tempStr", lianxing);
			startActivity(i);
			break;
		case R.id.jk_rl:
			i.putExtra("action", "healthy");
			i.putExtra("tempStr", jiankang);
			startActivity(i);
			break;
		case R.id.xx_rl:
			i.putExtra("action", "blood");
			i.putExtra("tempStr", xuexing);
			startActivity(i);
			break;
		case R.id.sg_rl:
			i.setClass(this, UserLengthActivity.class);
			i.putExtra("tempStr", shengao);
			i.putExtra("action", 1);
			startActivity(i);
			break;
		case R.id.tz_rl:
			i.setClass(this, UserLengthActivity.class);
			i.putExtra("tempStr", tizhong);
			i.putExtra("action", 2);
			startActivity(i);
			break;
		case R.id.sw_rl:
			// Gets no extras; UserSWActivity writes the result straight into the static sanwei.
			startActivity(new Intent(this, UserSWActivity.class));
			break;
		case R.id.jkuan_rl:
			i.setClass(this, UserLengthActivity.class);
			i.putExtra("action", 3);
			i.putExtra("tempStr", jiankuan);
			startActivity(i);
			break;
		case R.id.jc_rl:
			i.setClass(this, UserLengthActivity.class);
			i.putExtra("action", 4);
			i.putExtra("tempStr", jiaochang);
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
