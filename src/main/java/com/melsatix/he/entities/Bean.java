package com.melsatix.he.entities;

import java.io.Serializable;

/**
 * 家庭成员或关注者
 */
public class Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String isbaby;
	private String iscreater;
	private String portrait_200;
	private String realname;
	private String rename;
	private String userid;
	private boolean caozuo;

	public String getIsbaby() {
		return isbaby;
	}

	public void setIsbaby(String isbaby) {
		this.isbaby = isbaby;
	}

	public String getIscreater() {
		return iscreater;
	}

	public void setIscreater(String iscreater) {
		this.iscreater = iscreater;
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

	public String getRename() {
		return rename;
	}

	public void setRename(String rename) {
		this.rename = rename;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isCaozuo() {
		return caozuo;
	}

	public void setCaozuo(boolean caozuo) {
		this.caozuo = caozuo;
	}

}
