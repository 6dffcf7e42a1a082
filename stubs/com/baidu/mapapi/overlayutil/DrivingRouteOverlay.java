// Stand-in for the Baidu driving route overlay: draws a DrivingRouteLine on a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {

	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		routeLine = line;
	}

	@Override
	List<OverlayOptions> getOverlayOptions() {
		return routeOptions(routeLine, getStartMarker(), getTerminalMarker());
	}

	/** The start marker's icon; null leaves the marker without one. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end marker's icon; null leaves the marker without one. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
