// Stand-in for the Baidu route search (a server): one straight step from start to end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

/** Answers on the main looper, through the listener set at that time. */
public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult(new DrivingRouteLine(
				option.start.location, option.end.location));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(result);
			}
		});
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult(new WalkingRouteLine(
				option.start.location, option.end.location));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetWalkingRouteResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
