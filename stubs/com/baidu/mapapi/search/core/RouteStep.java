// Stand-in for the Baidu search SDK's route step: where it starts and its instruction.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A step straight from one point to another; its instruction names both. */
public class RouteStep {

	private final RouteNode entrance;
	private final String instructions;

	protected RouteStep(LatLng from, LatLng to) {
		entrance = new RouteNode(from);
		instructions = "从起点(" + from.latitude + "," + from.longitude + ")到终点("
				+ to.latitude + "," + to.longitude + ")";
	}

	public RouteNode getEntrace() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}
}
