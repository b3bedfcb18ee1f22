package com.melsatix.he.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.R;

/**
 * 单选列表: 每行一个字典项, 与当前值相同的一项打勾
 */
public class UserRadioAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mList;
	/**
	 * 当前选中的值, 可为null
	 */
	private String selected;

	public UserRadioAdapter(Context context, String[] list, String selected) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_userradio, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.right_iv = (ImageView) convertView.findViewById(R.id.right_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList[position]);
		// 选中项显示勾
		holder.right_iv.setVisibility(mList[position].equals(selected) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private ImageView right_iv;
	}
}
