package com.melsatix.he.exception;

/**
 * 自定义异常
 * 
 */
public class MyException {

	/**
	 * 操作文件异常
	 */
	public static class FileException extends Exception {

	}

	/**
	 * 超时
	 */
	public static class TimeOutException extends Exception {

	}

	/**
	 * Json操作异常
	 */
	public static class JsonException extends Exception {

	}

	/**
	 * 未安装SD卡
	 */
	public static class SDNoExistsException extends Exception {

	}

	/**
	 * 网络异常
	 */
	public static class NetException extends Exception {

	}

	/**
	 * 安装失败
	 */
	public static class InstallException extends Exception {

	}

}
