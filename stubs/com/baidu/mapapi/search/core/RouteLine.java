// Stand-in for the Baidu search SDK's route line: start and end nodes and the steps between.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class RouteLine<T extends RouteStep> {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final List<T> steps;

	protected RouteLine(LatLng start, LatLng end, T step) {
		starting = new RouteNode(start);
		terminal = new RouteNode(end);
		steps = Collections.singletonList(step);
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
