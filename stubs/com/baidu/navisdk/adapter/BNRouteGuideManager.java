// Stand-in for the Baidu navigation engine's guidance: a plain view and guidance state, no guiding.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/** Back and a forced quit end the guidance: its listener hears onNaviGuideEnd once. */
public class BNRouteGuideManager {

	private static final BNRouteGuideManager instance = new BNRouteGuideManager();
	private OnNavigationListener listener;
	private List<CustomizedLayerItem> layerItems;
	private boolean layerShown;
	private BNRoutePlanNode endNode;

	public static BNRouteGuideManager getInstance() {
		return instance;
	}

	/**
	 * Returns a blank view, where the real manager returns its guidance screen.
	 */
	public View onCreate(Activity activity, OnNavigationListener listener) {
		this.listener = listener;
		return new View(activity);
	}

	/**
	 * Lifecycle calls do nothing here, unlike the real manager.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Ignores confirm and ends guidance at once; the real SDK can ask first.
	 */
	public void onBackPressed(boolean confirm) {
		endGuide();
	}

	public void forceQuitNaviWithoutDialog() {
		endGuide();
	}

	private void endGuide() {
		OnNavigationListener ending = listener;
		listener = null;
		if (ending != null)
			ending.onNaviGuideEnd();
	}

	public void setCustomizedLayerItems(List<CustomizedLayerItem> items) {
		layerItems = items;
	}

	public void showCustomizedLayer(boolean show) {
		layerShown = show;
	}

	public void resetEndNodeInNavi(BNRoutePlanNode node) {
		endNode = node;
	}

	public interface OnNavigationListener {

		void onNaviGuideEnd();

		void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
	}

	public static class CustomizedLayerItem {

		private final double longitude;
		private final double latitude;
		private final BNRoutePlanNode.CoordinateType coordinateType;
		private final Drawable icon;
		private final int style;

		public CustomizedLayerItem(double longitude, double latitude,
				BNRoutePlanNode.CoordinateType coordinateType, Drawable icon, int style) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.coordinateType = coordinateType;
			this.icon = icon;
			this.style = style;
		}
	}
}
