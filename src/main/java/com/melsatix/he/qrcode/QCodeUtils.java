/*
 * Turns a string into a 540 by 540 black-on-white QR code bitmap with ZXing, writing each module
 * of the encoded matrix as one opaque ARGB pixel; the class keeps no state, so one instance can be
 * reused.
 */
package com.melsatix.he.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QCodeUtils {
	/**
	 * Both sizes go to the encoder and also size the pixel array and the bitmap, so they must stay
	 * equal to each other's uses.
	 */
	private static final int QR_WIDTH = 540;
	private static final int QR_HEIGHT = 540;
	/** 
	    * 生成QRCode图像 
	    *  
	    * @param url 要编码的内容 
	    * @return 生成的图像,内容为空或编码失败时返回null 
	    */  
	     public Bitmap createQRImage(String url) {  
	      try {  
	       // 判断URL合法性  
	       if (url == null || "".equals(url) || url.length() < 1) {  
	        return null;  
	       }  
	       Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();  
	       // The hint makes the encoder write the text as UTF-8 bytes.
	       hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  
	       // 生成二维矩阵,编码时指定大小  
	       BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,  
	         QR_WIDTH, QR_HEIGHT, hst);  
	       // 二维矩阵转为一维像素数组,也就是一直横着排了  
	       int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
	       for (int y = 0; y < QR_HEIGHT; y++) {  
	        for (int x = 0; x < QR_WIDTH; x++) {  
	         if (matrix.get(x, y)) {  
	          // Row-major index: x = 3, y = 2 lands at 2 * 540 + 3 = 1083; set bits become opaque
	          // black, clear bits opaque white.
	          pixels[y * QR_WIDTH + x] = 0xff000000;  
	         }else{  
	          pixels[y * QR_WIDTH + x] = 0xffffffff;  
	         }
	        }  
	       }  
	       Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,  
	         Bitmap.Config.ARGB_8888);  
	       // 通过像素数组生成bitmap  
	       bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
	       return bitmap;  
	      } catch (WriterException e) {  
	       e.printStackTrace();  
	      }  
	      return null;  
	 }  
	  
	
}
