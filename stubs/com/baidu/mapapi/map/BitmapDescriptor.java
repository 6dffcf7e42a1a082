// Stand-in for the Baidu map SDK's bitmap handle: names its source, renders nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final Object source;

	BitmapDescriptor(Object source) {
		this.source = source;
	}
}
