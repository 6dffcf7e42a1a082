/*
 * Concrete Layer3D subtype that only forwards a layer handle and owning collection to Layer3D.
 */
package com.torrerio.realspace;

class Layer3DReference extends Layer3D {

	Layer3DReference(long layerHandle, Layer3Ds layer3ds) {
		super(layerHandle, layer3ds);
	}
}
