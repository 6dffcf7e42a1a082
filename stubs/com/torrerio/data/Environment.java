// Stand-in for the renderer SDK's environment: it only records the licence path.
package com.torrerio.data;

import android.content.Context;

public class Environment {
	private static String licensePath;

	public static void setLicensePath(String path) {
		licensePath = path;
	}

	public static void initialization(Context context) {
	}
}
