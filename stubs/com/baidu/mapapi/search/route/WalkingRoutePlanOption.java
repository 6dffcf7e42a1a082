// Stand-in for the Baidu route search's walking request: its start and end nodes.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

	PlanNode start;
	PlanNode end;

	public WalkingRoutePlanOption from(PlanNode node) {
		start = node;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode node) {
		end = node;
		return this;
	}
}
