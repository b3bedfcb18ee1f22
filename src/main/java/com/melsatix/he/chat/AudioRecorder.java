/*
 * Records microphone audio to AMR-NB files named after the current time, and reports the file
 * path, the live amplitude and, through a static helper, a file's length in milliseconds. Calls
 * must run in the order ready, start, stop. ready creates the MediaRecorder and picks the path,
 * start prepares and starts it, and stop stops and releases it. The isRecording flag gates start,
 * stop and getAmplitude, so a repeated start or stop does nothing. getAmrDuration scans frame
 * header bytes and needs no recorder instance.
 */
package com.melsatix.he.chat;

import android.media.MediaRecorder;
import android.os.Environment;

import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类似于录音机
 */
public class AudioRecorder implements RecordImp{
	private String fileName;
	private String fileFolder = Environment.getExternalStorageDirectory().getPath() + Contants.forder+ Contants.mmvoice;
	private MediaRecorder recorder;
	private boolean isRecording = false;
	private String currPath = "";

	/**
	 * 准备录音
	 */
	@Override
	public void ready() {
		File file = new File(fileFolder);
		// 若文件夹不存在，则创建
		if (!file.exists()) {
			// mkdir creates only the last folder level, so the parent folder must already exist.
			file.mkdir();
		}

		// The pattern yyyy_MM_dd_HHmmss gives one name per second, so two ready calls within the
		// same second yield the same path.
		fileName = getCurrentDate();
		recorder = new MediaRecorder();
		// 设置输出文件的存储路径
		recorder.setOutputFile(fileFolder + "/" + fileName + ".amr");
		currPath = fileFolder + "/" + fileName + ".amr";
		L.d(fileFolder + "/" + fileName + ".amr");
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出格式使用"AMR"
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 音频编码：AMR
	}

	/**
	 * @return 返回当前系统时间
	 */
	private String getCurrentDate() {
		// 获取当前日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 录制一段音频文件
	 */
	@Override
	public void start() {
		if (!isRecording) {
			try {
				recorder.prepare();
				recorder.start(); // 开始录音
				// Set only once prepare and start have succeeded.
				isRecording = true;
			} catch (IllegalStateException e) {
				// On failure the recorder is released and isRecording stays false, so ready must
				// run again before another start.
				e.printStackTrace();
				recorder.release();
			} catch (IOException e) {
				e.printStackTrace();
				recorder.release();
			}
		}
	}

	/**
	 * 停止录音
	 */
	@Override
	public void stop() {
		if (isRecording) {
			try {
				// stop can throw when little or no audio was captured. The exception is swallowed
				// so that release and the flag reset still run.
				recorder.stop(); // 停止录音
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release(); // 释放资源

			isRecording = false;
		}
	}

	/**
	 * 删除刚录制的音频文件
	 */
	@Override
	public void deleteOldFile() {
		File file = new File(fileFolder + "/" + fileName + ".amr");
		L.d(fileFolder + "/" + fileName + ".amr");
		file.delete();
	}

	/**
	 * 返回声音大小值[0,32767]
	 * 
	 * @return 声音大小值[0,32767]
	 */
	@Override
	public double getAmplitude() {
		if (!isRecording) {
			return 0;
		}
		return recorder.getMaxAmplitude();
	}

	@Override
	public String getCurrFile() {
		return currPath;
	}
	
	/**
	 * 获取amr文件时长 返回的是毫秒数
	 * 
	 * @param file
	 *            　amr文件
	 * @return 时长（毫秒）
	 * @throws IOException
	 *             获取时长异常
	 */
	public static long getAmrDuration(File file) throws IOException {
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		try {
			// Opened read-only, since only reads are made here.
			randomAccessFile = new RandomAccessFile(file, "r");
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int frameCount = 0;// 初始帧数
			int packedPos = -1;
			byte[] datas = new byte[1];// 初始数据值
			// Each pass reads one header byte at pos and jumps past that frame. pos starts at 6,
			// which skips the first six bytes.
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// When pos equals the file length, the read returns -1 and this branch sets
					// duration from the byte count. A pos past the length ends the loop without
					// taking this branch.
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// Bits 3 to 6 give an index from 0 to 15, which always falls inside the 16-entry
				// table. For example, byte 0x3C gives 7, size 31, so pos advances by 32 (the size
				// plus the header byte).
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
			// frameCount times 20 is added to whatever duration holds: -1 if the loop ended by pos
			// passing the length, or the value set in the read-failure branch.
			duration += frameCount * 20;// 帧数*20
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
		return duration;
	}
}
