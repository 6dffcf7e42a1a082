// Stand-in for the renderer SDK's scene list of a workspace: the <Scene> elements of its file.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class Scenes {
	private final List<Element> scenes = new ArrayList<Element>();

	void add(Element scene) {
		scenes.add(scene);
	}

	void clear() {
		scenes.clear();
	}

	public int indexOf(String name) {
		for (int i = 0; i < scenes.size(); i++) {
			if (scenes.get(i).getAttribute("name").equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public String getSceneXML(int index) {
		Element scene = scenes.get(index);
		LSSerializer serializer = ((DOMImplementationLS) scene.getOwnerDocument().getImplementation())
				.createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", false);
		return serializer.writeToString(scene);
	}
}
