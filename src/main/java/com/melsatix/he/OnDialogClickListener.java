/*
 * Callback for a click inside a custom dialog, given the clicked view.
 */
package com.melsatix.he;

import android.view.View;

/**
 * 自定义Dialog选择监听
 * 
 */
public interface OnDialogClickListener {
	void onDialogClick(final View v);
}
