/*
 * Data holder for one eatery; every field, price and recommendLevel included, is a String set by
 * the parser, so numeric use needs conversion.
 */
package com.cyvetix.walktravel.bean;

/**
 * 餐饮，由 RestaurantList.parse 填充。
 */
public class Restaurant extends Entity {

	private static final long serialVersionUID = 1L;
	private String preview;
	/**
	 * areaID and areaName are set independently; nothing here keeps them consistent.
	 */
	private String areaID;
	private String areaName;
	private String name;
	private String introduction;
	/**
	 * styleOfCooking and specialCooking are two separate text fields, each set on its own.
	 */
	private String styleOfCooking;
	private String specialCooking;
	private String price;
	private String telephone;
	private String recommendLevel;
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
	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getStyleOfCooking() {
		return styleOfCooking;
	}
	public void setStyleOfCooking(String styleOfCooking) {
		this.styleOfCooking = styleOfCooking;
	}
	public String getSpecialCooking() {
		return specialCooking;
	}
	public void setSpecialCooking(String specialCooking) {
		this.specialCooking = specialCooking;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getRecommendLevel() {
		return recommendLevel;
	}
	public void setRecommendLevel(String recommendLevel) {
		this.recommendLevel = recommendLevel;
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
