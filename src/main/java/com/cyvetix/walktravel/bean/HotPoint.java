/*
 * Data holder for one guide point. Unlike the other beans, position and angles are doubles and
 * type is an int, so fields never set read as 0 rather than null.
 */
package com.cyvetix.walktravel.bean;

/**
 * 热点（导览点），由 HotPointList.parse 填充；坐标与角度为数值。
 */
public class HotPoint extends Entity {

	private static final long serialVersionUID = 1L;
	private String name;
	private String content;
	private double longitude;
	private double latitude;
	private double altitude;
	/**
	 * heading and tile are stored as given; no range or unit is enforced here.
	 */
	private double heading;
	private double tile;
	private int type;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	public void setHeading(double heading) {
		this.heading = heading;
	}
	public void setTile(double tile) {
		this.tile = tile;
	}
	public void setType(int type) {
		this.type = type;
	}
}
