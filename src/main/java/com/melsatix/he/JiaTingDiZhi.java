/*
 * Lists the delivery addresses of one family and lets the user open one for editing, add a new
 * one, or delete one with a long press. The family id comes from the "cfr" extra when the
 * launching screen passed one; otherwise it is the first family in MyApplication's list.
 * getHomeList and deleteAddress send requests through getDatas with codes 1 and 2, and handler
 * reads each answer under the same code. Code 1 rebuilds the adapter and reveals the scroll view,
 * and code 2 reloads the list after a successful delete. The editor is started with request code
 * 1, and a result code of 1 from it triggers another reload.
 */
package com.melsatix.he;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.CreatFamilyResult;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.LinearView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家庭地址
 *
 */
public class JiaTingDiZhi extends BaseActivity {
	private ScrollView mysv;
	private LinearView more_lv;
	private ArrayList<HomeAddress> haList = new ArrayList<HomeAddress>();
	HomeAdapter homeAdapter;
	Family family;
	User user;
	int flag;
	CreatFamilyResult creatFamilyResult;
	private ProgressBar center_progress;
	
	@Override
	public void init() {
		setContentView(R.layout.act_jiatingdizhi);
		flag = getIntent().getIntExtra("laiyuan", 0);
		creatFamilyResult = (CreatFamilyResult) getIntent().getSerializableExtra("cfr");
		
		// 通过判断intent是否有值，决定家庭的ID
		if (creatFamilyResult == null) {
			family = (Family) MyApplication.getAboutMyFamily().getList_my().get(0);
		} else {
			family = new Family();
			family.setFamilyid(creatFamilyResult.getFamilyid());
		}
		user = MyApplication.getUser_2();
		findViewById(R.id.act_jiatingdizhi_add_layout).setOnClickListener(this);
		mysv = (ScrollView) findViewById(R.id.mysv);
		
		more_lv = (LinearView) findViewById(R.id.more_lv);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		((TextView)findViewById(R.id.back_title_name)).setText("家庭地址");
		more_lv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked row's id is its adapter position, because getView calls
				// setId(position) on every row it returns. The address goes to the editor in mode
				// 9, which is edit, as a Serializable extra.
				HomeAddress homeAddress = homeAdapter.getItem(v.getId());

				Intent intent = new Intent(JiaTingDiZhi.this,
						JiaTingDiZhi_ZengGai.class);

				intent.putExtra("laiyuan", 9);
				Bundle bundle = new Bundle();
				bundle.putSerializable("homeAddress", homeAddress);

				intent.putExtras(bundle);
				startActivityForResult(intent, 1);

			}
		});
		getHomeList();
	}
	
	// 删除地址
		private void deleteAddress(HomeAddress homeAddress) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("self", user.getUserid());
			map.put("family", family.getFamilyid());
			// The address is named by its receiver id, alongside the user and family ids.
			map.put("receiver", homeAddress.getReceiverid());
			getDatas("familyaddress.aspx", "delete", map, 2, handler,
					BaseReponse.class);
		}

		Handler handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					HomeBase base = (HomeBase) msg.obj;
					if (base != null) {
						if ("success".equals(base.getResult())) {
							// When a success answer carries no list, the previous haList is kept
							// and shown again. Any result other than "success" or "none" leaves
							// the progress bar up and the list hidden.
							if (base.getList()!= null) {
								haList = (ArrayList<HomeAddress>) base
										.getList();
							}
							homeAdapter = new HomeAdapter(haList);
							// removeAllViews drops the current child rows before the new adapter
							// is attached.
							more_lv.removeAllViews();
							more_lv.setAdapter(homeAdapter);
							center_progress.setVisibility(View.GONE);
							mysv.setVisibility(View.VISIBLE);
						}else if ("none".equals(base.getResult())) {
							haList = new ArrayList<JiaTingDiZhi.HomeAddress>();
							homeAdapter = new HomeAdapter(haList);
							more_lv.removeAllViews();
							more_lv.setAdapter(homeAdapter);
							center_progress.setVisibility(View.GONE);
							mysv.setVisibility(View.VISIBLE);
						}
					}
					break;
				case 2:// 删除地址
					BaseReponse baseReponse = (BaseReponse) msg.obj;
					if (baseReponse != null) {
						// A successful delete is followed by a full reload of the list, not a
						// local removal of the row.
						if (baseReponse.getResult().equals("success")) {
							getHomeList();
						} else {
							T.showLong(JiaTingDiZhi.this, "删除失败");
						}
					}
					break;
				}
			};
		};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the edit and the add screens are started with request code 1. The editor sets
		// result 1 only after a success answer, so backing out of it causes no reload.
		if (requestCode == 1 && resultCode == 1) {
			getHomeList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 获取地址列表
		private void getHomeList() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("self", user.getUserid());
			if (creatFamilyResult == null) {
				map.put("family", family.getFamilyid());
			} else {
				map.put("family", creatFamilyResult.getFamilyid());
			}
			getDatas("familyaddress.aspx", "list", map, 1, handler,
					HomeBase.class);
		}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.act_jiatingdizhi_add_layout:
			// Mode 10 opens the editor to add a new address for the first family in the list.
			startToActivity(10);
			break;
		default:
			break;
		}

	}
	// 新增家庭地址
		private void startToActivity(int source) {
			Intent intent = new Intent(JiaTingDiZhi.this,
					JiaTingDiZhi_ZengGai.class);
			intent.putExtra("laiyuan", source);
			startActivityForResult(intent, 1);

		}
	class HomeAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this default with the caller's list reference, so setdata and
		 * clear act on that same list, which is haList here.
		 */
		ArrayList<HomeAddress> list = new ArrayList<JiaTingDiZhi.HomeAddress>();

		public HomeAdapter(ArrayList<HomeAddress> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		public void setdata(List<HomeAddress> list) {
			// A null or empty list is ignored, and no redraw is requested.
			if (list != null && list.size() > 0) {
				this.list.addAll(list);
				notifyDataSetChanged();
			}
		}

		public void clear() {
			list.clear();
		}

		@Override
		public HomeAddress getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Always 0; rows are told apart by position instead, which getView stores as each row
			// view's id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled views carry their ViewHolder in the tag, so the findViewById lookups run
			// only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(JiaTingDiZhi.this).inflate(
						R.layout.item_dizhi, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_dizhi_name_tv);
				holder.adress = (TextView) convertView
						.findViewById(R.id.item_dizhi_ardess_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setId(position);
			HomeAddress homeAddress = getItem(position);
			holder.name.setText(homeAddress.getLinkman());
			// Region and street address are joined with no separator between them.
			holder.adress.setText(homeAddress.getRegion()
					+ homeAddress.getAddress());
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The address is looked up again by the view's id when the long press happens.
					// Deletion runs only if the user confirms the dialog.
					final HomeAddress homeAddress = homeAdapter.getItem(v
							.getId());
					new AlertDialog.Builder(JiaTingDiZhi.this)
							.setTitle("提示")
							.setMessage("是否删除该地址？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											deleteAddress(homeAddress);
										}
									}).show();
					return true;
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView adress;

		}

	}

	class HomeBase extends BaseReponse {
		/**
		 * Response type for the list request. Its list may be null, which handler case 1 tolerates
		 * by keeping the old list.
		 */
		List<HomeAddress> list;

		public List<HomeAddress> getList() {
			return list;
		}

		public void setList(List<HomeAddress> list) {
			this.list = list;
		}

	}

	/**
	 * Serializable so that a row can be put in a Bundle and read back by the editor screen.
	 * receiverid is the key used in delete and edit requests, and regionid is what the editor
	 * sends as the region.
	 */
	class HomeAddress implements Serializable {
		String linkman;
		String address;
		String region;
		String postcode;
		String userid;
		String receiverid;
		String regionid;

		public String getRegionid() {
			return regionid;
		}

		public void setRegionid(String regionid) {
			this.regionid = regionid;
		}

		public String getReceiverid() {
			return receiverid;
		}

		public void setReceiverid(String receiverid) {
			this.receiverid = receiverid;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getLinkman() {
			return linkman;
		}

		public void setLinkman(String linkman) {
			this.linkman = linkman;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPostcode() {
			return postcode;
		}

		public void setPostcode(String postcode) {
			this.postcode = postcode;
		}
	}
}
