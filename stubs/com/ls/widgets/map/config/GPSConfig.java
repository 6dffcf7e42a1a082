// Stands in for the offline map widget's GPS settings: keeps them for MapWidget's location updates.
package com.ls.widgets.map.config;

public class GPSConfig {
	private boolean passiveMode;
	private int minTime;
	private int minDistance;

	/** Passive: take the positions other requests get, through the passive provider. */
	public void setPassiveMode(boolean passiveMode) {
		this.passiveMode = passiveMode;
	}

	public boolean isPassiveMode() {
		return passiveMode;
	}

	/** Milliseconds and metres between updates. */
	public void setGPSUpdateInterval(int minTime, int minDistance) {
		this.minTime = minTime;
		this.minDistance = minDistance;
	}

	public int getMinTime() {
		return minTime;
	}

	public int getMinDistance() {
		return minDistance;
	}
}
