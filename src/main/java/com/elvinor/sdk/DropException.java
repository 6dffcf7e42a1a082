/*
 * Thrown by DropBeaconList when the server response's ret field is not 1.
 */
package com.elvinor.sdk;

public class DropException extends Exception {

	private static final long serialVersionUID = 1L;

	public DropException() {
		super();
	}

}
