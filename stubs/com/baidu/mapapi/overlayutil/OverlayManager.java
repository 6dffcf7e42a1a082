// Stand-in for the Baidu overlay helper: puts a set of overlays on a BaiduMap and off.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap baiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	abstract List<OverlayOptions> getOverlayOptions();

	public void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	public void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
	}

	/** Centres the map between this manager's markers. */
	public void zoomToSpan() {
		// Only recentres on the markers' average; Baidu's version sets the markers' bounds, which
		// also zooms.
		double latitude = 0, longitude = 0;
		int count = 0;
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				LatLng position = ((Marker) overlay).getPosition();
				latitude += position.latitude;
				longitude += position.longitude;
				count++;
			}
		}
		if (count > 0)
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
					latitude / count, longitude / count)));
	}

	/** Taps on its markers do nothing. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
