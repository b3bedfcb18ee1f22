/*
 * Response wrapper that adds a list of JiaYuan_VideoList entries to the inherited result string.
 */
package com.melsatix.he.entities;

import java.util.List;

public class JiayuanViedo extends BaseReponse {

	private List<JiaYuan_VideoList> list;

	public List<JiaYuan_VideoList> getList() {
		return list;
	}

	public void setList(List<JiaYuan_VideoList> list) {
		this.list = list;
	}

}
