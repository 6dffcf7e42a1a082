// Stand-in for the renderer SDK's camera: a viewpoint in degrees, with the altitude in metres.
package com.torrerio.realspace;

public class Camera {
	private final double longitude;
	private final double latitude;
	private final double altitude;
	private final double heading;
	private final double tilt;

	public Camera(double longitude, double latitude, double altitude, double heading, double tilt) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.heading = heading;
		this.tilt = tilt;
	}

	/** Height of a camera at the given distance from its target, tilted by degrees from straight down. */
	public static double computeAltitude(double distance, double tilt) {
		return distance * Math.cos(Math.toRadians(tilt));
	}

	public static double computeDistance(double altitude, double tilt) {
		return altitude / Math.cos(Math.toRadians(tilt));
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getHeading() {
		return heading;
	}

	public double getTilt() {
		return tilt;
	}
}
