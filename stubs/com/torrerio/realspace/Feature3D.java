// Stand-in for the renderer SDK's 3D feature.
package com.torrerio.realspace;

import org.w3c.dom.Element;

/** The <Feature> element selected in a layer; its attributes hold its field values. */
public class Feature3D {
	private final Element feature;

	Feature3D(Layer3D layer) {
		feature = Layer3DNative.getSelected(layer.element);
	}

	public Object getFieldValue(String name) {
		return feature != null && feature.hasAttribute(name) ? feature.getAttribute(name) : null;
	}
}
