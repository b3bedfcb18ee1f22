/*
 * Shows and edits one of two block lists for the current user's family, chosen by the "laiyuan"
 * extra: 1 uses the forbid_chat actions and 2 the forbid_post actions. init reads the mode, and
 * initView sets the titles and requests the matching list. The Handler turns each reply into a
 * JinZhiLaiAdapter for the grid. In delete mode, held in shanchu, the user moves entries out of
 * the adapter into deteleList. Save sends their ids to the server, while cancel or a failed save
 * puts them back. A trailing tile opens TianJiaJinZhiActivity, and result code 1 from it reloads
 * the list.
 */
package com.melsatix.he;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.melsatix.he.wiew.MGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JinZhiActivity extends BaseActivity {
	private TextView act_jinzhi_hint;
	private MGridView jinzhi_gv;
	LinearLayout upload_ll;
	private TextView word_back_title_back;
	private TextView word_back_title_name;
	private TextView word_back_title_right;
	ScrollView mysv;
	Family family;
	User user;
	/**
	 * Mode from the "laiyuan" extra: 1 selects the forbid_chat actions, 2 the forbid_post actions,
	 * and any other value makes no request.
	 */
	int flag = 0;
	JinZhiList jinZhiList;
	JinZhiLaiAdapter jinZhiLaiAdapter;
	BaseReponse baseReponse;
	Context context = this;
	DisplayImageOptions options;
	/**
	 * True while the grid is in delete mode: each user tile shows its remove icon, and the title
	 * bar reads cancel/save instead of back.
	 */
	boolean shanchu = false;
	/**
	 * Entries removed in delete mode but not yet confirmed; emptied after every save reply, cancel
	 * or restore, and put back into the adapter unless the save succeeded.
	 */
	List<JinZhi> deteleList = new ArrayList<JinZhi>();

	@Override
	public void init() {
		flag = this.getIntent().getIntExtra("laiyuan", 0);
		user = MyApplication.getUser_2();
		// Uses the first entry of the user's own family list, so that list must hold at least one
		// family.
		family = (Family) MyApplication.getAboutMyFamily().getList_my().get(0);
		setContentView(R.layout.act_jinzhi);
		// Avatars are cached in memory and on disc, decoded as RGB_565, and show the jt_temp
		// placeholder while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp).delayBeforeLoading(0)
				.build();
		initView();
	}

	/**
	 * Shows the loading overlay and requests the post-forbid list for this user and family; the
	 * reply is handled in case 2 of handler as a JinZhiList.
	 */
	private void jinZhiLiuNian() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		getDatas("familysetting.aspx", "forbid_post_list", map, 2, handler,
				JinZhiList.class);

	}

	/**
	 * Shows the loading overlay and requests the chat-forbid list; the reply is handled in case 1
	 * of handler.
	 */
	private void jinZhiChuanMen() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		getDatas("familysetting.aspx", "forbid_chat_list", map, 1, handler,
				JinZhiList.class);

	}

	private void initView() {
		jinzhi_gv = (MGridView) findViewById(R.id.act_jinzhi_gv);
		word_back_title_back = (TextView) findViewById(R.id.word_back_title_back);
		word_back_title_name = (TextView) findViewById(R.id.word_back_title_name);
		word_back_title_right = (TextView) findViewById(R.id.word_back_title_right);
		word_back_title_right.setOnClickListener(this);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		act_jinzhi_hint = (TextView) findViewById(R.id.act_jinzhi_hint);
		mysv = (ScrollView) findViewById(R.id.mysv);
		word_back_title_back.setOnClickListener(this);
		word_back_title_right.setText("");
		word_back_title_back.setText("返回");
		upload_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// swallow touches while the loading overlay is shown
				return true;
			}
		});
		// Only modes 1 and 2 set titles and load data; the request runs after the views are found
		// because it shows upload_ll.
		switch (flag) {
		case 1:
			word_back_title_name.setText("禁止来我家");
			act_jinzhi_hint.setText("把关注我家的用户放到这里,将不允许进入我家客厅");
			jinZhiChuanMen();
			break;
		case 2:
			word_back_title_name.setText("禁止浏览流年");
			act_jinzhi_hint.setText("把关注我家的用户放到这里,将不能接收我家的流年");
			jinZhiLiuNian();
			break;

		default:
			break;
		}

	}

	/**
	 * Sets the title bar to match shanchu: cancel and save in delete mode, back and an empty right
	 * label otherwise.
	 */
	private void updatUI() {
		if (shanchu) {
			word_back_title_back.setText("取消");
			word_back_title_right.setText("保存");
		} else {
			word_back_title_back.setText("返回");
			word_back_title_right.setText("");
		}

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// In delete mode back acts as cancel: pending removals are appended back to the adapter,
		// so restored users end up after the remaining ones, and deteleList is emptied only after
		// addDate has copied it.
		case R.id.word_back_title_back:
			if (shanchu) {
				shanchu = false;
				jinZhiLaiAdapter.addDate(deteleList);
				updatUI();
				jinZhiLaiAdapter.notifyDataSetChanged();
				deteleList.clear();
			} else {
				finish();
			}

			break;
		case R.id.word_back_title_right:
			// Save with nothing removed just leaves delete mode locally; the adapter may still be
			// null if no list reply has arrived, hence the check.
			if (deteleList.size() == 0) {
				shanchu = false;
				if (null != jinZhiLaiAdapter)
					jinZhiLaiAdapter.notifyDataSetChanged();
				updatUI();
			} else {
				switch (flag) {
				case 1:
					addChuanmenDate();
					break;
				case 2:
					addLiuNianDate();
					break;

				default:
					break;
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Sends the pending removals for the chat-forbid list as one comma-joined string, e.g. ids a,
	 * b, c become "a,b,c", with no comma after the last id; the reply is handled in case 3.
	 */
	private void addChuanmenDate() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < deteleList.size(); i++) {
			if (i == deteleList.size() - 1)
				buffer.append(deteleList.get(i).getUserid());
			else
				buffer.append(deteleList.get(i).getUserid()).append(",");
		}
		map.put("users", buffer.toString());
		getDatas("familysetting.aspx", "forbid_chat_delete", map, 3, handler,
				BaseReponse.class);

	}

	/**
	 * Same as addChuanmenDate but for the post-forbid list, with the reply handled in case 4.
	 */
	private void addLiuNianDate() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < deteleList.size(); i++) {
			if (i == deteleList.size() - 1)
				buffer.append(deteleList.get(i).getUserid());
			else
				buffer.append(deteleList.get(i).getUserid()).append(",");
		}
		map.put("users", buffer.toString());
		getDatas("familysetting.aspx", "forbid_post_delete", map, 4, handler,
				BaseReponse.class);
	}

	/**
	 * Bound to the looper of the thread that constructs the activity; cases 1 and 2 receive the
	 * list loads, cases 3 and 4 the save replies.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// "success" shows the returned users, and "none" an empty list so the add and delete
			// tiles still appear; any other result shows a network toast and leaves any earlier
			// adapter in place.
			case 1:
				upload_ll.setVisibility(View.GONE);
				mysv.setVisibility(View.VISIBLE);
				jinZhiList = (JinZhiList) msg.obj;
				if (null != jinZhiList) {
					if ("success".equals(jinZhiList.getResult())) {
						jinZhiLaiAdapter = new JinZhiLaiAdapter(
								jinZhiList.getList());
						jinzhi_gv.setAdapter(jinZhiLaiAdapter);
					} else if ("none".equals(jinZhiList.getResult())) {
						jinZhiLaiAdapter = new JinZhiLaiAdapter(
								new ArrayList<JinZhi>());
						jinzhi_gv.setAdapter(jinZhiLaiAdapter);
					} else {
						T.showLong(context, "网络不给力");
					}
				}
				break;
			// Same as case 1, plus a toast when the reply object itself is null.
			case 2:
				jinZhiList = (JinZhiList) msg.obj;
				upload_ll.setVisibility(View.GONE);
				mysv.setVisibility(View.VISIBLE);
				if (null != jinZhiList) {
					if ("success".equals(jinZhiList.getResult())) {
						jinZhiLaiAdapter = new JinZhiLaiAdapter(
								jinZhiList.getList());
						jinzhi_gv.setAdapter(jinZhiLaiAdapter);
					} else if ("none".equals(jinZhiList.getResult())) {
						jinZhiLaiAdapter = new JinZhiLaiAdapter(
								new ArrayList<JinZhi>());
						jinzhi_gv.setAdapter(jinZhiLaiAdapter);
					} else {
						T.showLong(context, "网络不给力");
					}
				} else
					T.showLong(context, "网络不给力");
				break;
			// A successful delete keeps the entries removed, since they left the adapter when
			// their icons were tapped; a failed or null reply restores them. Either way delete
			// mode ends and deteleList is emptied.
			case 3:
				upload_ll.setVisibility(View.GONE);
				baseReponse = (BaseReponse) msg.obj;
				if (null != baseReponse) {
					if ("success".equals(baseReponse.getResult())) {
						shanchu = false;
						jinZhiLaiAdapter.notifyDataSetChanged();
						updatUI();
						deteleList.clear();
					} else {
						shanchu = false;
						jinZhiLaiAdapter.addDate(deteleList);
						updatUI();
						jinZhiLaiAdapter.notifyDataSetChanged();
						deteleList.clear();
					}
				} else {
					shanchu = false;
					jinZhiLaiAdapter.addDate(deteleList);
					updatUI();
					jinZhiLaiAdapter.notifyDataSetChanged();
					deteleList.clear();
				}
				break;
			// Save reply for the post-forbid list, handled the same way as case 3.
			case 4:
				upload_ll.setVisibility(View.GONE);
				baseReponse = (BaseReponse) msg.obj;
				if (null != baseReponse) {
					if ("success".equals(baseReponse.getResult())) {
						shanchu = false;
						jinZhiLaiAdapter.notifyDataSetChanged();
						updatUI();
						deteleList.clear();
					} else {
						shanchu = false;
						jinZhiLaiAdapter.addDate(deteleList);
						updatUI();
						jinZhiLaiAdapter.notifyDataSetChanged();
						deteleList.clear();
					}
				} else {
					shanchu = false;
					jinZhiLaiAdapter.addDate(deteleList);
					updatUI();
					jinZhiLaiAdapter.notifyDataSetChanged();
					deteleList.clear();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Reply shape for both list requests: the result field from BaseReponse plus the blocked
	 * users. It is Serializable so startToOther can put it in a Bundle.
	 */
	class JinZhiList extends BaseReponse implements Serializable {
		private static final long serialVersionUID = 1L;
		List<JinZhi> list;

		public List<JinZhi> getList() {
			return list;
		}

		public void setList(List<JinZhi> list) {
			this.list = list;
		}

	}

	/**
	 * Grid adapter over the live user list. It keeps the list it is given, not a copy, so removals
	 * and clear() also change the JinZhiList.getList() it came from.
	 */
	class JinZhiLaiAdapter extends BaseAdapter {

		List<JinZhi> list = new ArrayList<JinZhi>();

		public JinZhiLaiAdapter(List<JinZhi> l) {
			list = l;
		}

		/**
		 * Two extra tiles follow the users: position list.size() is the add tile and list.size()+1
		 * the delete-mode tile. With 3 users the count is 5: positions 0 to 2 are users, 3 is add
		 * and 4 is delete.
		 */
		@Override
		public int getCount() {
			return list.size() + 2;
		}

		public void clear() {
			list.clear();
		}

		/**
		 * Appends and refreshes only for a non-empty list; null or empty input is ignored.
		 */
		public void addDate(List<JinZhi> l) {
			if (null != l && l.size() > 0) {
				list.addAll(l);
				notifyDataSetChanged();
			}

		}

		@Override
		public JinZhi getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// always inflate a fresh item view; recycled views would keep old listeners and states
			if (null == viewHolder) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(JinZhiActivity.this).inflate(
						R.layout.item_jinzhi, null);
				viewHolder.img = (CircleImageView) convertView
						.findViewById(R.id.act_jinzhi_img);

				viewHolder.jia_icon = (ImageView) convertView
						.findViewById(R.id.act_jinzhi_jian);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.act_jinzhi_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only user positions may call getItem, because the two tile positions lie past the
			// end of list.
			if (position < list.size()) {
				final JinZhi jinZhi = getItem(position);
				if (shanchu) {
					viewHolder.jia_icon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.jia_icon.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(
						jinZhi.getPortrait_200(), viewHolder.img, options);
				// Tapping the remove icon, shown only in delete mode, moves this user from the
				// adapter into deteleList; nothing is sent until save.
				viewHolder.jia_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deteleList.add(jinZhi);
						list.remove(jinZhi);
						jinZhiLaiAdapter.notifyDataSetChanged();
					}
				});

				// A non-empty rename is shown in place of the real name.
				String name = jinZhi.getRename();
				if (name != null && !name.equals("")) {
					viewHolder.tv.setText(name);
				} else {
					viewHolder.tv.setText(jinZhi.getRealname());
				}
			} else if (position == list.size()) {
				// Add tile: in delete mode a tap cancels deletion and restores pending entries,
				// and otherwise it opens the add screen.
				viewHolder.img.setImageResource(R.drawable.add_b);
				viewHolder.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (shanchu) {
							shanchu = false;
							jinZhiLaiAdapter.addDate(deteleList);
							updatUI();
							jinZhiLaiAdapter.notifyDataSetChanged();
							deteleList.clear();
						} else {
							startToOther();
						}

					}
				});
			} else {
				// Delete-mode tile: toggles shanchu and restores pending entries when switching
				// off. It does nothing while the list is empty, including after every user has
				// been removed in delete mode.
				viewHolder.img.setImageResource(R.drawable.adddda_b);
				viewHolder.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (list.size() > 0) {
							if (shanchu) {
								shanchu = false;
								jinZhiLaiAdapter.addDate(deteleList);
								updatUI();
								jinZhiLaiAdapter.notifyDataSetChanged();
								deteleList.clear();
							} else {
								shanchu = true;
								updatUI();
								jinZhiLaiAdapter.notifyDataSetChanged();

							}

						}

					}
				});
			}
			return convertView;
		}

	}

	class ViewHolder {
		CircleImageView img;
		TextView tv;
		ImageView jia_icon;
	}

	/**
	 * One blocked user from the list reply; the name comes from rename or realname, and the avatar
	 * from portrait_200.
	 */
	class JinZhi implements Serializable {
		private static final long serialVersionUID = 1L;
		String userid, realname, rename, portrait;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getRename() {
			return rename;
		}

		public void setRename(String rename) {
			this.rename = rename;
		}

		public String getPortrait() {
			return portrait;
		}

		public void setPortrait(String portrait) {
			this.portrait = portrait;
		}

		public String getPortrait_200() {
			return portrait_200;
		}

		public void setPortrait_200(String portrait_200) {
			this.portrait_200 = portrait_200;
		}

		String portrait_200;
	}

	/**
	 * Opens TianJiaJinZhiActivity with the same mode and the current JinZhiList under "jzl", for
	 * request code 1. Because the adapter shares that list, it carries the adapter's current
	 * contents.
	 */
	void startToOther() {
		Intent intent = new Intent(this, TianJiaJinZhiActivity.class);
		Bundle bundle = null;
		switch (flag) {
		case 1:
			intent.putExtra("laiyuan", flag);

			break;
		case 2:
			intent.putExtra("laiyuan", flag);
			break;

		default:
			break;
		}
		bundle = new Bundle();
		bundle.putSerializable("jzl", jinZhiList);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			jinZhiLaiAdapter.clear();
			switch (flag) {
			case 1:
				jinZhiChuanMen();

				break;
			case 2:

				jinZhiLiuNian();
				break;

			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
