package com.melsatix.he.utils.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册里的一个图片文件夹
 */
public class ImageBucket implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 图片数 */
	public int count = 0;
	/** 文件夹名 */
	public String bucketName;
	/** 文件夹里的图片 */
	public ArrayList<ImageItem> imageList;
}
