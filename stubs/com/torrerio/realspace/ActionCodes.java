// Stand-in for the renderer SDK's mapping of enum values to native codes.
package com.torrerio.realspace;

/** A value's code is its position. */
class ActionCodes {
	static Object toAction(Class<?> type, int code) {
		return type.getEnumConstants()[code];
	}

	static int toCode(Action3D action) {
		return action.ordinal();
	}
}
