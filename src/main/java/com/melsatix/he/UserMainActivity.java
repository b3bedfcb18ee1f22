/*
 * The user's own page. It shows the avatar, real name and mobile number of the user held by
 * MyApplication, and opens the profile, security, message, feedback and login screens. init builds
 * the image options and binds the views. onResume fills in the profile views from myUser each time
 * the screen comes to the front. The logout button clears the stored login and database, opens
 * LoginActivity, and closes both this screen and the main group activity.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserMainActivity extends Activity implements OnClickListener {

	private LinearLayout back_ll;
	private LinearLayout faceback_ll;
	private RelativeLayout right_ll;
	private RelativeLayout safe_rl;
	private RelativeLayout other_rl;
	private RelativeLayout msg_rl;
	private LinearLayout user_ll;

	private TextView title_tv;
	private TextView name_tv;
	private TextView number_tv;
	private TextView login_btn;

	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private NetConnection conn;

	private CircleImageView icon_cv;

	/**
	 * Shared ImageLoader instance; it needs the options built in init, which onCreate runs before
	 * the first onResume.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private User myUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usermain);
		init();
		setListener();
	}

	private void sendRequest() {

	}

	private void init() {
		// RGB_565 uses two bytes per pixel instead of four. The same placeholder image is shown
		// while loading, after a failure and for an empty URL.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp).delayBeforeLoading(0)
				.build();

		// The profile shown in onResume comes from this object, fetched once here.
		myUser = MyApplication.getUser_2();
		login_btn = (TextView) findViewById(R.id.login_btn);
		icon_cv = (CircleImageView) findViewById(R.id.icon_cv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		faceback_ll = (LinearLayout) findViewById(R.id.faceback_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		safe_rl = (RelativeLayout) findViewById(R.id.safe_rl);
		name_tv = (TextView) findViewById(R.id.name_tv);
		number_tv = (TextView) findViewById(R.id.number_tv);
		msg_rl = (RelativeLayout) findViewById(R.id.msg_rl);
		other_rl = (RelativeLayout) findViewById(R.id.other_rl);
		user_ll = (LinearLayout) findViewById(R.id.user_ll);
		conn = NetConnection.getInstanse();

		title_tv.setText("我");
		right_ll.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume, not init, so the views are filled again each time the screen returns
		// to the front.
		imageLoader.displayImage(myUser.getPortrait_200(), icon_cv, options);

		// A null or empty field leaves the text view as it was instead of blanking it.
		if (myUser.getRealname() != null && !"".equals(myUser.getRealname())) {
			name_tv.setText(myUser.getRealname());
		}
		if (myUser.getMobile() != null && !"".equals(myUser.getMobile())) {
			number_tv.setText(myUser.getMobile());
		}
	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		safe_rl.setOnClickListener(this);
		msg_rl.setOnClickListener(this);
		other_rl.setOnClickListener(this);
		user_ll.setOnClickListener(this);
		faceback_ll.setOnClickListener(this);
		login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_ll:
			startActivity(new Intent(UserMainActivity.this,
					UserInfoSetActivity.class));
			break;

		case R.id.safe_rl:
			startActivity(new Intent(UserMainActivity.this,
					UserSafeActivity.class));
			break;

		case R.id.msg_rl:
			startActivity(new Intent(UserMainActivity.this,
					UserMessageSetActivity.class));
			break;

		case R.id.faceback_ll:
			startActivity(new Intent(UserMainActivity.this,
					UserFaceBackActivity.class));
			break;
		
		case R.id.login_btn:
			// A failure while clearing is only logged, so logout still goes on to the login
			// screen.
			try {
				Cutils.clearLoginAndDb(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The login screen is started before these screens close, so the task still has an
			// activity to show.
			startActivity(new Intent(UserMainActivity.this,LoginActivity.class));
			finish();
			// Also closes the main group screen through its static mga reference, so it does not
			// remain behind the login screen.
			MainGroupAcitivity.mga.finish();
			break;

		case R.id.back_ll:
			finish();
			break;

		default:
			break;
		}
	}
}
