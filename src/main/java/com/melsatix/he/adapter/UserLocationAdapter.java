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
 * 地区列表(region/regionid/children): 显示地区名, 有下级(children不为"0")的显示箭头
 */
public class UserLocationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Netable> mList;

	public UserLocationAdapter(Context context, ArrayList<Netable> list) {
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
			holder.right_iv = (ImageView) convertView.findViewById(R.id.right_iv);
			holder.right_iv.setImageResource(R.drawable.right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Netable bean = mList.get(position);
		holder.name.setText(bean.getRegion());
		holder.right_iv.setVisibility(bean.getChildren() != null && !"0".equals(bean.getChildren()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private ImageView right_iv;
	}
}
