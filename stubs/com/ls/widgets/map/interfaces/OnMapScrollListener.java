// Stands in for the offline map widget's scroll listener.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;

public interface OnMapScrollListener {
	void onScrolledEvent(MapWidget map, MapScrolledEvent event);
}
