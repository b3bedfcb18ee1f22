package com.melsatix.he.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;

import java.util.ArrayList;

/**
 * 地区列表(area/areaid): 每行显示地区名
 */
public class UserLocationAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Netable> mList;

	public UserLocationAdapter2(Context context, ArrayList<Netable> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Netable getItem(int position) {
		return mList.get(position);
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
			((ImageView) convertView.findViewById(R.id.right_iv)).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).getArea());
		return convertView;
	}

	class ViewHolder {
		private TextView name;
	}
}
