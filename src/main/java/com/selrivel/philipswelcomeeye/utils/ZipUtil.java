/*
 * Writes a ZIP archive by walking the source tree depth-first, adding a directory entry ending in
 * "/" for each folder and copying each file's bytes through a 4 KB buffer.
 */
package com.selrivel.philipswelcomeeye.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Zips a file, or a folder with everything in it, into zipFilePath.
	 */
	public static void zipFolder(String srcFilePath, String zipFilePath) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
		try {
			File src = new File(srcFilePath);
			// The root entry takes the source's own name, so zipping "photos" gives entries such
			// as "photos/" and "photos/day/a.jpg".
			zipFile(src, src.getName(), out);
		} finally {
			// Closing writes the archive's central directory; it runs even when a file fails.
			out.close();
		}
	}

	private static void zipFile(File file, String entryName, ZipOutputStream out) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// Folders get their own entry, so empty folders survive.
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			// listFiles gives null for an unreadable folder; its contents are then skipped.
			if (children != null) {
				for (File child : children) {
					zipFile(child, entryName + "/" + child.getName(), out);
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
