package com.melsatix.he.entities;

import java.util.ArrayList;

/**
 * 家庭成员或关注者列表
 */
public class ChengYuanOrGuanzhu extends BaseReponse {
	private ArrayList<Bean> list;

	public ArrayList<Bean> getList() {
		return list;
	}

	public void setList(ArrayList<Bean> list) {
		this.list = list;
	}

}
