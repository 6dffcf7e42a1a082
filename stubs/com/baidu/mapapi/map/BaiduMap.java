// Stand-in for the Baidu map (a renderer): keeps overlays, info window, listeners, status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MapStatusUpdate mapStatus;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Returns the new overlay: a Marker for MarkerOptions, a Polyline for PolylineOptions. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** Empties the map: overlays and info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	/** For tests: the overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** For tests: the info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** For tests: the listener a long press goes to. */
	public OnMapLongClickListener getOnMapLongClickListener() {
		return mapLongClickListener;
	}

	/** For tests: the listener a marker tap goes to. */
	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {

		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}
}
