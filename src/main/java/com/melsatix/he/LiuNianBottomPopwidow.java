/*
 * Builds a bottom popup with five items (camera, video, phone, jiayuan, cancel). A tap on any item
 * closes it and passes the tapped view to the registered listener, which tells the items apart by
 * view id.
 */
package com.melsatix.he;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class LiuNianBottomPopwidow extends
		PopupWindow implements View.OnClickListener {
	public interface OnPopupWindowClickListener {
		void onPopupWindowItemClick(View v);
	}

	private Context mContext;
	private OnPopupWindowClickListener listener;

	public LiuNianBottomPopwidow(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		View contentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_liunian_bottom, null);
		// setting click listeners
		contentView.findViewById(R.id.item_bottom_publish_camera).setOnClickListener(this);
		contentView.findViewById(R.id.item_bottom_publish_video).setOnClickListener(this);
		contentView.findViewById(R.id.item_bottom_publish_phone).setOnClickListener(this);
		contentView.findViewById(R.id.item_bottom_publish_jiayuan).setOnClickListener(this);
		contentView.findViewById(R.id.item_bottom_publish_cancel).setOnClickListener(this);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// On older Android versions a PopupWindow needs a background for outside touches and the
		// back key to dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setContentView(contentView);
	}

	public void setListener(OnPopupWindowClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The popup closes before the callback, so it also closes when no listener is set.
		dismiss();
		if (listener != null) {
			listener.onPopupWindowItemClick(v);
			dismiss();
		}
	}
}
