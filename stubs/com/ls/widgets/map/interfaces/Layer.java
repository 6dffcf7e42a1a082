// Stands in for the offline map widget's layer: the map objects of one layer of a MapWidget.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.model.MapObject;

import java.util.ArrayList;
import java.util.List;

public class Layer {
	private final long id;
	private final MapWidget map;
	private final List<MapObject> objects = new ArrayList<MapObject>();

	public Layer(long id, MapWidget map) {
		this.id = id;
		this.map = map;
	}

	public long getId() {
		return id;
	}

	public List<MapObject> getMapObjects() {
		return objects;
	}

	public void addMapObject(MapObject object) {
		object.setMap(map);
		objects.add(object);
		map.invalidate();
	}

	public void clearAll() {
		objects.clear();
		map.invalidate();
	}

	public MapObject getMapObject(Object id) {
		for (MapObject object : objects) {
			if (object.getId().equals(id)) {
				return object;
			}
		}
		return null;
	}
}
