/*
 * Holds one entry of the reply list in LiuNian_con as thirteen strings: replyid, time, cont and
 * two parallel groups of five user fields, the second prefixed reply_. There is no logic,
 * conversion or default, so each field is null until it is set.
 */
package com.melsatix.he.entities;

public class LiuNian_reply_list {
/**
 * 回复列表
 * replyid	回复ID
 * time	回复时间
 * cont	回复内容
 * userid	回复人ID
 * user_rename	回复人是设备名
 * user_realname	回复人是真实名
 * user_portrait	回复人是小头像
 * user_portrait_200	回复人是大头像
 * reply_userid	被回复人ID
 * reply_user_rename	被回复人是设备名
 * reply_user_realname	被回复人是真实名
 * reply_user_portrait	被回复人是小头像
 * reply_user_portrait_200	被回复人是大头像
 */
	String replyid;
	/**
	 * Like every field here, this has no access modifier, so classes in the package can assign it
	 * without going through the setter.
	 */
	String time;
	String cont;
	String userid;
	String user_rename;
	String user_realname;
	String user_portrait;
	String user_portrait_200;
	/**
	 * Each reply_ field mirrors one of the five user fields above, in the same order; adding a
	 * user attribute means adding its reply_ twin with a getter and setter so that both groups
	 * stay matched.
	 */
	String reply_userid;
	String reply_user_rename;
	String reply_user_realname;
	String reply_user_portrait;
	String reply_user_portrait_200;
	public String getReplyid() {
		return replyid;
	}
	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCont() {
		return cont;
	}
	public void setCont(String cont) {
		this.cont = cont;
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
	public String getReply_userid() {
		return reply_userid;
	}
	public void setReply_userid(String reply_userid) {
		this.reply_userid = reply_userid;
	}
	/**
	 * The accessors put realname before rename while the fields put rename first; this order has
	 * no effect in Java.
	 */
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
	public String getReply_user_portrait() {
		return reply_user_portrait;
	}
	public void setReply_user_portrait(String reply_user_portrait) {
		this.reply_user_portrait = reply_user_portrait;
	}
	public String getReply_user_portrait_200() {
		return reply_user_portrait_200;
	}
	public void setReply_user_portrait_200(String reply_user_portrait_200) {
		this.reply_user_portrait_200 = reply_user_portrait_200;
	}
	
}
