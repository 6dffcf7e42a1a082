// Stands in for the offline map widget's touch event: the objects under the touch and its map and screen points.
package com.ls.widgets.map.events;

import java.util.ArrayList;

public class MapTouchedEvent {
	private final ArrayList<ObjectTouchEvent> touchedObjectIds;
	private final int mapX;
	private final int mapY;
	private final int screenX;
	private final int screenY;

	public MapTouchedEvent(ArrayList<ObjectTouchEvent> touchedObjectIds, int mapX, int mapY, int screenX, int screenY) {
		this.touchedObjectIds = touchedObjectIds;
		this.mapX = mapX;
		this.mapY = mapY;
		this.screenX = screenX;
		this.screenY = screenY;
	}

	public ArrayList<ObjectTouchEvent> getTouchedObjectIds() {
		return touchedObjectIds;
	}

	public int getMapX() {
		return mapX;
	}

	public int getMapY() {
		return mapY;
	}

	public int getScreenX() {
		return screenX;
	}

	public int getScreenY() {
		return screenY;
	}
}
