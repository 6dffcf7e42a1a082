// Stands in for the offline map widget's resource holder; the app nulls LOGO by reflection, and this stand-in draws no logo.
package com.ls.widgets.map.utils;

import android.graphics.Bitmap;

public class Resources {
	public static Bitmap LOGO;
}
