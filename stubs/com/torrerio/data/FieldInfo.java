// Stand-in for the renderer SDK's field description.
package com.torrerio.data;

public class FieldInfo {
	private final String name;

	public FieldInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
