package com.melsatix.he.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;

import java.util.ArrayList;

/**
 * 家庭公告列表: 发布人, 时间, 内容
 */
public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Netable> mList;

	public NoticeAdapter(Context context, ArrayList<Netable> list) {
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
			convertView = mInflater.inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.hname_tv = (TextView) convertView.findViewById(R.id.hname_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.msg = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Netable bean = mList.get(position);
		holder.hname_tv.setText(bean.getUser_rename());
		holder.time.setText(bean.getTime());
		holder.msg.setText(bean.getCont());
		return convertView;
	}

	class ViewHolder {
		private TextView hname_tv, time, msg;
	}
}
