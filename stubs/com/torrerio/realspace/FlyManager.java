// Stand-in for the renderer SDK's flight manager.
package com.torrerio.realspace;

/**
 * No camera moves: it keeps the routes and whether the current route is played, paused or stopped.
 */
public class FlyManager {
	public enum Status {
		PLAY, PAUSE, STOP
	}

	private final Routes routes = new Routes();
	private Scene scene;
	private Status status = Status.STOP;

	public void setScene(Scene scene) {
		this.scene = scene;
	}

	public Routes getRoutes() {
		return routes;
	}

	/** Plays the current route; does nothing while none is chosen. */
	public void play() {
		if (routes.getCurrentRouteIndex() > -1) {
			status = Status.PLAY;
		}
	}

	public void pause() {
		if (status == Status.PLAY) {
			status = Status.PAUSE;
		}
	}

	public void stop() {
		status = Status.STOP;
	}

	public Status getStatus() {
		return status;
	}
}
