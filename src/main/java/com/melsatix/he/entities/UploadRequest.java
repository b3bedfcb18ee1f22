/*
 * Stores one request as an ORMLite row in the table uploadrequest with seven string columns, and
 * offers a no-argument constructor, a full constructor and a toString that lists every field.
 * self, family and timeUnique have the same names as columns in UploadFile, Photo_list and
 * Video_list, but nothing in this class links the tables.
 */
package com.melsatix.he.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 重传类字段
 * 
 * <br>self(发布人id)  family(家庭id) 
 * <br>place(短)placeshow(长) 地址
 * <br>gx gy 坐标
 * <br>timeUnique 唯一标识
 */
@DatabaseTable(tableName="uploadrequest")
public class UploadRequest {

	/**
	 * Required by ORMLite, which builds objects through a no-argument constructor; the
	 * seven-argument constructor would otherwise remove the implicit one.
	 */
	public UploadRequest(){}
	
	@DatabaseField 
	private String self;
	@DatabaseField 
	private String family;
	@DatabaseField
	private String placeshow;
	@DatabaseField
	private String place;
	@DatabaseField
	private String gx;
	@DatabaseField
	private String gy;
	@DatabaseField
	private String timeUnique;

	public String getSelf() {
		return self;
	}
	public void setSelf(String self) {
		this.self = self;
	}
	public String getFamily() {
		return family;
	}
	public void setFamily(String family) {
		this.family = family;
	}
	public String getPlaceshow() {
		return placeshow;
	}
	public void setPlaceshow(String placeshow) {
		this.placeshow = placeshow;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getGx() {
		return gx;
	}
	public void setGx(String gx) {
		this.gx = gx;
	}
	public String getGy() {
		return gy;
	}
	public void setGy(String gy) {
		this.gy = gy;
	}
	public String getTimeUnique() {
		return timeUnique;
	}
	public void setTimeUnique(String timeUnique) {
		this.timeUnique = timeUnique;
	}
	/**
	 * Seven String parameters in a row: placeshow comes before place and gx before gy, and
	 * swapping any two would still compile.
	 */
	public UploadRequest(String self, String family, String placeshow,
			String place, String gx, String gy, String timeUnique) {
		super();
		this.self = self;
		this.family = family;
		this.placeshow = placeshow;
		this.place = place;
		this.gx = gx;
		this.gy = gy;
		this.timeUnique = timeUnique;
	}
	@Override
	public String toString() {
		return "UploadRequest [self=" + self + ", family=" + family
				+ ", placeshow=" + placeshow + ", place=" + place + ", gx="
				+ gx + ", gy=" + gy + ", timeUnique=" + timeUnique + "]";
	}
	
	
}
