/*
 * Builds a localized message from an optional method-name prefix and a string looked up in a named
 * resource bundle.
 */
package com.torrerio.realspace;

import java.util.ResourceBundle;

class ResourceBundleText {

	static String getResourceMessage(String methodName, String handler,
			String resourcefilename) {
		String errorMessage = "";
		if (methodName != null && !methodName.trim().equals("")) {
			errorMessage = methodName.trim() + "\n";
		}
		// Any failure, such as a missing bundle or key, is swallowed, so "getName()" with an
		// absent key returns just "getName()\n".
		try {
			errorMessage = errorMessage
					+ ResourceBundle.getBundle(resourcefilename).getString(
							handler);
		} catch (Exception e) {
		}
		return errorMessage;
	}
}
