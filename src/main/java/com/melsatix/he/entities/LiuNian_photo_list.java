package com.melsatix.he.entities;

/**
 * 流年动态里的一张照片
 */
public class LiuNian_photo_list {
	private String photoid;
	private String photo;
	private String photo_big;
	private String photo_small;
	private String photo_square;

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto_big() {
		return photo_big;
	}

	public void setPhoto_big(String photo_big) {
		this.photo_big = photo_big;
	}

	public String getPhoto_small() {
		return photo_small;
	}

	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
	}

	public String getPhoto_square() {
		return photo_square;
	}

	public void setPhoto_square(String photo_square) {
		this.photo_square = photo_square;
	}
}
