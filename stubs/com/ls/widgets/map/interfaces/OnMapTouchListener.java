// Stands in for the offline map widget's touch listener.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapTouchedEvent;

public interface OnMapTouchListener {
	void onTouch(MapWidget map, MapTouchedEvent event);
}
