// Stands in for the offline map widget's map object: a drawable at a map point, held at its pivot.
package com.ls.widgets.map.model;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.ls.widgets.map.MapWidget;

public class MapObject {
	private final Object id;
	private final Drawable drawable;
	private final Point position;
	private final Point pivot;
	private final boolean touchable;
	private final boolean scalable;
	private MapWidget map;

	public MapObject(Object id, Drawable drawable, Point position, Point pivot, boolean touchable, boolean scalable) {
		this.id = id;
		this.drawable = drawable;
		this.position = new Point(position);
		this.pivot = pivot;
		this.touchable = touchable;
		this.scalable = scalable;
	}

	public Object getId() {
		return id;
	}

	/** Set by the layer the object is added to. */
	public void setMap(MapWidget map) {
		this.map = map;
	}

	public void moveTo(Location location) {
		Point point = map.getMapPoint(location);
		position.set(point.x, point.y);
		map.invalidate();
	}

	public int getX() {
		return position.x;
	}

	public int getY() {
		return position.y;
	}

	/** Whether a touchable object covers the point, in the map view's content pixels at the scale. */
	public boolean contains(int x, int y, float scale) {
		return touchable && getBounds(scale).contains(x, y);
	}

	public void draw(Canvas canvas, float scale) {
		drawable.setBounds(getBounds(scale));
		drawable.draw(canvas);
	}

	/** A scalable drawable grows with the map; any other keeps its own size. */
	private Rect getBounds(float scale) {
		float size = scalable ? scale : 1;
		int left = (int) (position.x * scale - pivot.x * size);
		int top = (int) (position.y * scale - pivot.y * size);
		return new Rect(left, top, left + (int) (drawable.getIntrinsicWidth() * size),
				top + (int) (drawable.getIntrinsicHeight() * size));
	}
}
