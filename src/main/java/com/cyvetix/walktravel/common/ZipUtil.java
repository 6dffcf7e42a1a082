/*
 * Extracts every entry of a zip archive under a target folder, creating folders as it goes and
 * overwriting existing files. The 2D map screen uses it to unpack downloaded map packages.
 */
package com.cyvetix.walktravel.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压缩工具
 */
public class ZipUtil {

	/**
	 * 将zip文件解压到目标目录，条目路径保持不变
	 */
	public static void unZipFile(String zipFile, String destDir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created even when the archive has no directory entries for
				// them.
				file.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				// Copies each entry in 8 KB chunks until read returns -1 at the end of the entry.
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
			}
		} finally {
			zip.close();
		}
	}
}
