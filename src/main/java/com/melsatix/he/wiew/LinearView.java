package com.melsatix.he.wiew;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用 LinearLayout 按适配器逐行排出的列表, 可放进 ScrollView 里。
 * setOnClickListener 设置的是每一行的点击监听 (行的 id 由适配器设为其位置), 不是本控件的。
 */
public class LinearView extends LinearLayout {

	private BaseAdapter adapter;
	private OnClickListener onClickListener;

	/** 适配器数据变化时重排所有行 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindLinearLayout();
		}

		@Override
		public void onInvalidated() {
			bindLinearLayout();
		}
	};

	public LinearView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation });
		if (!a.hasValue(0)) {
			setOrientation(VERTICAL);
		}
		a.recycle();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindLinearLayout();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(l);
		}
	}

	private void bindLinearLayout() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, this);
			if (onClickListener != null) {
				v.setOnClickListener(onClickListener);
			}
			addView(v);
		}
	}
}
