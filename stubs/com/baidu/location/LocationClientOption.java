// Stand-in for the Baidu location SDK's options: kept only, the stand-in client converts nothing.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String addrType;
	private String coorType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
