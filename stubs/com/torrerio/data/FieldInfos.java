// Stand-in for the renderer SDK's field list of a layer.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.List;

public class FieldInfos {
	private final List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();

	public FieldInfos(String... names) {
		for (String name : names) {
			fieldInfos.add(new FieldInfo(name));
		}
	}

	public int getCount() {
		return fieldInfos.size();
	}

	public FieldInfo get(int index) {
		return fieldInfos.get(index);
	}
}
