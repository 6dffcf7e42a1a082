/*
 * Links one beacon, identified by uuid, major and minor held as Strings, to a hot point.
 * hotPointId is the only one of its own fields with a getter.
 */
package com.cyvetix.walktravel.bean;

/**
 * iBeacon 配置（UUID/Major/Minor 对应的热点），由 IbeaconList.parse 填充。
 */
public class Ibeacon extends Entity {

	private static final long serialVersionUID = 1L;
	private String uuid;
	private String major;
	private String minor;
	private String hotPointId;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public void setMinor(String minor) {
		this.minor = minor;
	}
	public String getHotPointId() {
		return hotPointId;
	}
	public void setHotPointId(String hotPointId) {
		this.hotPointId = hotPointId;
	}
}
