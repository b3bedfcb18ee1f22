package com.melsatix.he.contact;

import com.melsatix.he.entities.BaseReponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通讯录里已注册的用户 (usersearch.aspx mobile_list)
 */
public class JiaYuanContact extends BaseReponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<Tongxujiayuan> list;

	public ArrayList<Tongxujiayuan> getList() {
		return list;
	}

	public void setList(ArrayList<Tongxujiayuan> list) {
		this.list = list;
	}

	/**
	 * 一个通讯录用户: 接口给出的资料, 以及本地通讯录的名字与排序字母
	 */
	public static class Tongxujiayuan implements Serializable {
		private static final long serialVersionUID = 1L;
		private String userid;
		private String mobile;
		private String name;
		private String portrait_200;
		private String sex;
		private String region;
		private String contactName;
		private String sortLetters;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPortrait_200() {
			return portrait_200;
		}

		public void setPortrait_200(String portrait_200) {
			this.portrait_200 = portrait_200;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public String getContactName() {
			return contactName;
		}

		public void setContactName(String contactName) {
			this.contactName = contactName;
		}

		public String getSortLetters() {
			return sortLetters;
		}

		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
	}
}
