package com.melsatix.he.entities;

import java.io.Serializable;

/**
 * 按邀请码关注/加入家庭的结果
 */
public class GuanZhuResult extends BaseReponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String badge_200;
	private String familyid;
	private String name;
	private String status;

	public String getBadge_200() {
		return badge_200;
	}

	public void setBadge_200(String badge_200) {
		this.badge_200 = badge_200;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
