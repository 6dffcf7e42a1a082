// Stands in for the offline map widget's scroll event: how far the map moved on screen.
package com.ls.widgets.map.events;

public class MapScrolledEvent {
	private final int dx;
	private final int dy;

	public MapScrolledEvent(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	public int getDX() {
		return dx;
	}

	public int getDY() {
		return dy;
	}
}
