package com.selrivel.philipswelcomeeye.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {

	/**
	 * The door password as sent when it must travel encrypted: the 16 bytes of its MD5.
	 */
	public static byte[] getEncryPwdByte(String pwd) {
		try {
			return MessageDigest.getInstance("MD5").digest(pwd.getBytes());
		} catch (NoSuchAlgorithmException e) {
			return pwd.getBytes();
		}
	}
}
