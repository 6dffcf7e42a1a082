/*
 * Holds one geofence push: fence id, message text and type, all Strings; the inherited id is a
 * separate value from geofenceID.
 */
package com.cyvetix.walktravel.bean;

/**
 * 地理围栏推送信息，由 GeoPushMessageList.parse 填充。
 */
public class GeoPushMessage extends Entity {

	private static final long serialVersionUID = 1L;
	private String geofenceID;
	private String message;
	private String type;

	public String getGeofenceID() {
		return geofenceID;
	}
	public void setGeofenceID(String geofenceID) {
		this.geofenceID = geofenceID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setType(String type) {
		this.type = type;
	}
}
