package com.melsatix.he.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通讯录里已注册的用户列表, 按排序字母分组 (每组第一项上显示字母)。
 * 点一项交给 AdapterObject (ContactActivity 打开其详细资料)
 */
public class SortAdapter extends BaseAdapter {
	private List<JiaYuanContact.Tongxujiayuan> list;
	private Context mContext;
	/** 1 添加家人 2 关注家庭 */
	private int flag;
	private AdapterObject adapterObject;
	private DisplayImageOptions options;

	public SortAdapter(Context mContext, List<JiaYuanContact.Tongxujiayuan> list, int flag) {
		this.mContext = mContext;
		this.list = list;
		this.flag = flag;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp).showImageOnFail(R.drawable.jt_temp)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 数据变化时 (搜索过滤) 换掉列表并刷新
	 */
	public void updateListView(List<JiaYuanContact.Tongxujiayuan> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setAdapterObject(AdapterObject adapterObject) {
		this.adapterObject = adapterObject;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JiaYuanContact.Tongxujiayuan getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
			holder = new ViewHolder();
			holder.catalog_word = (TextView) convertView.findViewById(R.id.catalog_word);
			holder.cli_rl = convertView.findViewById(R.id.cli_rl);
			holder.img = (CircleImageView) convertView.findViewById(R.id.item_contact_img);
			holder.name_tv = (TextView) convertView.findViewById(R.id.item_contact_name_tv);
			holder.nick_tv = (TextView) convertView.findViewById(R.id.item_contact_nick_tv);
			holder.join_tv = (TextView) convertView.findViewById(R.id.item_contact_join_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JiaYuanContact.Tongxujiayuan item = list.get(position);

		// 该字母第一次出现的一项显示字母
		char section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalog_word.setVisibility(View.VISIBLE);
			holder.catalog_word.setText(String.valueOf(section));
		} else {
			holder.catalog_word.setVisibility(View.GONE);
		}
		holder.name_tv.setText(item.getContactName());
		holder.nick_tv.setText(item.getName());
		switch (flag) {
		case 1:
			holder.join_tv.setText("添加");
			break;
		case 2:
			holder.join_tv.setText("关注");
			break;
		default:
			holder.join_tv.setText("查看");
			break;
		}
		ImageLoader.getInstance().displayImage(item.getPortrait_200(), holder.img, options);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapterObject != null) {
					adapterObject.getObject(item);
				}
			}
		};
		holder.cli_rl.setOnClickListener(click);
		holder.join_tv.setOnClickListener(click);
		return convertView;
	}

	/** 一项的排序字母, 没有的算 '#' */
	private char getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		return letters == null || letters.length() == 0 ? '#' : letters.toUpperCase().charAt(0);
	}

	/**
	 * 第一个排序字母为 section 的项的位置, 没有则 -1
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView catalog_word;
		View cli_rl;
		CircleImageView img;
		TextView name_tv;
		TextView nick_tv;
		TextView join_tv;
	}

	/**
	 * 点中的通讯录用户
	 */
	public interface AdapterObject {
		public void getObject(JiaYuanContact.Tongxujiayuan it);
	}
}
