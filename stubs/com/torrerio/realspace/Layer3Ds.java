// Stand-in for the renderer SDK's 3D layers of a scene.
package com.torrerio.realspace;

import com.torrerio.data.InternalHandle;
import com.torrerio.data.NativeObjects;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The <Layer3D> elements of the scene XML that the native scene loaded. */
public class Layer3Ds extends InternalHandle {
	private final List<Layer3D> layers = new ArrayList<Layer3D>();
	private final Scene scene;

	Layer3Ds(long handle, Scene scene) {
		setHandle(handle);
		this.scene = scene;
		NodeList list = ((Element) NativeObjects.get(handle)).getElementsByTagName("Layer3D");
		for (int i = 0; i < list.getLength(); i++) {
			layers.add(new Layer3D(NativeObjects.put(list.item(i)), this));
		}
	}

	static Layer3Ds createInstance(long handle, Scene scene) {
		return new Layer3Ds(handle, scene);
	}

	public int getCount() {
		return layers.size();
	}

	public Layer3D get(int index) {
		return layers.get(index);
	}

	public Scene getScene() {
		return scene;
	}

	@Override
	protected void clearHandle() {
		for (Layer3D layer : layers) {
			setHandle(layer, 0);
		}
		setHandle(0);
	}
}
