// Stands in for the offline map widget's settings: keeps the values MapWidget is given.
package com.ls.widgets.map.config;

public class OfflineMapConfig {
	private final GPSConfig gpsConfig = new GPSConfig();
	private boolean zoomBtnsVisible = true;
	private boolean pinchZoomEnabled = true;
	private boolean flingEnabled = true;
	private boolean mapCenteringEnabled = true;
	private int maxZoomLevelLimit = Integer.MAX_VALUE;
	private int minZoomLevelLimit = 0;

	public GPSConfig getGpsConfig() {
		return gpsConfig;
	}

	/**
	 * Stored only: no zoom buttons exist here, unlike the real widget.
	 */
	public void setZoomBtnsVisible(boolean zoomBtnsVisible) {
		this.zoomBtnsVisible = zoomBtnsVisible;
	}

	public void setPinchZoomEnabled(boolean pinchZoomEnabled) {
		this.pinchZoomEnabled = pinchZoomEnabled;
	}

	public boolean isPinchZoomEnabled() {
		return pinchZoomEnabled;
	}

	/**
	 * Stored only; the real widget flings, this one never does.
	 */
	public void setFlingEnabled(boolean flingEnabled) {
		this.flingEnabled = flingEnabled;
	}

	/** Centering: the map follows each location update itself. */
	public void setMapCenteringEnabled(boolean mapCenteringEnabled) {
		this.mapCenteringEnabled = mapCenteringEnabled;
	}

	public boolean isMapCenteringEnabled() {
		return mapCenteringEnabled;
	}

	public void setMaxZoomLevelLimit(int maxZoomLevelLimit) {
		this.maxZoomLevelLimit = maxZoomLevelLimit;
	}

	public int getMaxZoomLevelLimit() {
		return maxZoomLevelLimit;
	}

	public void setMinZoomLevelLimit(int minZoomLevelLimit) {
		this.minZoomLevelLimit = minZoomLevelLimit;
	}

	public int getMinZoomLevelLimit() {
		return minZoomLevelLimit;
	}
}
