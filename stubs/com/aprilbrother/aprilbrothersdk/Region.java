// Stands in for the AprilBrother beacon SDK's Region: a proximity UUID, major and minor, null matching any.
package com.aprilbrother.aprilbrothersdk;

public class Region {
	private final String identifier;
	private final String proximityUUID;
	private final Integer major;
	private final Integer minor;

	public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
		this.identifier = identifier;
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	boolean contains(Beacon beacon) {
		return (proximityUUID == null || proximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))
				&& (major == null || major == beacon.getMajor())
				&& (minor == null || minor == beacon.getMinor());
	}

	@Override
	public String toString() {
		return identifier;
	}
}
