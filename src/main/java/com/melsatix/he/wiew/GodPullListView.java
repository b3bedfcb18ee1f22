package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melsatix.he.R;

/**
 * 流年的下拉放大列表: SuperFooterListView (PullFamilyListView 的头部与上拉分页) 加上家庭名,
 * 手指按下列表时回调 OnTouchListener (用来收起软键盘)
 */
public class GodPullListView extends SuperFooterListView {

	private TextView hname_tv;
	private OnTouchListener onTouchListener;

	public GodPullListView(Context context) {
		super(context);
		init();
	}

	public GodPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View header = (View) getHeaderImageView().getParent();
		hname_tv = (TextView) header.findViewById(R.id.hname_tv);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && onTouchListener != null) {
			onTouchListener.onTouch();
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 头部的家庭徽章 */
	@Override
	public CircleImageView getHader_upload() {
		return (CircleImageView) super.getHader_upload();
	}

	/** 头部的家庭名 */
	public TextView getHname_tv() {
		return hname_tv;
	}

	public void setOnT(OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	/**
	 * 列表被按下
	 */
	public interface OnTouchListener {
		public void onTouch();
	}
}
