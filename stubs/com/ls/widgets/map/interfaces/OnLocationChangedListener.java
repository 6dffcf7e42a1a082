// Stands in for the offline map widget's location listener.
package com.ls.widgets.map.interfaces;

import android.location.Location;

import com.ls.widgets.map.MapWidget;

public interface OnLocationChangedListener {
	void onLocationChanged(MapWidget map, Location location);
}
