/*
 * A dialog that shows two text items from `center_dialog`. The caller calls `initView(item1)`
 * before showing it and may set a listener. A click on either item closes the dialog and passes
 * the clicked view on.
 */
package com.melsatix.he;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatix.he.utils.SystemTool;

public class Jiayuan_pic_video_Dialog extends Dialog implements View.OnClickListener {
	private OnDialogClickListener listener;
	private Context mContext;
	TextView tv1,tv2;
	/**
	 * Both constructors store mContext, which initView reads for the screen width.
	 */
	public Jiayuan_pic_video_Dialog(Context context) {
		super(context,R.style.CustomProgressDialog);
		this.mContext = context;
	}

	public Jiayuan_pic_video_Dialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * Returns this so construction, `initView` and `show` can be chained; only the first item's
	 * text is set here.
	 */
	public Jiayuan_pic_video_Dialog initView(String item1) {
		View popupView = LayoutInflater.from(getContext()).inflate(
				R.layout.center_dialog, null);
		tv2 = (TextView) popupView.findViewById(R.id.center_dialog_photo);
		tv1 = (TextView) popupView.findViewById(R.id.center_dialog_camera);
		
		tv1.setText(item1);
		
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		int width = SystemTool.getScreenWidth(mContext);
		// Integer division happens first, so for a 1080-pixel screen the width is 1080/4=270,
		// times 3 = 810; for 1081 it is also 810.
		setContentView(popupView, new  ViewGroup.LayoutParams(width  / 4 * 3,ViewGroup.LayoutParams.WRAP_CONTENT)); 
		return this;
	}

	public void setListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Closes the dialog before the callback, and a listener that was never set is skipped.
		dismiss();
		if (listener != null)
			listener.onDialogClick(v);
	}
}
