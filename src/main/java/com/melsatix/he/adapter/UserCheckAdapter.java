/*
 * Shows an array of strings as a checkbox list and stores each row's checked state in isCheck,
 * allowing at most three rows to be checked. getView binds the stored state onto a recycled row.
 * The checked-change listener reacts only to user presses and counts the current selection before
 * accepting a new check.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.utils.T;

public class UserCheckAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private String[] mNetable;
	/**
	 * Checked state per row, indexed like mNetable; it stays null when the array is empty.
	 */
	public boolean[] isCheck = null;

	public UserCheckAdapter() {
		super();
	}

	public UserCheckAdapter(Context context, String[] netList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mNetable = netList;
		// An empty array leaves isCheck null, and getView skips binding in that case.
		if (netList.length > 0) {
			isCheck = new boolean[netList.length];
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}		
	}

	@Override
	public int getCount() {
		return mNetable.length;
	}

	@Override
	public Object getItem(int position) {
		return mNetable[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled through a ViewHolder stored in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_usercheck, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check_cb = (CheckBox) convertView.findViewById(R.id.check_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mNetable!=null && mNetable.length>0) {
			final String name = (String)getItem(position);
			holder.name.setText(name);
			// The state comes from isCheck rather than the recycled checkbox; the listener ignores
			// this programmatic change because the button is not pressed.
			holder.check_cb.setChecked(isCheck[position]);
			holder.check_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
	            	if (buttonView.isPressed()) {
	            		int size = 0;
		            	for(int i=0; i<isCheck.length; i++) {
		            		if(isCheck[i]) {
		            			size ++;
		            		}
		            	}
		            	// With two rows checked, size is 2 and the new state is stored. With three
		            	// checked, a fourth check is undone with the "最多可选3项" toast, while
		            	// unchecking is always stored.
		            	if(size<3) {
		            		isCheck[position] = isChecked;
		            	} else {
		            		if(isChecked) {
		            			holder.check_cb.setChecked(false);
		            			T.showShort(context, "最多可选3项");
		            		} else {
		            			isCheck[position] = isChecked;
		            		}
		            	}
	            	}
	            }   
		    }); 
		}
		return convertView;
	}
	
	class ViewHolder {
		private TextView name;
		private CheckBox check_cb;
	}
}
