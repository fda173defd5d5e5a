package com.selrivel.philipswelcomeeye.utils;

import java.io.File;

public class FileUtils {

	public static void mkdir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * True when the folder is missing or holds no entry.
	 */
	public static boolean isEmpty(String dirPath) {
		String[] names = new File(dirPath).list();
		return names == null || names.length == 0;
	}

	/**
	 * Deletes everything inside the folder, sub-folders included, and keeps the folder itself.
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}
}
