// Stand-in for the Baidu route search's driving route line: one step from its start to its end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	DrivingRouteLine(LatLng start, LatLng end) {
		super(start, end, new DrivingStep(start, end));
	}

	public static class DrivingStep extends RouteStep {

		DrivingStep(LatLng from, LatLng to) {
			super(from, to);
		}
	}
}
