// Stand-in for the renderer SDK's workspace.
package com.torrerio.data;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the stand-in's own workspace file, an XML file whose <Scene> elements are its scenes
 * (format in the README).
 */
public class Workspace extends InternalHandle {
	private WorkspaceConnectionInfo connectionInfo = new WorkspaceConnectionInfo();
	private final Scenes scenes = new Scenes();

	public Workspace() {
		setHandle(NativeObjects.put(this));
	}

	public boolean open(WorkspaceConnectionInfo connectionInfo) {
		close();
		this.connectionInfo = connectionInfo;
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(connectionInfo.getServer())).getElementsByTagName("Scene");
			for (int i = 0; i < list.getLength(); i++) {
				scenes.add((Element) list.item(i));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void close() {
		scenes.clear();
	}

	public WorkspaceConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public Scenes getScenes() {
		return scenes;
	}
}
