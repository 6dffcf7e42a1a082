/*
 * Describes one beacon, either parsed from a BLE advertisement by fromScanData or filled from
 * server JSON through the setters. fromScanData finds a fixed four-byte prefix and reads UUID,
 * major, minor and a battery byte at fixed offsets. It then derives udid as an MD5 of
 * uuid-major-minor and a distance from rssi. normalizeProximityUuid and bytes2HexString produce
 * the dashed 8-4-4-4-12 UUID form, in lowercase and uppercase respectively.
 */
package com.elvinor.sdk.model;

import java.util.Date;
import java.util.Locale;

public class DropBeacon{
	/**
	 * Reference value for calculateDistance: an rssi equal to it yields a distance of 1.0.
	 */
	public final int initPower = -62;
	/**
	 * Major识别码
	 */
	public   int major;
	
	/**
	 * Minor识别码
	 */
	public   int minor;
	
	/**
	 * 一组32位的识别码
	 */
	public   String uuid;
	
	public  String udid;
	
	public boolean wakeUpState;
	/**
	 * 距离
	 */
	public double distance ;
	
	/**
	 *  信号强度
	 */
	public int rssi; 
	
	public long time;

	public int batteryLevel;
	
	/**
	 *  建议有效距离
	 */
	public int validDistance;
	
	/**
	 *  建议有效的最小静默时间
	 */
	public int validSuspendTime;
	
	/**
	 *  建议最小的重通知时间
	 */
	public int renotifyInterval;
	
	public long lastNotifyTime;

	public DropBeacon(){
		
	}
	/**
	 * Only this constructor normalizes the UUID; setUuid stores it as given, and udid depends on
	 * the exact string.
	 */
	public DropBeacon( String Uuid, Integer major, Integer minor){
		this.major = major;
		this.minor = minor;
		this.uuid = normalizeProximityUuid(Uuid);
	}
	public void setMajor(Integer major) {
		this.major = major;
	}
	public void setMinor(Integer minor) {
		this.minor = minor;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
		
	}

	public void setUdid(String udid) {
		this.udid = udid;
		
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setRenotifyInterval(int renotifyInterval){
		this.renotifyInterval = renotifyInterval;
	}
	public void setValidSuspendTime(int validSuspendTime){
		this.validSuspendTime = validSuspendTime;
	}

	public void setValidDistance(int validDistance){
		this.validDistance = validDistance;
	}
	
	public void setWeakUpState(boolean weakUpState){
		this.wakeUpState = weakUpState;
	}
	
	
	public double getDistance() {
		return distance;
	}
	
	public static String normalizeProximityUuid(String proximityUuid) {
		if (proximityUuid == null) {
			return null;
		} else {
			Locale loc = Locale.getDefault();
			// Dashes and whitespace are dropped before the 32-character check, so an already
			// dashed UUID is accepted.
			String dashlessUuid = proximityUuid.toLowerCase(loc).replaceAll("[\\-\\s]", "");
			// A wrong length or non-hex characters throw an unchecked RuntimeException rather than
			// returning null.
			if (dashlessUuid.length() != 32) {
				throw new RuntimeException("UUID: " + proximityUuid + " 长度不符合32位. ");
			} else if (!dashlessUuid.matches("^[a-fA-F0-9]*$")) {
				throw new RuntimeException("UUID: " + proximityUuid + " 不能够识别. 必须使用, a-f and 0-9 的字符和数字.");
			} else {
				// Example: 0123456789ABCDEF0123456789ABCDEF becomes
				// 01234567-89ab-cdef-0123-456789abcdef.
				return dashlessUuid.substring(0, 8) + "-" + dashlessUuid.substring(8, 12) + "-" + dashlessUuid.substring(12, 16) + "-"
						+ dashlessUuid.substring(16, 20) + "-" +  dashlessUuid.substring(20, 32);
			}
		}
	}
	/**
	 * 从广播数据中解析iBeacon
	 * @param scanData 
	 * @param rssi
	 * @return 没有找到iBeacon前缀时返回null
	 */
	public static DropBeacon fromScanData(byte[] scanData, int rssi) {

		if (scanData == null) {
			return null;
		}
		int startByte;
		boolean patternFound = false;
		// Searches start offsets 0 through 5, and only while four bytes remain; after a break,
		// startByte holds the match position.
		for (startByte = 0; startByte <= 5 && startByte + 3 < scanData.length; startByte++) {
			if (((int) scanData[startByte] & 0xff) == 0x4c && ((int) scanData[startByte + 1] & 0xff) == 0 && ((int) scanData[startByte + 2] & 0xff) == 0x02
					&& ((int) scanData[startByte + 3] & 0xff) == 0x15) {
				patternFound = true;
				break;
			}
		}

		if (!patternFound) {
			return null;
		}

		// Requires the 24 bytes from startByte through the minor field, and at least 46 bytes
		// overall so that the fixed battery index 45 exists.
		if (scanData.length < startByte + 24 || scanData.length <= 45) {
			return null;
		}

		DropBeacon iBeacon = new DropBeacon();

		// Major and minor are big-endian 16-bit values; for example, bytes 0x01 0x02 give 258.
		iBeacon.major = ((int) scanData[startByte + 20] & 0xff) * 0x100 + ((int) scanData[startByte + 21] & 0xff);
		iBeacon.minor = ((int) scanData[startByte + 22] & 0xff) * 0x100 + ((int) scanData[startByte + 23] & 0xff);
		// The value is a signed byte cast to int, so raw values 128 to 255 become negative.
		iBeacon.batteryLevel = (int) scanData[45] ;//从广播包尾部读取电池电量
		iBeacon.rssi = rssi;

		byte[] proximityUuidBytes = new byte[16];
		// The 16 UUID bytes directly follow the four-byte prefix.
		System.arraycopy(scanData, startByte + 4, proximityUuidBytes, 0, 16);
		String hexString = bytes2HexString(proximityUuidBytes);
		String proximityUuid = hexString.substring(0, 8) + "-" + hexString.substring(8, 12) + "-" + hexString.substring(12, 16) + "-"
				+ hexString.substring(16, 20) + "-" + hexString.substring(20, 32);
		iBeacon.uuid = proximityUuid;
		// udid must be derived after uuid, major and minor are set, and distance after rssi.
		iBeacon.generateUDID();
		iBeacon.calculateDistance();
		iBeacon.time = (long)Math.floor((new Date()).getTime()/1000);//beacon发现的时间戳，精确到秒
		iBeacon.wakeUpState = true;
		iBeacon.renotifyInterval = 0;
		iBeacon.lastNotifyTime = 0;
 		return iBeacon;
	}

	public void generateUDID(){
		
		// Example: uuid U with major 1 and minor 2 hashes the string U-1-2.
		String pmmid = uuid + "-" + major+"-"+minor;
		udid = Utils.md5(pmmid);
	}
	
	
	/**
	 * 计算距离
	 */
	protected void calculateDistance(){
		// An rssi of 0 gives the value -1.0 instead of a computed distance.
		if(rssi==0){
			this.distance = -1.0d;
			return;
		}
		// distance = 10^((initPower - rssi) / 38). Example: rssi -100 gives exp 38/38 = 1, so the
		// distance is 10.0.
		double exp= ( initPower-rssi)/(10.0d * 3.8d);
		distance  = Math.pow(10, exp );
		Utils.printLog("ret", "this.rssi = " + rssi);
		Utils.printLog("ret", "this.distance = " + distance);
	}

	private static String bytes2HexString(byte[] bytes) {
		String ret = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF avoids sign extension; one-digit results are zero-padded, so 0x0A
			// becomes 0A.
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			Locale loc = Locale.getDefault();
			ret += hex.toUpperCase(loc);
		}
		return ret;
	}
}
