// Stands in for the offline map widget's zoom listener.
package com.ls.widgets.map.interfaces;

public interface MapEventsListener {
	void onPreZoomIn();

	void onPostZoomIn();

	void onPreZoomOut();

	void onPostZoomOut();
}
