/*
 * Response wrapper that adds a list of JiaYuan_PhotoList entries to the result string inherited
 * from BaseReponse.
 */
package com.melsatix.he.entities;

import java.util.List;

/**
 * 获取家园照片
 * 
 */
public class JiaYuanRoot extends BaseReponse {

	private List<JiaYuan_PhotoList> list;

	public List<JiaYuan_PhotoList> getList() {
		return list;
	}

	public void setList(List<JiaYuan_PhotoList> list) {
		this.list = list;
	}

}
