/*
 * Data holder for one scenic area, filled field by field by the parser. Every value, grade and
 * price included, is a String, so callers convert before comparing or computing.
 */
package com.cyvetix.walktravel.bean;

/**
 * 景区（分区），由 AreaList.parse 填充；Geography 为 POLYGON、CenterGeo 为 POINT 的 WKT 文本。
 */
public class Area extends Entity {

	private static final long serialVersionUID = 1L;
	private String name;
	private String preview;
	private String grade;
	private String price;
	private String introduction;
	private String telephone;
	private String recommend;
	private String address;
	/**
	 * centerGeo and geography stay unparsed WKT strings; nothing here checks that they are well
	 * formed or turns them into coordinates.
	 */
	private String centerGeo;
	private String geography;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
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
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCenterGeo() {
		return centerGeo;
	}
	public void setCenterGeo(String centerGeo) {
		this.centerGeo = centerGeo;
	}
	public String getGeography() {
		return geography;
	}
	public void setGeography(String geography) {
		this.geography = geography;
	}
}
