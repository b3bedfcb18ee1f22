package com.melsatix.he.entities;

/**
 * 流年动态里的一段视频
 */
public class LiuNian_video_list {
	private String videoid;
	private String video;
	private String img_square;

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getImg_square() {
		return img_square;
	}

	public void setImg_square(String img_square) {
		this.img_square = img_square;
	}
}
