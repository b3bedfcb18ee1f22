/*
 * Describes one photo entry that is stored both as an ORMLite row in the JiaYuan_PhotoList table
 * and as a Serializable object. Each String field marked @DatabaseField becomes a column.
 * photo_list has no annotation, so the nested Photo_list items are never written to that table and
 * are null on an object loaded from it. JiaYuanRoot carries a list of these, and JiaYuan_VideoList
 * uses the same layout with video fields.
 */
package com.melsatix.he.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "JiaYuan_PhotoList")
public class JiaYuan_PhotoList implements Serializable {

	/**
	 * Java serialization compares this id on read, so changing it makes instances serialized
	 * earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String albumid;

	@DatabaseField
	private String unitcode;
	@DatabaseField
	private String familyid;
	@DatabaseField
	private String postid;
	/**
	 * The count is a String, so it must be parsed before any arithmetic, and nothing checks it
	 * against the size of photo_list.
	 */
	@DatabaseField
	private String photo_num;
	/**
	 * place_show and place are separate columns; neither is derived from the other.
	 */
	@DatabaseField
	private String place_show;
	@DatabaseField
	private String place;
	@DatabaseField
	private String time;
	@DatabaseField
	private String userid;
	@DatabaseField
	private String user_realname;
	@DatabaseField
	private String user_rename;
	@DatabaseField
	private String user_portrait;
	@DatabaseField
	private String user_portrait_200;
	@DatabaseField
	private String timeUnique;
	@DatabaseField
	private String gx;
	@DatabaseField
	private String gy;
	@DatabaseField
	private String fabudaoliunian;
	private List<Photo_list> photo_list;

	public String getAlbumid() {
		return albumid;
	}

	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}

	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public String getFamilyid() {
		return familyid;
	}

	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public String getPhoto_num() {
		return photo_num;
	}

	public void setPhoto_num(String photo_num) {
		this.photo_num = photo_num;
	}

	public String getPlace_show() {
		return place_show;
	}

	public void setPlace_show(String place_show) {
		this.place_show = place_show;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUser_realname() {
		return user_realname;
	}

	public void setUser_realname(String user_realname) {
		this.user_realname = user_realname;
	}

	public String getUser_rename() {
		return user_rename;
	}

	public void setUser_rename(String user_rename) {
		this.user_rename = user_rename;
	}

	public String getUser_portrait() {
		return user_portrait;
	}

	public void setUser_portrait(String user_portrait) {
		this.user_portrait = user_portrait;
	}

	public String getUser_portrait_200() {
		return user_portrait_200;
	}

	public void setUser_portrait_200(String user_portrait_200) {
		this.user_portrait_200 = user_portrait_200;
	}

	/**
	 * Returns the held list itself, so edits by the caller change this object.
	 */
	public List<Photo_list> getPhoto_list() {
		return photo_list;
	}

	public void setPhoto_list(List<Photo_list> photo_list) {
		this.photo_list = photo_list;
	}

	public String getTimeUnique() {
		return timeUnique;
	}

	public void setTimeUnique(String timeUnique) {
		this.timeUnique = timeUnique;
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

	public String getFabudaoliunian() {
		return fabudaoliunian;
	}

	public void setFabudaoliunian(String fabudaoliunian) {
		this.fabudaoliunian = fabudaoliunian;
	}
}
