package com.melsatix.he.wiew;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.melsatix.he.R;

/**
 * 自定义加载框: 转圈与一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int strMessage) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custome_progressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
	}
}
