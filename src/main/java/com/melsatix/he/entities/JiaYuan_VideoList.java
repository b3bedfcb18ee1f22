/*
 * Describes one video entry that is stored both as an ORMLite row in the JiaYuan_VideoList table
 * and as a Serializable object, with the same fields as JiaYuan_PhotoList except that discid and
 * video_num stand in for the album id and photo count. Only the annotated String fields are
 * persisted. The nested video_list must be filled separately and is null after a load from the
 * table. JiayuanViedo carries a list of these.
 */
package com.melsatix.he.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "JiaYuan_VideoList")
public class JiaYuan_VideoList implements Serializable {

	/**
	 * Fixed serialization id that is checked on read; if it changes, instances saved earlier can
	 * no longer be deserialized.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String discid;

	@DatabaseField
	private String unitcode;
	@DatabaseField
	private String familyid;
	@DatabaseField
	private String postid;
	/**
	 * The count is kept as text, so parse it before arithmetic; nothing keeps it equal to the size
	 * of video_list.
	 */
	@DatabaseField
	private String video_num;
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
	/**
	 * Stored as a String column like the other fields; this class neither reads nor acts on its
	 * value.
	 */
	@DatabaseField
	private String fabudaoliunian;

	/**
	 * Unannotated, so ORMLite neither saves nor restores it, and it stays null after a database
	 * load.
	 */
	private List<Video_list> video_list;

	public String getDiscid() {
		return discid;
	}

	public void setDiscid(String discid) {
		this.discid = discid;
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

	public String getVideo_num() {
		return video_num;
	}

	public void setVideo_num(String video_num) {
		this.video_num = video_num;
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
	 * Hands back the stored list, not a copy, so changes by the caller affect this entry.
	 */
	public List<Video_list> getVideo_list() {
		return video_list;
	}

	public void setVideo_list(List<Video_list> video_list) {
		this.video_list = video_list;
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
