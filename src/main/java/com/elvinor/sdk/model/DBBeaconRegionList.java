/*
 * List of regions built from a DropBeaconList, one region per beacon in the same order.
 */
package com.elvinor.sdk.model;

import java.util.ArrayList;

public class DBBeaconRegionList extends ArrayList<DBBeaconRegion> {

	private static final long serialVersionUID = 1L;
	/**
	 * 根据dropBeaconList获取到dropRegionList
	 * @param dropBeaconList
	 * @return dropRegionList
	 */
	protected static DBBeaconRegionList initFromDropBeaconList(DropBeaconList dropBeaconList){
		DBBeaconRegionList dropRegionList = new DBBeaconRegionList();
		// Each beacon goes through the shared DBBeaconRegion cache, so repeated udids yield the
		// same cached object, and a null beacon adds a null element.
		for(int item=0; item<dropBeaconList.size(); item++){
			DropBeacon dropBeacon = dropBeaconList.get(item);
			DBBeaconRegion dropRegion = DBBeaconRegion.getInstance().initFromDropBeacon(dropBeacon);
			dropRegionList.add(dropRegion);
		}
		return dropRegionList;
	}

}
