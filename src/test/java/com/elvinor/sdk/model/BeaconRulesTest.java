package com.elvinor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvinor.sdk.BeaconListManager;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules by which the SDK's scan cycle (ElviNorService) picks the beacon it reports. */
public class BeaconRulesTest {

	static final String TOUR = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

	@Test
	public void onlyRegisteredBeaconsWithinTheirDistanceAreReportedAndNotAgainWithinTheRenotifyInterval()
			throws Exception {
		// registered as the beacon cloud lists them: udid = MD5 of "UUID-major-minor"; 300 and 50 cm; 5 minutes
		JSONArray data = new JSONArray();
		for (int minor = 1; minor <= 2; minor++)
			data.put(new JSONObject().put("uuid", TOUR).put("major", 20001).put("minor", minor)
					.put("udid", Utils.md5(TOUR + "-20001-" + minor)).put("valid_distance", minor == 1 ? 300 : 50)
					.put("valid_suspend_time", 0).put("renotify_interval", 5));
		BeaconListManager.getInstance().setRegisterBeaconData(
				DropBeaconList.parseRegionListFromJSON(new JSONObject().put("ret", "1").put("data", data)));

		// unregistered minor 9 at 0.3 m, minor 2 at 0.6 m (beyond its 50 cm), minor 1 at 1 m
		DropBeacon nearest = cycle(-40, 9, -54, 2, -62, 1);
		assertEquals(1, nearest.minor);
		BeaconListManager.getInstance().updateLastNotifyTime(DBBeaconRegion.getInstance().initFromDropBeacon(nearest));
		assertNull(cycle(-62, 1));
		nearest.lastNotifyTime -= 5 * 60; // five minutes later
		assertEquals(1, cycle(-62, 1).minor);
	}

	@Test
	public void aBeaconLeftOutOfANewerRegisteredListIsNoLongerReported() throws Exception {
		register(3, 4);
		assertEquals(3, cycle(-62, 3).minor);
		register(4); // the beacon cloud's newer list no longer has minor 3
		assertNull(cycle(-62, 3));
	}

	/** Registers minors of major 20001 as the beacon cloud lists them: 300 cm, no suspend or renotify time. */
	private static void register(int... minors) throws Exception {
		JSONArray data = new JSONArray();
		for (int minor : minors)
			data.put(new JSONObject().put("uuid", TOUR).put("major", 20001).put("minor", minor)
					.put("udid", Utils.md5(TOUR + "-20001-" + minor)).put("valid_distance", 300)
					.put("valid_suspend_time", 0).put("renotify_interval", 0));
		BeaconListManager.getInstance().setRegisterBeaconData(
				DropBeaconList.parseRegionListFromJSON(new JSONObject().put("ret", "1").put("data", data)));
	}

	/** One scan cycle of advertisements (rssi, minor, ...): the beacon it reports, or null. */
	private static DropBeacon cycle(int... rssiMinor) {
		BeaconListManager beacons = BeaconListManager.getInstance();
		beacons.clearScanBeaconData();
		for (int i = 0; i < rssiMinor.length; i += 2)
			beacons.addOrUpdateBeacons(DropBeacon.fromScanData(advertisement(20001, rssiMinor[i + 1]), rssiMinor[i]));
		return beacons.getNearestBeacon();
	}

	/** An iBeacon advertisement of the tour's UUID, with the battery level 80 at byte 45. */
	public static byte[] advertisement(int major, int minor) {
		byte[] record = new byte[62];
		UUID uuid = UUID.fromString(TOUR);
		ByteBuffer.wrap(record).put(new byte[] { 2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15 })
				.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
				.putShort((short) major).putShort((short) minor).put((byte) -59);
		record[45] = 80;
		return record;
	}
}
