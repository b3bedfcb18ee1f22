/*
 * Lets the user pick followers of their first family to forbid, and then sends those picks to the
 * server. On start it reads a mode flag and the list of users already forbidden from the intent.
 * It then asks for the family's follower list, which comes back to the handler as message 1. That
 * handler removes users who are already forbidden and fills a checkbox list whose rows write their
 * checked state into the shared Bean objects. The confirm button joins the checked user ids and
 * posts them to one of two forbid actions. The reply comes back as message 3; on success the
 * activity sets result 1 and finishes.
 */
package com.melsatix.he;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.ChengYuanOrGuanzhu;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TianJiaJinZhiActivity extends BaseActivity {
	private ListView act_tianjiajinzhi_lv;
	JinZhiLaiAdapter jinZhiLaiAdapter;
	ProgressBar center_progress;
	DisplayImageOptions options;
	/**
	 * Set from the "laiyuan" extra: 1 sets the first title and uses forbid_chat_add, 2 sets the
	 * second title and uses forbid_post_add. With the default 0 the title stays unset and confirm
	 * sends nothing.
	 */
	int flag = 0;
	/**
	 * Stays null until the follower list arrives, so confirm clicks before then are ignored.
	 */
	List<Bean> beanList;
	Context context = TianJiaJinZhiActivity.this;
	User user;
	BaseReponse baseReponse;
	Family family;
	/**
	 * Users already forbidden, taken from the "jzl" extra; it may be null, in which case nothing
	 * is filtered out.
	 */
	JinZhiActivity.JinZhiList jinZhiList;
	boolean isChange = false;
	@Override
	public void init() {
		flag = getIntent().getIntExtra("laiyuan", 0);
		jinZhiList = (JinZhiActivity.JinZhiList) getIntent().getExtras().getSerializable("jzl");
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.delayBeforeLoading(0)
				.build();
		user = MyApplication.getUser_2();
		// The family list must have at least one entry, otherwise get(0) throws
		// IndexOutOfBoundsException.
		family = (Family) MyApplication.getAboutMyFamily().getList_my().get(0);
		setContentView(R.layout.act_tianjiajinzhi);
		initView();
	}

	private void guanZhuLieBiao() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		// The code 1 passed here becomes msg.what on the handler, which routes the reply to the
		// list branch.
		getDatas("familyfollow.aspx", "list", map, 1, handler,
				ChengYuanOrGuanzhu.class);
	}

	private void initView() {
		act_tianjiajinzhi_lv = (ListView) findViewById(R.id.act_tianjiajinzhi_lv);
		jinZhiLaiAdapter = new JinZhiLaiAdapter();
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		act_tianjiajinzhi_lv.setAdapter(jinZhiLaiAdapter);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		word_back_title_name = (TextView) findViewById(R.id.back_title_name);
		word_back_title_right = (TextView) findViewById(R.id.back_title_right_tv);
		word_back_title_right.setOnClickListener(this);
		word_back_title_right.setText("确定");
		switch (flag) {
		case 1:
			word_back_title_name.setText("禁止来我家");
			break;
		case 2:
			word_back_title_name.setText("禁止浏览流年");
			break;

		}
		// The request is only sent after the progress bar and list view are bound, because the
		// handler uses both.
		guanZhuLieBiao();
	}

	private TextView word_back_title_name, word_back_title_right;

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		case R.id.back_title_right_tv:
			if (beanList != null) {
				if (beanList.size() > 0) {
					switch (flag) {
					case 1:
						addChuanmenDate();
						break;
					case 2:
						addLiuNianDate();
						break;
					}
				}
			}
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The codes match those given to getDatas: 1 is the follower list and 3 is the forbid
			// submission.
			int id = msg.what;
			switch (id) {
			case 1:
				center_progress.setVisibility(View.GONE);
				act_tianjiajinzhi_lv.setVisibility(View.VISIBLE);
				ChengYuanOrGuanzhu chengYuanOrGuanzhu = (ChengYuanOrGuanzhu) msg.obj;
				if (chengYuanOrGuanzhu != null) {
					if ("success".equals(chengYuanOrGuanzhu.getResult())) {
						beanList = chengYuanOrGuanzhu.getList();
						// drop the users that are already forbidden
						if (jinZhiList != null) {
							List<JinZhiActivity.JinZhi> jinZhi = jinZhiList.getList();
							if (jinZhi != null && jinZhi.size() != 0) {
								for (int j = 0; j < jinZhi.size(); j++) {
									if (beanList.size() > 0) {
										// Going backwards keeps indices stable after a removal.
										// With ids [a,b,b] and b forbidden, i=2 and i=1 are
										// removed and a stays; going forwards would skip the
										// second b.
										for (int i = beanList.size() - 1; i >= 0; i--) {
											if (beanList.get(i).getUserid()
													.equals(jinZhi.get(j).getUserid())) {
												beanList.remove(i);
											}
										}
									}
								}
							}
						}
						// The adapter's ArrayList holds the same Bean references as beanList, so
						// checkbox toggles in rows are what addChuanmenDate and addLiuNianDate
						// later read.
						jinZhiLaiAdapter.addDate(beanList);
					} else {
						T.showLong(context, "获取数据失败！");
					}
				}
				break;
			case 3:
				center_progress.setVisibility(View.GONE);
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if ("success".equals(baseReponse.getResult())) {
						// Result code 1 tells the caller that the forbidden list changed.
						setResult(1);
						finish();
					} else {
						T.showLong(context, "出现异常，请重试！");
					}
				}
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Result 1 is reported on back only when isChange is set; otherwise the caller gets the
		// default result.
		if (isChange) {
			setResult(1);
		}
		super.onBackPressed();
	}

	/**
	 * Collects the ids of checked beans into a comma-separated string. For example, checked ids 7
	 * and 9 give "7,9," and the trailing comma is cut to "7,9". With nothing checked the activity
	 * finishes without a request or a result.
	 */
	private void addChuanmenDate() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < beanList.size(); i++) {
			boolean f = beanList.get(i).isCaozuo();
			if (f) {
				buffer.append(beanList.get(i).getUserid()).append(",");
			}
		}
		String x = buffer.toString();
		if (x.equals("")) {
			finish();
		} else {
			x = x.substring(0, x.length() - 1);
			map.put("users", x);
			center_progress.setVisibility(View.VISIBLE);
			getDatas("familysetting.aspx", "forbid_chat_add", map, 3, handler,
					BaseReponse.class);
		}
	}

	/**
	 * Same selection and trimming as addChuanmenDate, but it posts to the forbid_post_add action.
	 */
	private void addLiuNianDate() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < beanList.size(); i++) {
			boolean f = beanList.get(i).isCaozuo();
			if (f) {
				buffer.append(beanList.get(i).getUserid()).append(",");
			}
		}
		String x = buffer.toString();
		if (x.equals("")) {
			finish();
		} else {
			x = x.substring(0, x.length() - 1);
			map.put("users", x);
			center_progress.setVisibility(View.VISIBLE);
			getDatas("familysetting.aspx", "forbid_post_add", map, 3, handler,
					BaseReponse.class);
		}
	}

	class JinZhiLaiAdapter extends BaseAdapter {
		List<Bean> list = new ArrayList<Bean>();

		@Override
		public int getCount() {
			return list.size();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Null or empty input is ignored, and lists that are added keep appending to the rows
		 * already shown.
		 */
		public void addDate(List<Bean> beanList) {
			if (beanList != null && beanList.size() > 0) {
				list.addAll(beanList);
				notifyDataSetChanged();
			}
		}

		@Override
		public Bean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// always inflate a fresh row, recycled views are not reused
			if (true) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(TianJiaJinZhiActivity.this)
						.inflate(R.layout.item_tianjiaguanzhu, null);
				viewHolder.img = (CircleImageView) convertView.
						findViewById(R.id.act_item_tianjiaguanzhu_img);
				viewHolder.cb = (CheckBox) convertView
						.
						findViewById(R.id.act_item_tianjiaguanzhu_cb);
				viewHolder.tv = (TextView) convertView
						.
						findViewById(R.id.act_item_tianjiaguanzhu_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Bean bean = getItem(position);
			// The checkbox is set from the bean before the listener is attached, so this
			// setChecked does not write back into the bean.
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
							// The listener captures this row's bean, so the selection survives
							// scrolling and stays in beanList.
							if (isChecked) {
								bean.setCaozuo(true);
							} else {
								bean.setCaozuo(false);
							}
						}
					});
			// An empty URL, a failed load or a load in progress all show the jt_temp placeholder,
			// as set in options.
			ImageLoader.getInstance().displayImage(bean.getPortrait_200(),
					viewHolder.img, options);
			// The display name uses rename when it is non-null and non-empty, and falls back to
			// realname otherwise.
			String name = bean.getRename();
			if (name != null && !name.equals("")) {
				viewHolder.tv.setText(name);
			} else {
				viewHolder.tv.setText(bean.getRealname());
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's image, checkbox and label, stored as the row view's tag.
	 */
	class ViewHolder {
		CircleImageView img;
		CheckBox cb;
		TextView tv;
	}

}
