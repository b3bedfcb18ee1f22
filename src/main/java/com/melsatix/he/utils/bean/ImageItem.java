package com.melsatix.he.utils.bean;

import java.io.Serializable;

/**
 * 一张图片或一个视频 (本地相册里的, 或家园里已有的)
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 媒体库里的 id, 家园里的则是 photoid / videoid */
	public String imageId;
	/** 缩略图路径 */
	public String thumbnailPath;
	/** 本地路径, 家园里的则是网址 */
	public String imagePath;
	/** 是否选中 */
	public boolean isSelected = false;
	/** 是否来自家园 (网址而不是本地文件) */
	public boolean isJY = false;
	/** 是否视频 */
	public boolean isVedio = false;
	/** 视频地址 (家园里的视频) */
	public String vedio;
}
