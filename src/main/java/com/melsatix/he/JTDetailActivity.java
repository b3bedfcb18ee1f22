/*
 * Shows one family's profile and keeps it in sync with the server. The Netable passed under the
 * "family" extra fills the screen at once. A worker thread then sends a "profile" request to
 * "family.aspx" with the user id and family id, and posts the reply back through mHandler. A
 * successful reply replaces the stored Netable and refreshes the texts, the badge and up to four
 * recent photos. That stored Netable is what onClick hands to the settings, remark and LN screens,
 * and onActivityResult updates its remark or closes this screen.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 家庭详细资料
 * 
 * 
 */
public class JTDetailActivity extends Activity implements View.OnClickListener
{

	private LinearLayout back_ll, upload_ll;
	private RelativeLayout right_ll, act_beizhu_layout, ln_rl;
	private TextView title_tv, name_tv, msg_tv, city_tv, area_tv, act_beizhu_name;
	private ImageView act_main_title_right, iv1, iv2, iv3, iv4;
	private ScrollView mysc;
	private CircleImageView icon_cv;
	private NetConnection conn;
	/**
	 * The family shown on screen: replaced in init by the intent extra, then again only by a
	 * successful server reply.
	 */
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options draws the family badge with the jt_temp placeholder; options2 draws recent photos
	 * with the baby_pic placeholder.
	 */
	DisplayImageOptions options, options2;
	private User myUser = new User();
	/**
	 * Copied from the passed-in Netable in init, then sent both with the profile request and to
	 * LNFamilyActivity.
	 */
	private String familyID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_jtdetail);

		// init must run first, because setListener and sendRequest use the views, options, user
		// and familyID that it assigns.
		init();
		setListener();
		sendRequest();
	}

	/**
	 * 请求
	 */
	private void sendRequest()
	{
		// Prefills from the passed data, so the profile is visible while the request is pending;
		// the scroll view is shown and the loading overlay hidden.
		name_tv.setText(result.getName());
		msg_tv.setText(result.getSummary());
		city_tv.setText(result.getRegion());
		area_tv.setText(result.getCommunity());
		act_beizhu_name.setText(result.getRename());
		mysc.setVisibility(View.VISIBLE);
		upload_ll.setVisibility(View.GONE);
		imageLoader.displayImage(result.getBadge_200(), icon_cv, options);
		// conn.conn returns its reply directly, so it runs on a worker thread. Views are touched
		// only inside mHandler.post, which runs on the thread that created mHandler when the
		// activity was built.
		new Thread()
		{
			public void run()
			{
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("family", familyID);
				// The server reply, which may be null, replaces the passed-in Netable only on
				// success. onClick and onActivityResult use whatever is stored here afterwards.
				final Netable reply = conn.conn("family.aspx", "profile",parMap);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (null != reply && "success".equals(reply.getResult()))
						{
							result = reply;
						}
						// If the reply failed or was null, result is still the passed-in Netable,
						// so the screen keeps the prefilled values.
						if (null != result)
						{
							if ("authority".equals(result.getResult()))
							{
								upload_ll.setVisibility(View.GONE);
							}
							else if ("none".equals(result.getResult()))
							{
								upload_ll.setVisibility(View.GONE);
							}
							else if ("success".equals(result.getResult()))
							{
								name_tv.setText(result.getName());
								msg_tv.setText(result.getSummary());
								city_tv.setText(result.getRegion());
								area_tv.setText(result.getCommunity());
								act_beizhu_name.setText(result.getRename());

								imageLoader.displayImage(result.getBadge_200(), icon_cv, options);
								// Photos map by index to iv1 to iv4. With six photos only the
								// first four show; with two photos, iv3 and iv4 keep the
								// visibility the layout gives them.
								if (result.getPhoto_recent() != null)
								{
								for (int i = 0; i < result.getPhoto_recent().size(); i++)
								{
									switch (i)
									{
										case 0:
											iv1.setVisibility(View.VISIBLE);
											imageLoader.displayImage(result.getPhoto_recent().get(i).getPhoto(),
													iv1, options2);
											break;
										case 1:
											iv2.setVisibility(View.VISIBLE);
											imageLoader.displayImage(result.getPhoto_recent().get(i).getPhoto(),
													iv2, options2);
											break;
										case 2:
											iv3.setVisibility(View.VISIBLE);
											imageLoader.displayImage(result.getPhoto_recent().get(i).getPhoto(),
													iv3, options2);
											break;
										case 3:
											iv4.setVisibility(View.VISIBLE);
											imageLoader.displayImage(result.getPhoto_recent().get(i).getPhoto(),
													iv4, options2);
											break;
										default:
											break;
									}
								}
							}
							}
						}
						// Reached on every outcome, so the overlay never stays up after the
						// request returns.
						upload_ll.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	private void init()
	{
		// Requires the starting intent to carry a Netable extra under "family"; familyID is read
		// from it before any request is sent.
		result = (Netable) getIntent().getExtras().getSerializable("family");
		familyID = result.getFamilyid();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp).showImageForEmptyUri(R.drawable.jt_temp).delayBeforeLoading(0)
				.build();

		options2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic).showImageForEmptyUri(R.drawable.baby_pic).delayBeforeLoading(0)
				.build();
		myUser = MyApplication.getUser_2();
		mysc = (ScrollView) findViewById(R.id.mysc);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		act_beizhu_layout = (RelativeLayout) findViewById(R.id.act_beizhu_layout);
		icon_cv = (CircleImageView) findViewById(R.id.icon_cv);

		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		act_main_title_right = (ImageView) findViewById(R.id.act_main_title_right);
		name_tv = (TextView) findViewById(R.id.name_tv);
		msg_tv = (TextView) findViewById(R.id.msg_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		area_tv = (TextView) findViewById(R.id.area_tv);
		act_beizhu_name = (TextView) findViewById(R.id.act_beizhu_name);
		conn = NetConnection.getInstanse();
		title_tv.setText("详细资料");
		right_ll.setVisibility(View.VISIBLE);
		act_main_title_right.setBackgroundResource(R.drawable.main_title_jy);

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		ln_rl = (RelativeLayout) findViewById(R.id.ln_rl);
	}

	private void setListener()
	{
		back_ll.setOnClickListener(this);
		right_ll.setOnClickListener(this);
		act_beizhu_layout.setOnClickListener(this);
		ln_rl.setOnClickListener(this);
		// Returning true consumes every touch, so while the overlay is visible it blocks taps on
		// the views beneath it.
		upload_ll.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_ll:
			// Request code 1: the settings screen replies with result code 2 and a new remark, or
			// with 4 after an unfollow succeeds.
			intent = new Intent(this, JTDetailSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("netable", result);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.ln_rl:
			// The LN screen receives only the family id, name, remark and 200-size badge, copied
			// from the current result.
			LnNetable ln = new LnNetable();
			ln.setFamilyid(familyID);
			ln.setFamily_name(result.getName());
			ln.setFamily_rename(result.getRename());
			ln.setFamily_badge_200(result.getBadge_200());
			Intent toLy = new Intent();
			toLy.setClass(this, LNFamilyActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("ln", ln);
			toLy.putExtras(b);
			startActivity(toLy);
			break;

		case R.id.act_beizhu_layout:
			// Remark editing uses source code 6 with the current remark and family id, and shares
			// request code 1 with the settings screen.
			intent = new Intent(JTDetailActivity.this, SingleEditActivity.class);
			intent.putExtra("laiyuan", 6);
			intent.putExtra("tempStr", result.getRename());
			intent.putExtra("family", result.getFamilyid());
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens use request code 1, so only resultCode tells them apart: 2 stores and
		// shows the new remark from "name", 4 closes this screen as well.
		if (requestCode == 1 && resultCode == 2)
		{
			result.setRename(data.getStringExtra("name"));
			act_beizhu_name.setText(result.getRename());
		}else if(requestCode == 1 && resultCode == 4){
			finish();
		}
	}
}
