// Stand-in for the renderer SDK's 3D layer.
package com.torrerio.realspace;

import com.torrerio.data.FieldInfos;
import com.torrerio.data.InternalHandle;
import com.torrerio.data.NativeObjects;

import org.w3c.dom.Element;

/**
 * A <Layer3D> element of the loaded scene XML: its "fields" attribute names its fields, its
 * <Feature> children are its features.
 */
public class Layer3D extends InternalHandle {
	final Element element;
	private final Layer3Ds layer3Ds;

	Layer3D(long handle, Layer3Ds layer3Ds) {
		setHandle(handle);
		this.element = (Element) NativeObjects.get(handle);
		this.layer3Ds = layer3Ds;
	}

	/** The layer's selection has the layer's handle. */
	public Selection3D getSelection() {
		return new Selection3D(getHandle(), this);
	}

	public FieldInfos getFieldInfos() {
		return new FieldInfos(element.getAttribute("fields").split(","));
	}

	public Layer3Ds getLayer3Ds() {
		return layer3Ds;
	}
}
