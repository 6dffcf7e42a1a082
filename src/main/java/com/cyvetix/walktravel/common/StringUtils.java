/*
 * Static helpers that turn strings or objects into ints with a fallback, test for blank text, and
 * read a whole stream into a UTF-8 string. UIHelper uses the stream reader for route files, and
 * WeatherWebServiceUtil uses it for HTTP bodies.
 */
package com.cyvetix.walktravel.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 字符串操作工具包
 *
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空：null、空串或只有空白字符
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 字符串转整数，转换失败时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Trimming first lets " 42 " parse as 42, while "4.2" falls to defValue. A null str
			// throws NullPointerException here, and the broad catch also turns that into defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * 对象转整数，null 或转换失败时返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 读出输入流的全部文本（UTF-8）并关闭流；流为 null 或读取失败时返回已读到的部分（可能为空串）
	 */
	public static String getString(InputStream is) {
		if (is == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			for (int len = is.read(buffer); len != -1; len = is.read(buffer)) {
				out.write(buffer, 0, len);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
		// 1024-byte reads still decodes correctly.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
