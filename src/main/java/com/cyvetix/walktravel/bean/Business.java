/*
 * Data holder for one shop; all fields are Strings set by the parser, and the area it belongs to
 * is kept both as areaID and as areaName.
 */
package com.cyvetix.walktravel.bean;

/**
 * 商家，由 BusinessList.parse 填充。
 */
public class Business extends Entity {

	private static final long serialVersionUID = 1L;
	private String preview;
	private String name;
	/**
	 * areaID and areaName are set independently; nothing here keeps them in step.
	 */
	private String areaID;
	private String areaName;
	private String telephone;
	private String address;
	/**
	 * geography is raw text, not parsed into coordinates here.
	 */
	private String geography;

	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getGeography() {
		return geography;
	}
	public void setGeography(String geography) {
		this.geography = geography;
	}
}
