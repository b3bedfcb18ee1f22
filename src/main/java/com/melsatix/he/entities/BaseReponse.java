package com.melsatix.he.entities;

/**
 * @ClassName: BaseReponse
 * @Description: 基类Response
 * 
 */
public class BaseReponse {
	/**
	 * Every response subclass inherits this; it is text, so compare it with equals, not ==.
	 */
	String result;//请求结果

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
