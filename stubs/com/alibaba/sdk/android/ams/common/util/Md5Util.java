/*
 * Stand-in for the MD5 helper of Alibaba Cloud's mobile push SDK (AMS), which no registry serves.
 * Written from the app's callers only: the MD5 of a text (UTF-8) as 32 lower-case hex digits.
 */
package com.alibaba.sdk.android.ams.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static final Md5Util instance = new Md5Util();

	public static Md5Util getInstance() {
		return instance;
	}

	public String md5_32_system(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
