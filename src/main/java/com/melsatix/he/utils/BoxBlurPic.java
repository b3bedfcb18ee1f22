package com.melsatix.he.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 毛玻璃效果: 横竖两个方向各做几遍方框模糊
 */
public class BoxBlurPic {
	/** 水平方向模糊半径 */
	private static final int H_RADIUS = 10;
	/** 竖直方向模糊半径 */
	private static final int V_RADIUS = 10;
	/** 模糊遍数 */
	private static final int ITERATIONS = 3;

	/**
	 * 返回 bmp 模糊后的图片, bmp 本身不变
	 */
	@SuppressWarnings("deprecation")
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// 每遍的结果是转置的, 所以两次调用分别模糊了横向和竖向
			blur(inPixels, outPixels, width, height, H_RADIUS);
			blur(outPixels, inPixels, height, width, V_RADIUS);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 对 in 的每一行做半径 radius 的滑动平均, 结果按列写进 out (out 是 height x width)
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int widthMinus1 = width - 1;
		int tableSize = 2 * radius + 1;
		int inIndex = 0;
		for (int y = 0; y < height; y++) {
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[inIndex + clamp(i, 0, widthMinus1)];
				ta += (rgb >> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16)
						| ((tg / tableSize) << 8) | (tb / tableSize);
				// 窗口右移一格: 加上新进来的点, 减去出去的点
				int rgb1 = in[inIndex + Math.min(x + radius + 1, widthMinus1)];
				int rgb2 = in[inIndex + Math.max(x - radius, 0)];
				ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				outIndex += height;
			}
			inIndex += width;
		}
	}

	private static int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}
}
