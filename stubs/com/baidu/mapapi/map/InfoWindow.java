// Stand-in for the Baidu map SDK's info window: a bitmap or view shown over a point of a BaiduMap.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final BitmapDescriptor bitmap;
	private final View view;
	private final LatLng position;
	private final int yOffset;
	private final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.view = null;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.bitmap = null;
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = null;
	}

	/** For tests: the listener a tap on the window goes to, or null. */
	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return listener;
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick();
	}
}
