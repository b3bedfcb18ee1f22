package com.melsatix.he.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 接口数据的DES加解密: DES/CBC/PKCS5Padding, 密钥取key的前8个字节, 向量与密钥相同,
 * 密文以Base64文本传输。服务端使用同一方案。
 */
public class DES {
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/**
	 * 加密
	 * @param encryptString 明文
	 * @param encryptKey 密钥
	 * @return Base64密文
	 */
	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, encryptKey);
		byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	/**
	 * 解密
	 * @param decryptString Base64密文
	 * @param decryptKey 密钥
	 * @return 明文
	 */
	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, decryptKey);
		byte[] decrypted = cipher.doFinal(Base64.getMimeDecoder().decode(decryptString.trim()));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] raw = key.getBytes("UTF-8");
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, 8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes));
		return cipher;
	}
}
