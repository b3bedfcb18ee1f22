/*
 * Response holder for a user's family data: besides the result string inherited from BaseReponse
 * it keeps a user id, two string flags, two Netable lists and a list of Family objects. There is
 * no logic, and each getter returns the stored reference, so a caller that edits a returned list
 * edits this object.
 */
package com.melsatix.he.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AboutMyFamily
 * 
 */
public class AboutMyFamily extends BaseReponse {
	private String userid;
	private String iscreater;
	private String isbaby;
	private ArrayList<Netable> follow_list;
	/**
	 * Separate from follow_list, and neither setter touches the other list.
	 */
	private ArrayList<Netable> list_follow;
	
	private List<Family> list_my;
	public ArrayList<Netable> getList_follow() {
		return list_follow;
	}
	public ArrayList<Netable> getFollow_list() {
		return follow_list;
	}
	public void setFollow_list(ArrayList<Netable> follow_list) {
		this.follow_list = follow_list;
	}
	public void setList_follow(ArrayList<Netable> list_follow) {
		this.list_follow = list_follow;
	}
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
	public List<Family> getList_my() {
		return list_my;
	}
	public void setList_my(List<Family> list_my) {
		this.list_my = list_my;
	}
	
	
	
}
