/*
 * Concrete Layer3D subtype that only passes a native layer handle and owning collection upward.
 */
package com.torrerio.realspace;

class Layer3DHandle extends Layer3D {

	Layer3DHandle(long layerHandle, Layer3Ds layer3ds) {
		super(layerHandle, layer3ds);
	}
}
