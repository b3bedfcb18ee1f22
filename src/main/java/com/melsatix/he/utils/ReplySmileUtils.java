package com.melsatix.he.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 评论/客厅消息里的表情: 与 LNSmileUtils 同一套表情码, 图片按正文字号 (18dp) 画.
 * 文字不变, 调用方按原文字位置加的其它 span 仍然对得上.
 */
public class ReplySmileUtils {

	public static Spannable getSmiledText(Context context, String text) {
		return LNSmileUtils.smile(context, text, 18);
	}
}
