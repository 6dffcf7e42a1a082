/*
 * Data holder for one media file; it can point at a scenic area, a spot and a hot point through
 * three separate id fields.
 */
package com.cyvetix.walktravel.bean;

/**
 * 多媒体信息，由 MultimediaList.parse 填充；Type 0：图片，2：音频，6：二维电子地图，7：三维场景。
 */
public class Multimedia extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * type is a String, so checks must compare with "0", "6" and so on, not with ints.
	 */
	private String type;
	/**
	 * path is kept as received.
	 */
	private String path;
	private String scenicAreaId;
	private String spotId;
	private String hotPointId;
	private String name;
	private String uploadTime;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setScenicAreaId(String scenicAreaId) {
		this.scenicAreaId = scenicAreaId;
	}
	public String getSpotId() {
		return spotId;
	}
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}
	public void setHotPointId(String hotPointId) {
		this.hotPointId = hotPointId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
