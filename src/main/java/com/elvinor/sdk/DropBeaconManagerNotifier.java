package com.elvinor.sdk;

import com.elvinor.sdk.model.DBBeaconRegion;
import com.elvinor.sdk.model.DBBeaconRegionList;

/**
 * Callbacks from the SDK. register may call onBLENotSupportted or onBLENotEnabled, and
 * startRangingRegions calls onFailAuthenticationByNetworkUnavailable when it finds no connection.
 */
public interface DropBeaconManagerNotifier {
	
	public void onFailAuthenticationByInvalidTokenOrSecret();
	
	public void onFailAuthenticationByNetworkUnavailable();
	
	/**
	 * @param regionList
	 */
	public void onBeaconRegionListRanged(DBBeaconRegionList regionList);
	
	/**
	 * wakeUp and detected beacon
	 * <br>
	 * <br>
	 *            
	 * @param region  :the region deteted
	 */
	public void onBeaconRegionDiscovered(DBBeaconRegion region);
	
	/**
	 * left alive beacon but not wakeUp
	 */
	public void onBeaconRegionLeft();
	/**
	 * BLE device not supported.
	 */
	public void onBLENotSupportted();
	
	/**
	 * BLE device not turned on.
	 */
	public void onBLENotEnabled();
	
	public void onFailLoadingListForMonitoring();

}
