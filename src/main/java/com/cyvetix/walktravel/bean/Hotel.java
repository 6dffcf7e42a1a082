/*
 * Data holder for one lodging; every field, grade, price and recommendLevel included, is a String
 * set by the parser, so numeric use needs conversion.
 */
package com.cyvetix.walktravel.bean;

/**
 * 住宿服务，由 HotelList.parse 填充；Grade 为 "0"（经济型）到 "4"（五星级）。
 */
public class Hotel extends Entity {

	private static final long serialVersionUID = 1L;
	private String preview;
	/**
	 * areaID is kept as text and is not resolved to an Area here.
	 */
	private String areaID;
	private String name;
	/**
	 * Grades are single digits, so comparing the strings orders them as numbers: "0" < "4".
	 */
	private String grade;
	private String introduction;
	private String telephone;
	private String recommendLevel;
	private String address;
	/**
	 * geography is raw text, not parsed here.
	 */
	private String geography;
	/**
	 * serviceFacility is a single string, not a list; any splitting is left to the reader.
	 */
	private String serviceFacility;
	private String price;

	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public String getAreaID() {
		return areaID;
	}
	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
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
	public String getServiceFacility() {
		return serviceFacility;
	}
	public void setServiceFacility(String serviceFacility) {
		this.serviceFacility = serviceFacility;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
