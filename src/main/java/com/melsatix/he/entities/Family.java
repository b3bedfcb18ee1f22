/*
 * Plain holder for one family group, as its own field comments describe: creator and creation
 * time, id, score, rank, name, summary, region and community, badge and cover images in two sizes,
 * and the join and follow invitation codes with their QR-code links. It also carries three
 * separate Netable lists, a few extra string fields and one int flag. There is no logic. Getters
 * return the stored references and setters replace them. AboutMyFamily keeps a list of these
 * objects in list_my.
 */
package com.melsatix.he.entities;

import java.util.ArrayList;

/**
 * @ClassName: Family
 * @Description: 创建家界，家界包含的信息，包含成员和关注者
 * 
 */

public class Family {

	/**
	 * A third Netable list, distinct from follow_list below even though the names overlap; setting
	 * one leaves the other unchanged.
	 */
	private ArrayList<Netable> list_follow;
	private ArrayList<Netable> member_list; // 成员列表
	private ArrayList<Netable> follow_list; // 粉丝列表
	
	private String chongliantime;
	private String leaveTime;
	/**
	 * The only int field, so it is 0 on a new instance while every String field starts as null.
	 */
	private int isopen;
	private String create_userid;//	家界创建者的用户ID
	private String create_time;//	家界创建时间
	private String familyid;// 家界ID	
	/**
	 * Score and rank are Strings, so any numeric comparison or sorting requires the caller to
	 * parse them first.
	 */
	private String score;//家界成绩
	private String rank;//	家界排名
	private String name;//	家界名称	
	/**
	 * Kept beside name with its own setter; neither value is derived from the other.
	 */
	private String rename;
	private String summary;//家界简介	
	private String region;//家界族（省-市县乡村组）	
	private String community;//家界所属社区/小区	
	private String badge;	//家界标志	
	/**
	 * Badge and cover each come as a base value plus a sized variant set independently, so one can
	 * be null while the other is filled.
	 */
	private String badge_200;//家界标志200*200
	private String cover;//家界背景封面	
	private String cover_800;//家界背景封面800*500	
	/**
	 * Join and follow invitations each pair a code with a QR-code link; all four are independent
	 * fields with no check that they match.
	 */
	private String invite_join_code;//加入家界码	
	private String invite_join_qrcode;//加入家界二维码链接地址	
	private String invite_follow_code;//成为在家码	
	private String invite_follow_qrcode;//成为在家二维码链接地址	
	/**
	 * Separate from name and badge_200 above; nothing copies values between these pairs.
	 */
	private String family_name;//自己所在的家界名称
	private String family_badge_200;// 家界标志200*200
	public String getChongliantime() {
		return chongliantime;
	}
	public void setChongliantime(String chongliantime) {
		this.chongliantime = chongliantime;
	}
	public int getIsopen() {
		return isopen;
	}
	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
	public String getLeaveTime() {
		return leaveTime;
	}
	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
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
	/**
	 * Returns the list itself, not a copy, so changes the caller makes show up in this object.
	 */
	public ArrayList<Netable> getList_follow() {
		return list_follow;
	}
	public void setList_follow(ArrayList<Netable> list_follow) {
		this.list_follow = list_follow;
	}
	public ArrayList<Netable> getFollow_list() {
		return follow_list;
	}
	public void setFollow_list(ArrayList<Netable> follow_list) {
		this.follow_list = follow_list;
	}
	public ArrayList<Netable> getMember_list() {
		return member_list;
	}
	public void setMember_list(ArrayList<Netable> member_list) {
		this.member_list = member_list;
	}
	public String getCreate_userid() {
		return create_userid;
	}
	public void setCreate_userid(String create_userid) {
		this.create_userid = create_userid;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}
	public String getFamilyid() {
		return familyid;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getScore() {
		return score;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getRank() {
		return rank;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setRename(String rename) {
		this.rename = rename;
	}
	public String getRename() {
		return rename;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getSummary() {
		return summary;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getRegion() {
		return region;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public String getCommunity() {
		return community;
	}
	public void setBadge(String badge) {
		this.badge = badge;
	}
	public String getBadge() {
		return badge;
	}
	public void setBadge_200(String badge_200) {
		this.badge_200 = badge_200;
	}
	public String getBadge_200() {
		return badge_200;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getCover() {
		return cover;
	}
	public void setCover_800(String cover_800) {
		this.cover_800 = cover_800;
	}
	public String getCover_800() {
		return cover_800;
	}
	public void setInvite_join_code(String invite_join_code) {
		this.invite_join_code = invite_join_code;
	}
	public String getInvite_join_code() {
		return invite_join_code;
	}
	public void setInvite_join_qrcode(String invite_join_qrcode) {
		this.invite_join_qrcode = invite_join_qrcode;
	}
	public String getInvite_join_qrcode() {
		return invite_join_qrcode;
	}
	public void setInvite_follow_code(String invite_follow_code) {
		this.invite_follow_code = invite_follow_code;
	}
	public String getInvite_follow_code() {
		return invite_follow_code;
	}
	public void setInvite_follow_qrcode(String invite_follow_qrcode) {
		this.invite_follow_qrcode = invite_follow_qrcode;
	}
	public String getInvite_follow_qrcode() {
		return invite_follow_qrcode;
	}
	
}
