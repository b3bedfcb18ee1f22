package com.melsatix.he.entities;

import java.io.Serializable;

/**
 * 按手机号搜索到的用户
 */
public class SearchJiayuan extends BaseReponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mobile;
	private String portrait_200;
	private String realname;
	private String region;
	private String sex;
	private String userid;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPortrait_200() {
		return portrait_200;
	}

	public void setPortrait_200(String portrait_200) {
		this.portrait_200 = portrait_200;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
