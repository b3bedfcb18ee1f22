/*
 * Holds one entry of the heart list in LiuNian_con: a userid, two name strings, two portrait
 * strings and a time, all as text with no checks.
 */
package com.melsatix.he.entities;

public class LiuNian_heart_list {
	/**
	 * Fields have no access modifier, so classes in the same package can read and write them
	 * directly, bypassing the setters; each starts null.
	 */
	String userid;
    String user_realname;
    String user_rename;
    String user_portrait;
    String user_portrait_200;
    String time;//点赞时间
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
    
}
