// Stand-in for the Baidu route search's walking route line: one step from its start to its end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	WalkingRouteLine(LatLng start, LatLng end) {
		super(start, end, new WalkingStep(start, end));
	}

	public static class WalkingStep extends RouteStep {

		WalkingStep(LatLng from, LatLng to) {
			super(from, to);
		}
	}
}
