// Stands in for the offline map widget's touched-object record: the layer and the map object's id.
package com.ls.widgets.map.events;

public class ObjectTouchEvent {
	private final long layerId;
	private final Object objectId;

	public ObjectTouchEvent(long layerId, Object objectId) {
		this.layerId = layerId;
		this.objectId = objectId;
	}

	public long getLayerId() {
		return layerId;
	}

	public Object getObjectId() {
		return objectId;
	}
}
