/*
 * Holds a mainland mobile-number check and the DES cipher used on the alldata field.
 */
package com.BravoZa.tuimao.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TMStringUtils {

	/**
	 * Matches 1, then 3 to 9, then nine more digits. A second digit of 2, or any length other than
	 * 11, fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 中国大陆手机号：11位，1开头，第二位3-9 */
	public static boolean isMobileNum(String num) {
		return num != null && MOBILE.matcher(num).matches();
	}

	/** 请求和返回的alldata字段的DES加解密 (DES/ECB/PKCS5Padding, UTF-8) */
	public static class DES {

		private static final byte[] KEY = "Tm#k8Q2z".getBytes(Charset.forName("UTF-8"));

		/**
		 * A fresh Cipher is made per call, so calls never share one Cipher's state.
		 */
		private static Cipher cipher(int mode) throws GeneralSecurityException {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "DES"));
			return cipher;
		}

		public static byte[] encrypt(byte[] data) {
			try {
				// PKCS5 pads to whole 8-byte blocks: 5 input bytes give 8 output bytes, and 8 give
				// 16.
				return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}

		public static String decrypt(byte[] data) throws IOException {
			try {
				// Input whose length is not a multiple of 8, or whose padding is wrong, surfaces
				// as an IOException.
				return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
			} catch (GeneralSecurityException e) {
				throw new IOException("DES: " + e.getMessage(), e);
			}
		}
	}
}
