/*
 * Data holder for one product; all fields, price and recommend included, are Strings set by the
 * parser, so numeric use needs conversion.
 */
package com.cyvetix.walktravel.bean;

/**
 * 特产（商品），由 CommodityList.parse 填充。
 */
public class Commodity extends Entity {

	private static final long serialVersionUID = 1L;
	private String preview;
	private String name;
	/**
	 * shopID is a field of its own, separate from the id inherited from Entity.
	 */
	private String shopID;
	private String introduce;
	/**
	 * price is held exactly as received.
	 */
	private String price;
	private String recommend;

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
	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
}
