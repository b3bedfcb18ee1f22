package com.melsatix.he.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情: 文字中的表情码 "[ee_1]" ... (ee_1~ee_141, ss_1~ss_126, tt_1~tt_126, 即表情图片的名字)
 * 换成同名图片. 只加 ImageSpan, 不改动文字, 字符位置不变. 没有该图片时画一个占位圆.
 */
public class LNSmileUtils {
	static final Pattern CODE = Pattern.compile("\\[((ee|ss|tt)_(\\d{1,3}))\\]");

	/**
	 * 聊天气泡里的表情 (24dp)
	 */
	public static Spannable getSmiledText(Context context, String text) {
		return smile(context, text, 24);
	}

	static Spannable smile(Context context, String text, int dp) {
		Spannable span = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		int size = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher m = CODE.matcher(span);
		while (m.find()) {
			String name = m.group(1);
			Drawable d = null;
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (id != 0) {
				d = context.getResources().getDrawable(id);
			} else {
				// 占位: 每个表情一种颜色
				ShapeDrawable sd = new ShapeDrawable(new OvalShape());
				sd.getPaint().setColor(Color.HSVToColor(new float[] {
						(name.hashCode() & 0xffff) % 360, 0.6f, 0.95f }));
				d = sd;
			}
			d.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
