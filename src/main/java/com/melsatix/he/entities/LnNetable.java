package com.melsatix.he.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 流年接口结果: 动态、照片、视频、点赞与回复, 字段名即接口json的键
 */
public class LnNetable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String action;
	private String authority;
	private String cont;
	private String family_badge_200;
	private String family_name;
	private String family_rename;
	private String familyid;
	private String growid;
	private String gx;
	private String gy;
	private String id;
	private String imageID;
	private String img_square;
	private String json;
	private ArrayList<LnNetable> list;
	private String photo_big;
	private ArrayList<LnNetable> photo_list;
	private String photo_small;
	private String photo_square;
	private String place;
	private String place_show;
	private String recordid;
	private String reply_user_realname;
	private String reply_user_rename;
	private String reply_userid;
	private String replyid;
	private String result;
	private String time;
	private String unitid;
	private String user_portrait_200;
	private String user_realname;
	private String user_rename;
	private String userid;
	private String video;
	private ArrayList<LnNetable> video_list;
	private boolean isadd;
	private boolean jy;
	private boolean remove;
	private ArrayList<LnNetable> heart_list;
	private ArrayList<LnNetable> reply_list;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getFamily_badge_200() {
		return family_badge_200;
	}

	public void setFamily_badge_200(String family_badge_200) {
		this.family_badge_200 = family_badge_200;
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

	public String getFamilyid() {
		return familyid;
	}

	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}

	public String getGrowid() {
		return growid;
	}

	public void setGrowid(String growid) {
		this.growid = growid;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getImg_square() {
		return img_square;
	}

	public void setImg_square(String img_square) {
		this.img_square = img_square;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public ArrayList<LnNetable> getList() {
		return list;
	}

	public void setList(ArrayList<LnNetable> list) {
		this.list = list;
	}

	public String getPhoto_big() {
		return photo_big;
	}

	public void setPhoto_big(String photo_big) {
		this.photo_big = photo_big;
	}

	public ArrayList<LnNetable> getPhoto_list() {
		return photo_list;
	}

	public void setPhoto_list(ArrayList<LnNetable> photo_list) {
		this.photo_list = photo_list;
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

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlace_show() {
		return place_show;
	}

	public void setPlace_show(String place_show) {
		this.place_show = place_show;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getReply_user_realname() {
		return reply_user_realname;
	}

	public void setReply_user_realname(String reply_user_realname) {
		this.reply_user_realname = reply_user_realname;
	}

	public String getReply_user_rename() {
		return reply_user_rename;
	}

	public void setReply_user_rename(String reply_user_rename) {
		this.reply_user_rename = reply_user_rename;
	}

	public String getReply_userid() {
		return reply_userid;
	}

	public void setReply_userid(String reply_userid) {
		this.reply_userid = reply_userid;
	}

	public String getReplyid() {
		return replyid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	public String getUser_portrait_200() {
		return user_portrait_200;
	}

	public void setUser_portrait_200(String user_portrait_200) {
		this.user_portrait_200 = user_portrait_200;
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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public ArrayList<LnNetable> getVideo_list() {
		return video_list;
	}

	public void setVideo_list(ArrayList<LnNetable> video_list) {
		this.video_list = video_list;
	}

	public boolean isIsadd() {
		return isadd;
	}

	public void setIsadd(boolean isadd) {
		this.isadd = isadd;
	}

	public boolean isJY() {
		return jy;
	}

	public void setJY(boolean jy) {
		this.jy = jy;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public ArrayList<LnNetable> getHeart_list() {
		return heart_list;
	}

	public void setHeart_list(ArrayList<LnNetable> heart_list) {
		this.heart_list = heart_list;
	}

	public ArrayList<LnNetable> getReply_list() {
		return reply_list;
	}

	public void setReply_list(ArrayList<LnNetable> reply_list) {
		this.reply_list = reply_list;
	}

}
