// Stand-in for the Baidu route search's driving request: its start and end nodes.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	PlanNode start;
	PlanNode end;

	public DrivingRoutePlanOption from(PlanNode node) {
		start = node;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode node) {
		end = node;
		return this;
	}
}
