/*
 * Tracks beacons seen in each scan cycle against a set of registered beacons, and picks the
 * nearest beacon that may be notified. Scan results come in through addOrUpdateBeacons, which only
 * accepts udids found in the registered map. clearScanBeaconData closes a cycle: it merges the
 * current scan map into the previous-scan map, then empties the current one. The previous-scan
 * entries hold the timestamps that the suspend-time and renotify checks measure against. One
 * shared instance from getInstance holds all this state, and scans are ignored until
 * setRegisterBeaconData has filled the registered map.
 */
package com.elvinor.sdk;

import com.elvinor.sdk.model.DBBeaconRegion;
import com.elvinor.sdk.model.DropBeacon;
import com.elvinor.sdk.model.DropBeaconList;
import com.elvinor.sdk.model.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BeaconListManager{
	private static String TAG = BeaconListManager.class.getSimpleName();
	private static DropBeaconList registeredBeaconList = new DropBeaconList();				//register beacon data
	private static DropBeaconList scanBeaconList = new DropBeaconList();				//Beacons discovered in the current scan cycle
	/**
	 * Reused buffer that getPreScanBeaconList refills; every call returns this same object, so a
	 * list obtained earlier changes on the next call.
	 */
	private static DropBeaconList preScanBeaconList = new DropBeaconList();	
	private static BeaconListManager beaconListManager = null; 
	/**
	 * Lookups in this map compare udids rather than key equality, so each lookup walks every key.
	 */
	private HashMap<DropBeacon, DropBeaconManager> beaconsToBeScan = new HashMap<DropBeacon, DropBeaconManager>();
	private HashMap<String, DropBeacon> hashScanBeacon = new HashMap<String, DropBeacon>();
	private HashMap<String, DropBeacon> hashPreScanBeacon = new HashMap<String, DropBeacon>();
	private HashMap<String, DropBeacon> hashRegisterBeacon = new HashMap<String, DropBeacon>();
	/**
	 * Length of the sliding window of per-cycle scan counts used by isScanNoBleInNCycle.
	 */
	private final int SCAN_COUNT_NUMBER = 15;
	private int[] scanBleNumberArray = new int[SCAN_COUNT_NUMBER];									//number of scanned beacons in each of the last cycles
	/**
	 * Number of window slots filled so far; it stops growing at SCAN_COUNT_NUMBER.
	 */
	int monitorCycle = 0;
	
	private BeaconListManager(){
		
	}
	
	public static BeaconListManager getInstance(){
		if(beaconListManager == null){
			beaconListManager = new BeaconListManager();
		}
		
		return beaconListManager;
	}
	
	/**
	 * The first sighting of a udid in a cycle stores the incoming object itself and copies the
	 * registered distance, suspend and renotify settings onto it. Later sightings in the same
	 * cycle only update the stored distance. Null or unregistered beacons are dropped.
	 */
	public void addOrUpdateBeacons(DropBeacon dropBeacon){
		if(dropBeacon != null){
			String udid = dropBeacon.udid;
			if(hashRegisterBeacon.containsKey(udid)){
				if(hashScanBeacon.containsKey(udid)){
					hashScanBeacon.get(udid).setDistance(dropBeacon.distance);
				}else{
					hashScanBeacon.put(udid, dropBeacon);
					hashScanBeacon.get(udid).validDistance = hashRegisterBeacon.get(udid).validDistance;
					hashScanBeacon.get(udid).validSuspendTime = hashRegisterBeacon.get(udid).validSuspendTime;
					hashScanBeacon.get(udid).renotifyInterval = hashRegisterBeacon.get(udid).renotifyInterval;
				}
			}
		}

	}
	
	/**
	 * Returns null when no key has a matching udid; the argument must not be null.
	 */
	public DropBeaconManager getBeaconManagerByBeacon(DropBeacon dropBeacon) {
		DropBeaconManager retManager = null;
		
		Set<DropBeacon> dropBeaconSet = beaconsToBeScan.keySet();
		
		for(DropBeacon curDropBeacon : dropBeaconSet) {
			if (curDropBeacon.udid.equals(dropBeacon.udid)) {
				retManager = beaconsToBeScan.get(curDropBeacon);
				break;
			}
		}
		
		return retManager;
	}
	
	/**
	 * Besides finding the stored key with the same udid, this copies the argument's distance onto
	 * that stored object.
	 */
	public DropBeacon findDropBeacon(DropBeacon dropBeacon){
		DropBeacon result = null;
		Set<DropBeacon> dropBeaconSet = beaconsToBeScan.keySet();
		for(DropBeacon curDropBeacon : dropBeaconSet){
			if(curDropBeacon.udid.equals(dropBeacon.udid)){
				result = curDropBeacon;
				result.setDistance(dropBeacon.getDistance());
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public DropBeaconList getRegisterBeaconList(){

		return registeredBeaconList;
	}
	
	/**
	 * The list is replaced and the udid map is refilled from it, so udids from an earlier list are
	 * dropped.
	 */
	public void setRegisterBeaconData(DropBeaconList beaconList) {
		registeredBeaconList = beaconList;
		hashRegisterBeacon.clear();
		
		for (int item = 0; item < beaconList.size(); item++) {
			DropBeacon dropBeacon = beaconList.get(item);
			
			hashRegisterBeacon.put(dropBeacon.udid,dropBeacon);
			
		}
	}
	
	/**
	 * The live map is returned, and DropBeaconBattery keeps a reference to it, so clearing and
	 * refilling it in setRegisterBeaconData is seen there too.
	 */
	public HashMap<String, DropBeacon> getRegisterBeaconHashMap(){
		return hashRegisterBeacon;
	}

	/**
	 * Only distance and wake-up state are refreshed on existing entries; their time and
	 * lastNotifyTime stay as first stored. New udids are gathered first and added after the loop,
	 * and the added entries are the same objects as in the scan map.
	 */
	private void updatePreScanHash(){														//对hashPreScanBeacon，更新distance\wakeUpState，并加入新扫描到的beacon
		Iterator<String> scanIter = hashScanBeacon.keySet().iterator();
		Set<String> udidPreScan = hashPreScanBeacon.keySet();
		ArrayList<String> udidListToAdd = new ArrayList<String>();
		String udid;
		while(scanIter.hasNext()){
			udid = scanIter.next();
			DropBeacon preScanBeacon = hashPreScanBeacon.get(udid);
			DropBeacon scanBeacon = hashScanBeacon.get(udid);
			if(udidPreScan.contains(udid)){
				preScanBeacon.setDistance(scanBeacon.distance);
				preScanBeacon.setWeakUpState(scanBeacon.wakeUpState);
			}else{
				udidListToAdd.add(scanBeacon.udid);
			}
		}
		
		for(String udidToAdd : udidListToAdd){
			hashPreScanBeacon.put(udidToAdd, hashScanBeacon.get(udidToAdd));
		}
	}
	
	/**
	 * A linear scan for the smallest distance, where ties keep the earlier entry. For distances
	 * 2.5, 1.0, 1.0 it returns index 1. Returns null when nothing passes the filters.
	 */
	public DropBeacon getNearestBeacon(){												//取出满足条件的最近值
		DropBeacon retBeacon = null;
		DropBeaconList matchConditionBeaconList = getMatchConditionBeaconList();

		if(matchConditionBeaconList.size() == 0){
			Utils.printLog(TAG, "matchConditionBeaconList.size() == 0");
			return retBeacon;
		}else if(matchConditionBeaconList.size() == 1){
			
			return matchConditionBeaconList.get(0);
		}else{
			int itemMin = 0;
			for(int i=1; i<matchConditionBeaconList.size(); i++){
				double distance_1 = matchConditionBeaconList.get(i).distance;
				double distance_2 = matchConditionBeaconList.get(itemMin).distance;
				if(distance_1 < distance_2){
					itemMin = i;
				}
			}
			retBeacon = matchConditionBeaconList.get(itemMin);
			return retBeacon;
		}
	}
	
	/**
	 * A scanned beacon must pass the distance, suspend-time and renotify checks in that order. The
	 * previous-scan entry is null for a udid first seen this cycle.
	 */
	private DropBeaconList getMatchConditionBeaconList(){
		DropBeaconList matchConditionBeaconList = new DropBeaconList();
		Iterator<String> scanIter = hashScanBeacon.keySet().iterator();
		Utils.printLog(TAG, "hashScanBeacon.size() = "+hashScanBeacon.size());
		String udid;
		while(scanIter.hasNext()){
			udid = scanIter.next();
			DropBeacon scanBeacon = hashScanBeacon.get(udid);
			DropBeacon preScanBeacon = hashPreScanBeacon.get(udid);
			
			if(isInValidDistance(scanBeacon)){
				if(isInValidSuspendTime(scanBeacon, preScanBeacon)){
					if(isInRenotifyInternal(scanBeacon, preScanBeacon)){
						matchConditionBeaconList.add(scanBeacon);
					}
				}
			}
		}
		
		return matchConditionBeaconList;
	}
	
	/**
	 * A validDistance of 0 means no limit. Otherwise it is compared with distance times 100, and
	 * equality passes: with validDistance 150, a distance of 1.2 gives 120 and passes, while 1.6
	 * gives 160 and fails.
	 */
	private boolean isInValidDistance(DropBeacon scanBeacon){
		boolean ret = false;
		if(scanBeacon == null){
			ret = false;
			Utils.printLog("ret", "isInValidDistance(): scanBeacon == null;  return false");
		}else{
			if(scanBeacon.validDistance == 0){
				ret = true;
				Utils.printLog("ret", "isInValidDistance(): scanBeacon.validDistance == 0;  return true");
			}else{
				BigDecimal validDistance = new BigDecimal(scanBeacon.validDistance);
				BigDecimal scanDistance = new BigDecimal((scanBeacon.distance)*100.0);
				Utils.printLog("ret", "scanBeacon.validDistance = "+scanBeacon.validDistance);
				Utils.printLog("ret", "scanBeacon.distance*100 = " + scanBeacon.distance*100.0);
				if(validDistance.compareTo(scanDistance) < 0){
					ret = false;
					Utils.printLog("ret", "isInValidDistance(): validDistance.compareTo(scanDistance) < 0;  return false");
				}else{
					ret = true;
					Utils.printLog("ret", "isInValidDistance(): distance ok;  return true");
				}
			}
		}
		
		return ret;
	}
	
	private boolean isInValidSuspendTime(DropBeacon scanBeacon, DropBeacon preScanBeacon){
		boolean ret = false;
		if(scanBeacon == null){
			ret = false;
		}else if(preScanBeacon == null){
			ret = true;
		}else if(scanBeacon.udid.equals(preScanBeacon.udid)){
			// getTime()/1000 is already integer division, so this is the current time in whole
			// seconds.
			long current = (long) Math.floor(new Date().getTime()/1000);
			// Seconds since the stored previous-scan time. For example, time 1000, now 1030 and
			// validSuspendTime 60 give 30, which is under 60, so the result is false.
			long scanSuspendTime = (current - preScanBeacon.time);
			if(scanSuspendTime < scanBeacon.validSuspendTime){
				ret = false;
			}else{
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Passes when there is no previous entry or its renotifyInterval is 0. Otherwise whole minutes
	 * since lastNotifyTime are compared with the current beacon's renotifyInterval: 300 seconds
	 * gives 5, which is below 10, so the result is false.
	 */
	private boolean isInRenotifyInternal(DropBeacon scanBeacon, DropBeacon preScanBeacon){
		boolean ret = false;
		if(scanBeacon == null){
			ret = false;
		}else if(preScanBeacon == null){
			ret = true;
		}else if(preScanBeacon.renotifyInterval == 0){
			ret = true;
		}else{
			long current = (long) Math.floor(new Date().getTime()/1000);
			int interval = (int) ((current - preScanBeacon.lastNotifyTime)/60);
			if(interval < scanBeacon.renotifyInterval){
				ret = false;
			}else{
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Rebuilds the shared static list from the scan map on each call, and the returned list is
	 * that shared object.
	 */
	public DropBeaconList getScanBeaconList(){	
		scanBeaconList.clear();
		Iterator<String> it = hashScanBeacon.keySet().iterator();
		while (it.hasNext()) {
			scanBeaconList.add(hashScanBeacon.get(it.next()));
		}
		return scanBeaconList;
	}

	public DropBeaconList getPreScanBeaconList(){	
		preScanBeaconList.clear();
		Iterator<String> it = hashPreScanBeacon.keySet().iterator();
		while (it.hasNext()) {
			preScanBeaconList.add(hashPreScanBeacon.get(it.next()));
		}
		return preScanBeaconList;
	}
	
	/**
	 * Each call adds one sample, the current scan-map size. The first 15 calls fill slots 0 to 14.
	 * After that, each call shifts the window left and writes the newest count at the end. The
	 * result is true only once the window is full and all 15 samples are zero.
	 */
	public boolean isScanNoBleInNCycle(){
		boolean ret = false;
		int scanCountAll = 0; 
		
		if(monitorCycle >= SCAN_COUNT_NUMBER){
			for(int i=0; i<SCAN_COUNT_NUMBER-1; i++){
				scanBleNumberArray[i] = scanBleNumberArray[i+1];
			}
			scanBleNumberArray[SCAN_COUNT_NUMBER-1] = hashScanBeacon.size();
		}else{
			scanBleNumberArray[monitorCycle] = hashScanBeacon.size();
			monitorCycle ++;
		}
		
		for(int j=0; j<SCAN_COUNT_NUMBER; j++){
			scanCountAll += scanBleNumberArray[j];
		}
		
		if(scanCountAll == 0 && monitorCycle == SCAN_COUNT_NUMBER){
			ret = true;
		}else{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * The merge must come before the clear; otherwise this cycle's beacons would never reach the
	 * previous-scan map.
	 */
	public void clearScanBeaconData() {
		updatePreScanHash();
		scanBeaconList.clear();
		hashScanBeacon.clear();
	}

	public void updateLastNotifyTime(DBBeaconRegion dropRegion){
		long current = (long) Math.floor(new Date().getTime()/1000);
		String udid = dropRegion.getUdid();
		try{
			// When the previous-scan map lacks the udid, get returns null and this line throws,
			// which sends control to the catch block.
			hashPreScanBeacon.get(udid).lastNotifyTime = current;
			hashScanBeacon.get(udid).lastNotifyTime = current;
		}catch (Exception e1){
			Utils.printLog(TAG, "this is first time of notify this beacon");
			// The first-notify path copies the scan entry into the previous-scan map, so it relies
			// on the udid being in the scan map.
			hashPreScanBeacon.put(udid, hashScanBeacon.get(udid));
			hashPreScanBeacon.get(udid).lastNotifyTime = current;
			hashScanBeacon.get(udid).lastNotifyTime = current;
		}
	}
}
