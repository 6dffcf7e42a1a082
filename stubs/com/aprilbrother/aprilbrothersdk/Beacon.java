// Stands in for the AprilBrother beacon SDK's Beacon: one iBeacon advertisement and its distance.
package com.aprilbrother.aprilbrothersdk;

import java.util.Locale;

public class Beacon {
	/** Path-loss exponent of free space. */
	private static final double PATH_LOSS = 2.0;

	private final String proximityUUID;
	private final int major;
	private final int minor;
	private final int measuredPower;
	private final int rssi;

	Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
		this.measuredPower = measuredPower;
		this.rssi = rssi;
	}

	/**
	 * Reads the iBeacon frame (Apple's prefix 4C 00 02 15, then the 16-byte UUID, major, minor and
	 * the signed power measured at 1 m) from a scan record; null when it holds none.
	 */
	static Beacon fromScanRecord(byte[] scanRecord, int rssi) {
		if (scanRecord == null) {
			return null;
		}
		for (int i = 0; i + 25 <= scanRecord.length; i++) {
			if ((scanRecord[i] & 0xff) == 0x4c && scanRecord[i + 1] == 0
					&& scanRecord[i + 2] == 0x02 && scanRecord[i + 3] == 0x15) {
				StringBuilder hex = new StringBuilder();
				for (int j = i + 4; j < i + 20; j++) {
					hex.append(String.format(Locale.US, "%02X", scanRecord[j] & 0xff));
				}
				hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
				int major = (scanRecord[i + 20] & 0xff) << 8 | (scanRecord[i + 21] & 0xff);
				int minor = (scanRecord[i + 22] & 0xff) << 8 | (scanRecord[i + 23] & 0xff);
				return new Beacon(hex.toString(), major, minor, scanRecord[i + 24], rssi);
			}
		}
		return null;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/** Metres, from the log-distance path-loss model: measured power is the RSSI at 1 m. */
	public double getDistance() {
		return Math.pow(10, (measuredPower - rssi) / (10 * PATH_LOSS));
	}
}
