// Stand-in for the renderer SDK's workspace connection: the type and path of a workspace file.
package com.torrerio.data;

public class WorkspaceConnectionInfo {
	private WorkspaceType type;
	private String server = "";

	public void setType(WorkspaceType type) {
		this.type = type;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServer() {
		return server;
	}
}
