// Stands in for the offline map widget's pointer graphics settings: keeps the values (the stand-in draws no pointer).
package com.ls.widgets.map.config;

public class MapGraphicsConfig {
	private int accuracyAreaColor;
	private int accuracyAreaBorderColor;
	private int dotPointerDrawableId;
	private int arrowPointerDrawableId;

	public void setAccuracyAreaColor(int accuracyAreaColor) {
		this.accuracyAreaColor = accuracyAreaColor;
	}

	public void setAccuracyAreaBorderColor(int accuracyAreaBorderColor) {
		this.accuracyAreaBorderColor = accuracyAreaBorderColor;
	}

	public void setDotPointerDrawableId(int dotPointerDrawableId) {
		this.dotPointerDrawableId = dotPointerDrawableId;
	}

	public void setArrowPointerDrawableId(int arrowPointerDrawableId) {
		this.arrowPointerDrawableId = arrowPointerDrawableId;
	}
}
