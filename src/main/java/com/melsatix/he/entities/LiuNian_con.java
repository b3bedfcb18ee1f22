/*
 * Holds one record as plain data: identifying and display strings, place text with gisx and gisy,
 * cont, cont_more and summary, a family block and a user block, four lists and one LiuNian_unit.
 * There is no explicit constructor and no logic, so every field starts null and stays null until
 * its setter runs. Nothing here checks, converts or defaults a value. The nested
 * LiuNian_heart_list, LiuNian_reply_list and LiuNian_unit objects are held by reference.
 */
package com.melsatix.he.entities;

import java.util.List;

public class LiuNian_con {
   private String postid;
   private String unicode;
   private String time;
   private String authority;
   private String unit_type;
   
   private String unitid;
   private String place_show;
   private String place;
   /**
    * gisx and gisy are kept as text with no parsing or range check, so they may be empty, null or
    * non-numeric; code that needs numbers must parse them and handle the failure itself.
    */
   private String gisx;
   private String gisy;
   
   private String cont;
   private String cont_more;
   private String summary;
   
   private String familyid;
   private String family_name;
   private String family_rename;
   private String family_badge;
   private String family_badge_200;

   private String userid;
   private String user_realname;
   private String user_rename;
   private String user_portrait;
   private String user_portrait_200;
   
   
   /**
    * The four lists are never created here, so a list that was never set is null rather than
    * empty; code that iterates over one must check for null first.
    */
   private List<LiuNian_photo_list> photo_list;
   private List<LiuNian_video_list> video_list;
   private List<LiuNian_heart_list> heart_list;
   private List<LiuNian_reply_list> reply_list;
   private LiuNian_unit unit;

   
   
	public String getPostid() {
		return postid;
	}
	public void setPostid(String postid) {
		this.postid = postid;
	}
	public String getUnicode() {
		return unicode;
	}
	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAuthority() {
		return authority;
	}
	public void setAuthority(String authority) {
		this.authority = authority;
	}
	/**
	 * Getter and setter names keep the underscore of the field, so under JavaBean naming the
	 * property is unit_type, the same as the field; renaming only the field or only the methods
	 * breaks that match.
	 */
	public String getUnit_type() {
		return unit_type;
	}
	public void setUnit_type(String unit_type) {
		this.unit_type = unit_type;
	}
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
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
	public String getGisx() {
		return gisx;
	}
	public void setGisx(String gisx) {
		this.gisx = gisx;
	}
	public String getGisy() {
		return gisy;
	}
	public void setGisy(String gisy) {
		this.gisy = gisy;
	}
	public String getCont() {
		return cont;
	}
	public void setCont(String cont) {
		this.cont = cont;
	}
	public String getCont_more() {
		return cont_more;
	}
	public void setCont_more(String cont_more) {
		this.cont_more = cont_more;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getFamilyid() {
		return familyid;
	}
	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}
	public String getFamily_name() {
		return family_name;
	}
	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}
	public String getFamily_rename() {
		return family_rename;
	}
	public void setFamily_rename(String family_rename) {
		this.family_rename = family_rename;
	}
	public String getFamily_badge() {
		return family_badge;
	}
	public void setFamily_badge(String family_badge) {
		this.family_badge = family_badge;
	}
	public String getFamily_badge_200() {
		return family_badge_200;
	}
	public void setFamily_badge_200(String family_badge_200) {
		this.family_badge_200 = family_badge_200;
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
	 * Returns the stored list itself, not a copy, so adding or removing items through the result
	 * changes this object; likewise setPhoto_list keeps the caller's list, and later edits by the
	 * caller show through here.
	 */
	public List<LiuNian_photo_list> getPhoto_list() {
		return photo_list;
	}
	public void setPhoto_list(List<LiuNian_photo_list> photo_list) {
		this.photo_list = photo_list;
	}
	public List<LiuNian_video_list> getVideo_list() {
		return video_list;
	}
	public void setVideo_list(List<LiuNian_video_list> video_list) {
		this.video_list = video_list;
	}
	public List<LiuNian_heart_list> getHeart_list() {
		return heart_list;
	}
	public void setHeart_list(List<LiuNian_heart_list> heart_list) {
		this.heart_list = heart_list;
	}
	public List<LiuNian_reply_list> getReply_list() {
		return reply_list;
	}
	public void setReply_list(List<LiuNian_reply_list> reply_list) {
		this.reply_list = reply_list;
	}

	public LiuNian_unit getUnit() {
		return unit;
	}
	public void setUnit(LiuNian_unit unit) {
		this.unit = unit;
	}


}
