/*
 * Flat response object holding, next to the result string inherited from BaseReponse, a user's id,
 * two string flags and a join time, the join and follow invitation codes with their QR-code links,
 * and a family's id, name, summary, region, community, and badge and cover images in two sizes. It
 * has no logic. Unlike AboutMyFamily, it does not nest a Family object but repeats several of
 * Family's field names as top-level fields.
 */
package com.melsatix.he.entities;

public class JoinJiaYuanResult extends BaseReponse {
	private String userid;
	/**
	 * iscreater and isbaby are Strings, not booleans, so callers compare their text; nothing here
	 * restricts the values.
	 */
	private String iscreater;
	private String isbaby;
	/**
	 * The time is kept as a String; no format is parsed or checked here.
	 */
	private String jointime;
	/**
	 * These four invitation fields share their names with Family's, but they are separate copies,
	 * so updating one object does not change the other.
	 */
	private String invite_join_code;	
	private String invite_join_qrcode;	
	private String invite_follow_code;
	private String invite_follow_qrcode;
	
	/**
	 * The family details are stored flat, not as a Family, so building a Family needs
	 * field-by-field copying, for example getName here into setName there.
	 */
	private String familyid;
	private String name;//名称
	private String summary;//简介
	private String region;//地区（省市县镇村组）
	private String community ;//社区（小区名）
	private String badge ;//基本二维码的图标
	private String badge_200;//基本二维码的图标 200*200
	private String cover ;//家界背景
	private String cover_800 ;//家界背景 800*500

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIscreater() {
		return iscreater;
	}

	public void setIscreater(String iscreater) {
		this.iscreater = iscreater;
	}

	public String getIsbaby() {
		return isbaby;
	}

	public void setIsbaby(String isbaby) {
		this.isbaby = isbaby;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public String getInvite_join_code() {
		return invite_join_code;
	}

	public void setInvite_join_code(String invite_join_code) {
		this.invite_join_code = invite_join_code;
	}

	public String getInvite_join_qrcode() {
		return invite_join_qrcode;
	}

	public void setInvite_join_qrcode(String invite_join_qrcode) {
		this.invite_join_qrcode = invite_join_qrcode;
	}

	public String getInvite_follow_code() {
		return invite_follow_code;
	}

	public void setInvite_follow_code(String invite_follow_code) {
		this.invite_follow_code = invite_follow_code;
	}

	public String getInvite_follow_qrcode() {
		return invite_follow_qrcode;
	}

	public void setInvite_follow_qrcode(String invite_follow_qrcode) {
		this.invite_follow_qrcode = invite_follow_qrcode;
	}

	public String getFamilyid() {
		return familyid;
	}

	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getBadge_200() {
		return badge_200;
	}

	public void setBadge_200(String badge_200) {
		this.badge_200 = badge_200;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover_800() {
		return cover_800;
	}

	public void setCover_800(String cover_800) {
		this.cover_800 = cover_800;
	}

	

}
