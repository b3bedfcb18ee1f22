package com.melsatix.he.entities;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User extends BaseReponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String error;
	private String mobile;
	private String portrait_200;
	private String realname;
	private String userid;
	private String konckName;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getKonckName() {
		return konckName;
	}

	public void setKonckName(String konckName) {
		this.konckName = konckName;
	}

}
