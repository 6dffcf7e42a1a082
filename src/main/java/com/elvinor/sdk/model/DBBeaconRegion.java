/*
 * Holds one ranged beacon region and, through the static instance from getInstance, a cache of
 * regions keyed by udid. initFromDropBeacon either refreshes a cached region's distance and
 * timestamp, or copies a new DropBeacon into a fresh region and caches it. Each call then drops
 * entries not refreshed for over an hour. Regions it creates each carry their own, empty, map.
 * isInValidRange compares the last distance against the configured valid distance.
 */
package com.elvinor.sdk.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DBBeaconRegion {
	
	private static final String TAG = "DBBeaconRegion";
	/**
	 * ibeacon region的uuid 
	 */
	private String uuid;
	/**
	 * ibeacon的major
	 */
	private int major;
	/**
	 * ibeacon的minor
	 */
	private int minor;
	/**
	 * ibeacon唯一id,uuid-major-minor做MD5生成的 
	 */
	private String udid;
	/**
	 * 有效距离
	 */
	private int validDistance;
	/**
	 * 有效静默时间
	 */
	private int validSuspendTime;
	/**
	 * 重通知的最小间隔时间
	 */
	private int renotifyInterval;
	private double  distance;
	/**
	 * 从1970年1月1日0时0分0秒开始到此刻的秒数，ibeacon的更新时间
	 */
	private long lastUpdateTime;
	
	private HashMap<String, DBBeaconRegion> hashDBBeaconRegion = new HashMap<String, DBBeaconRegion>();
	private static DBBeaconRegion dBBeaconRegion = null;
	/**
	 * Seconds; an entry is removed once more than 3600 s pass since its lastUpdateTime.
	 */
	private static int UPDATE_INTERVAL = 60 * 60;
	
	private DBBeaconRegion(){
	}
	public static DBBeaconRegion getInstance(){
		if(dBBeaconRegion == null){
			dBBeaconRegion  = new DBBeaconRegion();
		}
		return dBBeaconRegion;
	}

	/**
	 * Returns null for null input, and the caller receives that null.
	 */
	protected DBBeaconRegion initFromDropBeacon(DropBeacon dropBeacon){
		DBBeaconRegion dropRegion = null;
		if(dropBeacon == null){
			Utils.printLog(TAG, "dropBeacon is null");
			return dropRegion;
		}
		// The short-circuit && runs the update only for a cached udid; if the update fails, a new
		// region replaces the cached one.
		if(isExistInHashMap(dropBeacon) == true && updateHashDBBeaconRegion(dropBeacon)){
			Utils.printLog(TAG, "update hashDBBeaconRegion successful!");
			// Pruning here cannot remove the refreshed entry, because its lastUpdateTime was just
			// set to now.
			delRegionLargeThanUpdateInterval();
			return hashDBBeaconRegion.get(dropBeacon.udid);
		}else{
			Utils.printLog(TAG, "create a new  DBBeaconRegion!");
			dropRegion = new DBBeaconRegion();
			
			dropRegion.uuid = dropBeacon.uuid;
			dropRegion.major = dropBeacon.major;
			dropRegion.minor = dropBeacon.minor;
			dropRegion.udid = dropBeacon.udid;
			dropRegion.distance = dropBeacon.distance;
			dropRegion.validDistance = dropBeacon.validDistance;
			dropRegion.validSuspendTime = dropBeacon.validSuspendTime;
			dropRegion.renotifyInterval = dropBeacon.renotifyInterval;
			dropRegion.lastUpdateTime = (long)Math.floor((new Date()).getTime()/1000);
			hashDBBeaconRegion.put(dropRegion.udid, dropRegion);
			delRegionLargeThanUpdateInterval();
			return dropRegion;
		}
	}
	
	private boolean isExistInHashMap(DropBeacon dropBeacon){
		boolean ret = false;
		if(dropBeacon == null){
			Utils.printLog(TAG, "dropBeacon is not existed in hashDBBeaconRegion 0");
			return ret;
		}
		String udid = dropBeacon.udid;
		Set<String> udidSet = hashDBBeaconRegion.keySet();
		if(udidSet.contains(udid)){
			Utils.printLog(TAG, "dropBeacon is existed in hashDBBeaconRegion");
			ret = true;
		}
		else{
			Utils.printLog(TAG, "dropBeacon is not existed in hashDBBeaconRegion 1");
		}
		return ret;
	}
	
	private boolean updateHashDBBeaconRegion(DropBeacon dropBeacon){
		boolean ret = false;
		if(dropBeacon == null){
			return ret;
		}
		String udid = dropBeacon.udid;
		try {
			DBBeaconRegion dBBeaconRegion = hashDBBeaconRegion.get(udid);
			dBBeaconRegion.distance = dropBeacon.distance;
			dBBeaconRegion.lastUpdateTime = (long)Math.floor((new Date()).getTime()/1000);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Keys are gathered first and removed afterwards, because removing from the map while its
	 * keySet iterator is open would throw ConcurrentModificationException.
	 */
	private void delRegionLargeThanUpdateInterval( ){
		Iterator<String> udidIter = hashDBBeaconRegion.keySet().iterator();
		ArrayList<String> delUdidList = new ArrayList<String>();
		long currentTime = (long)Math.floor((new Date()).getTime()/1000);
		while(udidIter.hasNext()){
			String udid = udidIter.next();
			DBBeaconRegion dBBeaconRegion = hashDBBeaconRegion.get(udid);
			// Example: an entry updated 3601 s ago is removed; one updated exactly 3600 s ago is
			// kept, since the test is strict.
			if(currentTime - dBBeaconRegion.lastUpdateTime > UPDATE_INTERVAL){
				Utils.printLog(TAG, "one item in hashDBBeaconRegion will be deleteed!");
				delUdidList.add(udid);
			}
		}
		for(String udid: delUdidList){
			hashDBBeaconRegion.remove(udid);
		}
	}

	public double getAccuracy(){
		return this.distance ;
	}
	
	/**
	 * BigDecimal holds both values exactly. Example: validDistance 3 and distance 2.5 give true;
	 * the -1.0 that DropBeacon sets when rssi is 0 counts as in range for any validDistance of -1
	 * or more.
	 */
	public boolean isInValidRange(){
		BigDecimal validDstnc = new BigDecimal(validDistance);
		BigDecimal curDstnc = new BigDecimal(distance);
		return (validDstnc.compareTo(curDstnc)>=0);
	}
	public String getUuid() {
		return uuid;
	}
	public int getMajor() {
		return major;
	}
	public int getMinor() {
		return minor;
	}
	public String getUdid() {
		return udid;
	}
	public int getValidDistance() {
		return validDistance;
	}
	public int getValidSuspendTime() {
		return validSuspendTime;
	}
	public int getRenotifyInterval() {
		return renotifyInterval;
	}
	
	
}
