/*
 * Binds the people in a room to grid cells. An entry whose portrait_200 is "1" acts as an add
 * slot: it shows the add_b background with no image or name, and opens YaoQingActivity when
 * tapped. Every other entry shows a portrait and name, and tapping it opens the tiren popup for
 * that user id. Each cell is enabled with dc_cv hidden, whatever the entry's state.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.YaoQingActivity;
import com.melsatix.he.chat.ChatGT;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.L;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatKRAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	private List<Netable> mNetable;
	private Context context;
	DisplayImageOptions options;

	/**
	 * Leaves context, the inflater, the list and options all null.
	 */
	public ChatKRAdapter() {
	};

	public ChatKRAdapter(Context context, List<Netable> mNetable) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mNetable = mNetable;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp).delayBeforeLoading(0)
				.build();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {

		return mNetable.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mNetable.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid, null);
			holder = new ViewHolder();
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.dc_cv = (CircleImageView) convertView
					.findViewById(R.id.dc_cv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mNetable != null && mNetable.size() > 0) {
			// getPortrait_200() must be non-null here, since equals is called on it.
			if (mNetable.get(position).getPortrait_200().equals("1")) {
				holder.icon.setBackgroundResource(R.drawable.add_b);
				// Any pending load from the recycled view's previous use is cancelled before the
				// image is cleared, so a late image cannot appear over the add slot.
				imageLoader.cancelDisplayTask(holder.icon);
				holder.icon.setImageDrawable(null);
				holder.tv.setText("");
				holder.icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,YaoQingActivity.class);
						context.startActivity(intent);
					}
				});
			} else {
				// Clears the add_b background a recycled add-slot view may still carry.
				holder.icon.setBackgroundResource(0);
				imageLoader.displayImage(mNetable.get(position)
						.getPortrait_200(), holder.icon, options);

				if (!"".equals(mNetable.get(position).getRename())) {
					holder.tv.setText(mNetable.get(position).getRename());
				} else {
					holder.tv.setText(mNetable.get(position).getRealname());
				}
				// Copied into a final local so the listener removes the user bound now, not
				// whoever the recycled view shows later.
				final String userid = mNetable.get(position).getUserid();
				holder.icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tiren(v, userid);
					}
				});
			}
			L.d("contains");
			holder.tv.setEnabled(true);
			holder.dc_cv.setVisibility(View.GONE);

		}
		return convertView;
	}

	/**
	 * 客人头像弹出"踢人": 请他离开客厅 (exit_passive, 他的手机收到推送后退出), follows 为客厅里的客人
	 */
	private void tiren(View anchor, final String userid) {
		// The popup is focusable and anchored below the tapped icon; its single action dismisses
		// it before the call is made.
		View v = mInflater.inflate(R.layout.tiren, null);
		final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 有背景时点外面才会关闭
		v.findViewById(R.id.tiren_ti).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Joins the user ids of all non-add-slot entries with commas, including the user
				// being removed; for entries u1, an add slot and u3 the result is "u1,u3".
				StringBuffer sb = new StringBuffer();
				for (Netable n : mNetable) {
					if (!"1".equals(n.getPortrait_200())) {
						sb.append(sb.length() > 0 ? "," : "").append(n.getUserid());
					}
				}
				ChatGT.getInstanse();
				// The family id comes from the first entry of getList_my(), which must be
				// non-empty.
				ChatGT.Nativexit(MyApplication.getUser_2().getUserid(), userid,
						MyApplication.getAboutMyFamily().getList_my().get(0).getFamilyid(), sb.toString());
			}
		});
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * 添加一条添加消息
	 */
	public void addNewsItem(Netable netable) {
		// Appends to the shared list without notifying observers; callers must call
		// notifyDataSetChanged for the grid to show it.
		mNetable.add(netable);
	}

	class ViewHolder {
		private CircleImageView icon;
		private TextView tv;
		private CircleImageView dc_cv;

	}
}
