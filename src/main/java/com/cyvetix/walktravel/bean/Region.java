/*
 * Holds one administrative region; parentId is kept as text and not resolved to a Region, and
 * geography stays raw text.
 */
package com.cyvetix.walktravel.bean;

/**
 * 行政区，由 RegionList.parse 填充。
 */
public class Region extends Entity {

	private static final long serialVersionUID = 1L;
	private String name;
	private String parentId;
	private String geography;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setGeography(String geography) {
		this.geography = geography;
	}
}
