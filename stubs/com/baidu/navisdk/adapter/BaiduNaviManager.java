// Stand-in for the Baidu navigation engine: reports init success and route plans, no engine.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Reports on the main looper. */
public class BaiduNaviManager {

	private static final BaiduNaviManager instance = new BaiduNaviManager();
	private static boolean naviInited;
	private String nativeLibraryPath;

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public static boolean isNaviInited() {
		return naviInited;
	}

	public void setNativeLibraryPath(String path) {
		nativeLibraryPath = path;
	}

	public void init(Activity activity, String sdcardPath, String appFolderName,
			final NaviInitListener listener, Object ttsCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.initStart();
				naviInited = true;
				listener.initSuccess();
			}
		});
	}

	/** Jumps to the navigator when the list holds a start and an end node, else fails. */
	public void launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes,
			int preference, boolean realGps, final RoutePlanListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (nodes != null && nodes.size() >= 2)
					listener.onJumpToNavigator();
				else
					listener.onRoutePlanFailed();
			}
		});
	}

	public interface NaviInitListener {

		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {

		void onJumpToNavigator();

		void onRoutePlanFailed();
	}
}
