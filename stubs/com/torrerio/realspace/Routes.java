// Stand-in for the renderer SDK's flight routes.
package com.torrerio.realspace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** A route file is a UTF-8 text file naming one route a line (format in the README). */
public class Routes {
	private final List<String> names = new ArrayList<String>();
	private int currentRouteIndex = -1;

	/** Replaces the routes with those of the file; none is current afterwards. */
	public boolean fromFile(String path) {
		names.clear();
		currentRouteIndex = -1;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (line.trim().length() > 0) {
						names.add(line.trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return false;
		}
		return names.size() > 0;
	}

	public boolean setCurrentRoute(int index) {
		if (index < 0 || index >= names.size()) {
			return false;
		}
		currentRouteIndex = index;
		return true;
	}

	public int getCurrentRouteIndex() {
		return currentRouteIndex;
	}
}
