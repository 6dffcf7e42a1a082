/*
 * Plain serializable bean for one facility record, holding ten string fields with a getter and
 * setter each and no logic beyond storing values. InfrastructureList.parse fills it from JSON keys
 * of matching names, and besides the facility's own name, type and location it carries copies of
 * its scenic region's ID, name, grade, telephone and address.
 */
package com.cyvetix.walktravel.bean;

public class Infrastructure extends Entity {
	
	private static final long serialVersionUID = 1L;
	private String preview;
	private String scenicRegionID;
	private String name;
	private String scenicRegionTelephone;
	private String scenicRegionAddress;
	private String scenicRegionName;
	private String scenicRegionGrade;
	/**
	 * typeID and typeName travel as a pair from the TypeID and TypeName keys; nothing here keeps
	 * them consistent.
	 */
	private String typeID;
	private String typeName;
	/**
	 * Kept as raw text; its format is not parsed or checked here.
	 */
	private String geography;
	
	
	public String getScenicRegionTelephone() {
		return scenicRegionTelephone;
	}
	public void setScenicRegionTelephone(String scenicRegionTelephone) {
		this.scenicRegionTelephone = scenicRegionTelephone;
	}
	public String getScenicRegionAddress() {
		return scenicRegionAddress;
	}
	public void setScenicRegionAddress(String scenicRegionAddress) {
		this.scenicRegionAddress = scenicRegionAddress;
	}
	public String getScenicRegionGrade() {
		return scenicRegionGrade;
	}
	public void setScenicRegionGrade(String scenicRegionGrade) {
		this.scenicRegionGrade = scenicRegionGrade;
	}
	public String getScenicRegionName() {
		return scenicRegionName;
	}
	public void setScenicRegionName(String scenicRegionName) {
		this.scenicRegionName = scenicRegionName;
	}
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public String getScenicRegionID() {
		return scenicRegionID;
	}
	public void setScenicRegionID(String scenicRegionID) {
		this.scenicRegionID = scenicRegionID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTypeID() {
		return typeID;
	}
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getGeography() {
		return geography;
	}
	public void setGeography(String geography) {
		this.geography = geography;
	}
	
	
	/**
	 * Static accessor for the serialization version constant, always 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
