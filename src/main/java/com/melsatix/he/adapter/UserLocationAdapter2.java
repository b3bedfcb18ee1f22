package com.melsatix.he.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;

import java.util.ArrayList;

/**
 * 地区列表(area/areaid): 每行显示地区名, 没有下级箭头
 */
public class UserLocationAdapter2 extends UserLocationAdapter {

	public UserLocationAdapter2(Context context, ArrayList<Netable> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.name)).setText(getItem(position).getArea());
		view.findViewById(R.id.right_iv).setVisibility(View.GONE);
		return view;
	}
}
