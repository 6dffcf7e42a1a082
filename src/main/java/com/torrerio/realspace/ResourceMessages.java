/*
 * Builds error text by joining a trimmed method name, a newline and a bundle string looked up by
 * key.
 */
package com.torrerio.realspace;

import java.util.ResourceBundle;

class ResourceMessages {

	static String getResourceMessage(String methodName, String handler, String resourcefilename) {
		String errorMessage = "";
		if (methodName != null && !methodName.trim().equals("")) {
			errorMessage = methodName.trim() + "\n";
		}
		// Lookup failures are ignored, so a blank method name plus a missing key yields an empty
		// string.
		try {
			errorMessage = errorMessage + ResourceBundle.getBundle(resourcefilename).getString(handler);
		} catch (Exception e) {
		}
		return errorMessage;
	}
}
