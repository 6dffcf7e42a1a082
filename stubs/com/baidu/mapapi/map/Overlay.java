// Stand-in for the Baidu map SDK's overlay: something a BaiduMap holds.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;

	/** Takes this overlay off its map. */
	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
