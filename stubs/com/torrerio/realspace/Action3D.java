// Stand-in for the renderer SDK's touch actions of a scene control.
package com.torrerio.realspace;

public enum Action3D {
	PAN, SELECT
}
