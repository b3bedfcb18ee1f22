/*
 * Shows a dialog with three options, three quarters of the screen wide, from quanxian_dialog. Any
 * option tap closes it and, if a listener is set, passes the tapped view on so the caller can tell
 * the options apart by id.
 */
package com.melsatix.he;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatix.he.utils.SystemTool;

public class QuanxianDialog extends Dialog implements View.OnClickListener {
	Context context;
	/**
	 * Optional; without it an option tap only closes the dialog.
	 */
	private OnDialogClickListener listener;

	public QuanxianDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		initView();
	}

	private void initView() {
		View popupView = LayoutInflater.from(context).inflate(
				R.layout.quanxian_dialog, null);
		popupView.findViewById(R.id.quanxian_dialog_0).setOnClickListener(this);
		popupView.findViewById(R.id.quanxian_dialog_1).setOnClickListener(this);
		popupView.findViewById(R.id.quanxian_dialog_2).setOnClickListener(this);
		int width = SystemTool.getScreenWidth(context);
		// The width is divided first: a 1080-pixel screen gives 1080 / 4 * 3 = 810.
		setContentView(popupView, new ViewGroup.LayoutParams(width / 4 * 3,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		// Closes on every option tap, before the listener runs.
		dismiss();
		if (listener != null) {
			listener.onDialogClick(v);
		}

	}

	public void setListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

}
