// Stand-in for the Baidu route search's transit route line: one step from its start to its end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	TransitRouteLine(LatLng start, LatLng end) {
		super(start, end, new TransitStep(start, end));
	}

	public static class TransitStep extends RouteStep {

		TransitStep(LatLng from, LatLng to) {
			super(from, to);
		}
	}
}
