// Stand-in for the renderer SDK's workspace file types.
package com.torrerio.data;

public enum WorkspaceType {
	SXWU
}
