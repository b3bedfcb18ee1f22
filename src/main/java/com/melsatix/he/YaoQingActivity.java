/*
 * Lists the family's followers as checkable rows, works out which followers are already in the
 * family's joined records, and sends an invite through ChatGT for the checked ones. init loads the
 * first family of the current user and calls senRequestCy, which fetches the follower list on a
 * worker thread. If that list is non-empty, sendRequestKR runs on a second thread: it compares
 * local join records with members and followers, fills homekryaoqing and trims homeFollowers, then
 * posts to micImageHandler so the list is bound on the UI thread. Row checkboxes fill homekr,
 * which the confirm button joins into the id strings sent with the invite.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.chat.ChatGT;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.wiew.CircleImageView;
import com.melsatix.he.wiew.MGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YaoQingActivity extends Activity {
	private YaoQingAdapter yaoQingAdapter;
	private MGridView jinzhi_gv;
	private TextView act_jinzhi_hint;
	private NetConnection conn;
	private DBOperate dboperate;
	User user;
	Family family;
	private TextView word_back_title_back;
	private TextView word_back_title_name;
	private TextView word_back_title_right;


	int flag = 0;
	boolean shanchu = false;
	ScrollView mysv;
	LinearLayout upload_ll;
	private ListView listView;
	private RelativeLayout rlsure;
	private LinearLayout rlback;
	private TextView tvsure;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		dboperate = DBOperate.getInstance(this);
		conn = NetConnection.getInstanse();
		this.user = MyApplication.getUser_2();

		// The first family in getList_my() is the one whose followers are shown and to whom the
		// invite is addressed. That list must be non-empty here, or get(0) throws.
		family=(Family) MyApplication.getAboutMyFamily().getList_my().get(0);


		setContentView(R.layout.act_yaoqing);

		// RGB_565 uses two bytes per pixel instead of four, and jt_temp is shown while loading, on
		// failure and for an empty portrait URL.
		options = new DisplayImageOptions.Builder() // 显示图片的相关配置
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp).showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.delayBeforeLoading(0).build();

		listView = (ListView) findViewById(R.id.lvyaoqing);
		rlback = (LinearLayout) findViewById(R.id.back_ll);
		rlsure = (RelativeLayout) findViewById(R.id.right_ll);
		tvsure = (TextView) findViewById(R.id.tv);

		rlback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rlsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Nothing is sent unless at least one follower is checked, so already-present
                // guests alone never trigger an invite.
                if(homekr.size()>0){

                    // Ids are joined with commas and the trailing comma is cut, so ids a and b
                    // give "a,b". An empty homekryaoqing gives an empty second string.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < homekr.size(); i++) {
                        sb.append(homekr.get(i).getUserid() + ",");
                    }
                    if (sb.length() > 0) {
                        sb = sb.delete(sb.length() - 1, sb.length());
                    }
                    StringBuffer sbkr = new StringBuffer();
                    for (int i = 0; i < homekryaoqing.size(); i++) {
                        sbkr.append(homekryaoqing.get(i).getUserid() + ",");
                    }
                    if (sbkr.length() > 0) {
                        sbkr = sbkr.delete(sbkr.length() - 1, sbkr.length());
                    }
                    senRequest(sb.toString(), sbkr.toString());
                }

			}
		});
          senRequestCy();


	}

	/**
	 * Passes the family id, the checked follower ids and the already-present ids to ChatGT, then
	 * closes the screen without waiting for any reply.
	 */
	private void senRequest(String sb,String bkr) {
		ChatGT.getInstanse();
		ChatGT.Yaoqing( family.getFamilyid(), sb,bkr);
		finish();
	}

	/**
	 * Holds the row beans themselves, added and removed only by the row checkbox listener.
	 */
	public ArrayList<Netable> homekr = new ArrayList<Netable>();// 选中的关注者
	/**
	 * Filled by sendRequestKR with followers whose ids appear in the local join records but not
	 * among family members.
	 */
	public ArrayList<Netable> homekryaoqing = new ArrayList<Netable>();// 已加入的客人

	public ArrayList<Netable> homekraa = new ArrayList<Netable>();

	class YaoQingAdapter extends BaseAdapter {

		private Context context;
		List<Netable> list = new ArrayList<Netable>();

		/**
		 * Keeps the passed list rather than a copy, so clear() also empties the activity's
		 * homeFollowers.
		 */
		public YaoQingAdapter(Context context, List<Netable> dayList) {
			this.context = context;
			this.list = dayList;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public Netable getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新创建行视图，不复用convertView
			if (true) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_tianjiaguanzhu, null);
				viewHolder.img = (CircleImageView) convertView
						.findViewById(R.id.act_item_tianjiaguanzhu_img);
				viewHolder.cb = (CheckBox) convertView
						.findViewById(R.id.act_item_tianjiaguanzhu_cb);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.act_item_tianjiaguanzhu_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Netable bean = getItem(position);
			// The bean's caozuo flag carries the checked state across row rebuilds. The checkbox
			// here is freshly inflated and has no listener yet, so this setChecked does not change
			// homekr.
			if (bean.isCaozuo()) {
				viewHolder.cb.setChecked(true);

			} else {
				viewHolder.cb.setChecked(false);
			}
			viewHolder.cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

							if (isChecked) {


								bean.setCaozuo(true);
								homekr.add(bean);
							} else {

								if (homekr.contains(bean)) {
									homekr.remove(bean);
								}
								bean.setCaozuo(false);

							}
						}
					});

			ImageLoader.getInstance().displayImage(bean.getPortrait_200(), viewHolder.img, options);
			String name = bean.getRename();
			// A non-empty rename is shown; otherwise the real name is. rename must be non-null.
			if (! name.equals("")) {
				viewHolder.tv.setText(name);
			} else {
				viewHolder.tv.setText(bean.getRealname());
			}

			return convertView;
		}

		class ViewHolder {
			CircleImageView img;
			CheckBox cb;
			TextView tv;

		}
	}

	private ArrayList<Netable> homeFollowers = new ArrayList<Netable>();
	private ArrayList<Netable> memberkrList = new ArrayList<Netable>();
	/**
	 * Static, so it is shared by every instance of this activity. sendRequestKR replaces it with
	 * the ids getJoin returns for the family.
	 */
	public static ArrayList<String> userList = new ArrayList<String>();

	/**
	 * Built on the main thread with the no-argument constructor, so handleMessage runs there,
	 * where the adapter can be created over homeFollowers and set on the list.
	 */
	private Handler micImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			yaoQingAdapter = new YaoQingAdapter(YaoQingActivity.this,
					homeFollowers);
			listView.setAdapter(yaoQingAdapter);

		};

	};

	/**
	 * Runs on a worker thread after senRequestCy has filled homeFollowers. The member list and
	 * follow list are read again from the first family.
	 */
	private void sendRequestKR() {
		new Thread() {

			public void run() {
				super.run();


				memberkrList = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getMember_list();
				userList.clear();
				userList = dboperate.getJoin(family.getFamilyid());

				// 比较在家和在线的
				if (memberkrList.size() > 0 && userList.size() > 0) {
					// For each member id, the last matching index in userList is removed, leaving
					// joined ids that are not family members. Example: members 1 and 2 with joined
					// 1 and 3 leave 3.
					for (int i = 0; i < memberkrList.size(); i++) {
						boolean isHas=false;
						int e=-1;
						Netable ni = memberkrList.get(i);
						Log.i("members", "自己家的memberkrList id=" + ni.getUserid());
						for (int j = 0; j < userList.size(); j++) {
							String nj = userList.get(j);
							Log.i("members", "在线的 id=" + nj);
							if (ni.getUserid().equals(nj)){
								isHas = true;
								e=j;
							}

						}

						if (isHas&&e!=-1) {
							userList.remove(e);
						}
					}
				}

				Log.i("members", "计算在线客人2" + userList.size());

				ArrayList<Netable> listfollow = new ArrayList<Netable>();
				listfollow = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFollow_list();
				homekraa.clear();
				boolean islive = false;

				int e=-1;
				if (userList.size() > 0&&listfollow.size()>0) {

					// Each remaining joined id is matched against the family's followers. A match
					// adds that follower to homekryaoqing and drops it from homeFollowers, so it
					// is not offered again. Example: joined 3 with followers 3 and 4 leaves only 4
					// to show.
					for (int i = 0; i < userList.size(); i++) {
						for (int j = 0; j < listfollow.size(); j++) {

							islive = false;
							Log.i("member", "循环比较"+ userList.get(i).
									equals(listfollow.get(j).getUserid()));
							if (userList.get(i).equals(listfollow.get(j).getUserid())) {
								islive = true;
								e=j;
							}
							if (islive) {
								Log.i("join", "邀请homekr" + listfollow.get(e).getUserid());
								homekryaoqing.add(
										listfollow.get(e));

								if (homeFollowers.size() > 0) {

									for (int s = 0; s < homeFollowers.size(); s++) {
										if (homeFollowers.get(s).getUserid().equals(listfollow.get(j).getUserid())) {
											homeFollowers.remove(s);
										}
									}
								}
								homeFollowers.remove(listfollow.get(e));
									}
								}
							}

						}
					Log.i("yao", "循环比较" + homeFollowers.size());
					Log.i("yao", "循环比较" + homekryaoqing.size());
					// The list is bound only when at least one follower remains; otherwise no
					// adapter is set.
					if (homeFollowers.size() > 0) {
						micImageHandler.sendEmptyMessage(0);
					}
				}

			}.start();
	}

	/**
	 * Posts the current user id and family id to familyfollow.aspx with action list on a worker
	 * thread. On success the returned list replaces homeFollowers and, if non-empty, starts
	 * sendRequestKR. A null result or any other status leaves the list unbound.
	 */
	private void senRequestCy() {
		Log.i("result", "Contants.gid" + Contants.gid);
		Log.i("result", "family" + ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		new Thread() {
			public void run() {
				super.run();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("self", MyApplication.getUser_2().getUserid());
				map.put("family", family.getFamilyid());
				Netable result = conn.conn("familyfollow.aspx", "list", map);
				Log.i("result", "result===+++" + result);
				if (result != null && "success".equals(result.getResult())) {
					homeFollowers = result.getList();
					if (homeFollowers.size()>0)
						sendRequestKR();
				}
			}
		}.start();
	}

}
