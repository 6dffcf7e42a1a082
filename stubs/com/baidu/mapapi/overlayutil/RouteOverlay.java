// Stand-in for the Baidu route overlays' common part: draws a route line on a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class RouteOverlay<L extends RouteLine<?>> extends OverlayManager {

	private L routeLine;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(L line) {
		routeLine = line;
	}

	/** The route as a line from its start to its end, with a marker at each end. */
	@Override
	List<OverlayOptions> getOverlayOptions() {
		LatLng start = routeLine.getStarting().getLocation();
		LatLng end = routeLine.getTerminal().getLocation();
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		options.add(new PolylineOptions().points(Arrays.asList(start, end)));
		options.add(new MarkerOptions().position(start).icon(getStartMarker()));
		options.add(new MarkerOptions().position(end).icon(getTerminalMarker()));
		return options;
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
