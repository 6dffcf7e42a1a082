/*
 * Data holder for one attraction; all fields are Strings set by the parser. The display name lives
 * in spotName rather than in a name field as in most other beans.
 */
package com.cyvetix.walktravel.bean;

/**
 * 景点，由 SpotAreaList.parse 填充；TouringAreaGrade 为 "1A".."5A"，Geography 为 POINT 的 WKT 文本。
 */
public class SpotArea extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * spotsID is a field of its own, separate from the id inherited from Entity.
	 */
	private String spotsID;
	private String spotName;
	private String recommend;
	private String introduction;
	private String preview;
	/**
	 * geography stays an unparsed WKT string.
	 */
	private String geography;
	private String areaName;
	/**
	 * With values written "1A".."5A", plain String comparison already orders them: "1A" < "5A".
	 */
	private String touringAreaGrade;
	private String telephone;
	private String address;
	private String price;

	public void setSpotsID(String spotsID) {
		this.spotsID = spotsID;
	}
	public String getSpotName() {
		return spotName;
	}
	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public String getGeography() {
		return geography;
	}
	public void setGeography(String geography) {
		this.geography = geography;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getTouringAreaGrade() {
		return touringAreaGrade;
	}
	public void setTouringAreaGrade(String touringAreaGrade) {
		this.touringAreaGrade = touringAreaGrade;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
