package com.melsatix.he.entities;

import java.io.Serializable;

/**
 * 创建家庭的结果
 */
public class CreatFamilyResult extends BaseReponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String badge_200;
	private String community;
	private String familyid;
	private String name;
	private String region;
	private String summary;

	public String getBadge_200() {
		return badge_200;
	}

	public void setBadge_200(String badge_200) {
		this.badge_200 = badge_200;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
