package com.melsatix.he.chat;

/**
 * AudioRecorder expects ready() before start() and a new ready() after stop().
 */
public interface RecordImp {
	/**
	 * 准备录音
	 */
	void ready();
	
	/**
	 * 开始录音
	 */
	void start();
	
	/**
	 * 停止录音
	 */
	void stop();
	
	/**
	 * 删除旧的文件
	 */
	void deleteOldFile();
	
	/**
	 * 获取音量
	 * @return
	 */
	double getAmplitude();
	
	/**
	 * 获取文件
	 * @return
	 */
	String getCurrFile();

}
