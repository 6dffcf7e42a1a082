// Stand-in for the renderer SDK's native layer calls, in plain Java.
package com.torrerio.realspace;

import com.torrerio.data.NativeObjects;

import org.w3c.dom.Element;

/**
 * A layer is a <Layer3D> element and keeps its selection, the one feature a touch selected, on
 * that element.
 */
public class Layer3DNative {
	public static void jni_ReleaseSelection(long layer, int flag) {
		select((Element) NativeObjects.get(layer), null);
	}

	public static Element getSelected(Element layer) {
		return (Element) layer.getUserData("selection");
	}

	public static void select(Element layer, Element feature) {
		layer.setUserData("selection", feature, null);
	}
}
