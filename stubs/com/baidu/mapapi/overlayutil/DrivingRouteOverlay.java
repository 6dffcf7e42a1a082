// Stand-in for the Baidu driving route overlay: draws a DrivingRouteLine on a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends RouteOverlay<DrivingRouteLine> {

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
