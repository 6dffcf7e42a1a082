// Stands in for the offline map widget: a plain View over a map folder (no tiles) with layers, scroll, zoom, touch and location events.
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ls.widgets.map.config.GPSConfig;
import com.ls.widgets.map.config.MapGraphicsConfig;
import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnLocationChangedListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The map folder holds map.properties: width and height (pixels at the zoom level the widget
 * opens with) and the longitudes west/east and latitudes north/south of the map's edges. Map
 * points are pixels at that level; each level in doubles the scale.
 */
public class MapWidget extends View {
	private static final String TAG = "MapWidget";

	private final OfflineMapConfig config = new OfflineMapConfig();
	private final MapGraphicsConfig graphicsConfig = new MapGraphicsConfig();
	private final List<Layer> layers = new ArrayList<Layer>();
	private final List<MapEventsListener> eventsListeners = new ArrayList<MapEventsListener>();
	private OnMapTouchListener touchListener;
	private OnMapScrollListener scrollListener;
	private OnLocationChangedListener locationListener;

	private final int mapWidth;
	private final int mapHeight;
	private final double west;
	private final double east;
	private final double north;
	private final double south;
	private final int startZoom;
	private int zoomLevel;

	private final int touchSlop;
	private float lastX;
	private float lastY;
	private boolean tap;
	private float pinchSpan;

	private final LocationListener locationUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (config.isMapCenteringEnabled()) {
				scrollMapTo(location);
			}
			if (locationListener != null) {
				locationListener.onLocationChanged(MapWidget.this, location);
			}
		}
	};

	public MapWidget(Bundle savedInstanceState, Context context, File rootFolder, int zoomLevel) {
		super(context);
		startZoom = zoomLevel;
		this.zoomLevel = zoomLevel;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Properties map = new Properties();
		try {
			InputStream in = new FileInputStream(new File(rootFolder, "map.properties"));
			try {
				map.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "no map in " + rootFolder, e);
		}
		mapWidth = Integer.parseInt(map.getProperty("width", "0"));
		mapHeight = Integer.parseInt(map.getProperty("height", "0"));
		west = Double.parseDouble(map.getProperty("west", "0"));
		east = Double.parseDouble(map.getProperty("east", "0"));
		north = Double.parseDouble(map.getProperty("north", "0"));
		south = Double.parseDouble(map.getProperty("south", "0"));
	}

	public OfflineMapConfig getConfig() {
		return config;
	}

	/**
	 * These pointer settings are stored but unused: no position pointer or accuracy area is drawn,
	 * unlike the real widget.
	 */
	public MapGraphicsConfig getMapGraphicsConfig() {
		return graphicsConfig;
	}

	public Layer createLayer(long id) {
		Layer layer = new Layer(id, this);
		layers.add(layer);
		return layer;
	}

	public Layer getLayerById(long id) {
		for (Layer layer : layers) {
			if (layer.getId() == id) {
				return layer;
			}
		}
		return null;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void addMapEventsListener(MapEventsListener listener) {
		eventsListeners.add(listener);
	}

	public void setOnMapScrolledListener(OnMapScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnLocationChangedListener(OnLocationChangedListener listener) {
		locationListener = listener;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public float getScale() {
		return (float) Math.pow(2, zoomLevel - startZoom);
	}

	/** The map point of a location, linear between the map's edges. */
	public Point getMapPoint(Location location) {
		return new Point((int) ((location.getLongitude() - west) / (east - west) * mapWidth),
				(int) ((north - location.getLatitude()) / (north - south) * mapHeight));
	}

	/** Puts the location at the view's centre. */
	public void scrollMapTo(Location location) {
		Point point = getMapPoint(location);
		scrollMapBy((int) (point.x * getScale()) - getWidth() / 2 - getScrollX(),
				(int) (point.y * getScale()) - getHeight() / 2 - getScrollY());
	}

	public void centerMap() {
		scrollMapBy((int) (mapWidth * getScale() - getWidth()) / 2 - getScrollX(),
				(int) (mapHeight * getScale() - getHeight()) / 2 - getScrollY());
	}

	/** Within the config's limits; the map point at the view's centre stays there. */
	private void zoomBy(int levels) {
		int level = zoomLevel + levels;
		if (level > config.getMaxZoomLevelLimit() || level < config.getMinZoomLevelLimit()) {
			return;
		}
		for (MapEventsListener listener : eventsListeners) {
			if (levels > 0) {
				listener.onPreZoomIn();
			} else {
				listener.onPreZoomOut();
			}
		}
		float factor = (float) Math.pow(2, levels);
		int centerX = getScrollX() + getWidth() / 2;
		int centerY = getScrollY() + getHeight() / 2;
		zoomLevel = level;
		scrollTo((int) (centerX * factor) - getWidth() / 2, (int) (centerY * factor) - getHeight() / 2);
		invalidate();
		for (MapEventsListener listener : eventsListeners) {
			if (levels > 0) {
				listener.onPostZoomIn();
			} else {
				listener.onPostZoomOut();
			}
		}
	}

	/** The event tells how far the map moved on screen: against the scroll. */
	private void scrollMapBy(int x, int y) {
		scrollBy(x, y);
		if (scrollListener != null) {
			scrollListener.onScrolledEvent(this, new MapScrolledEvent(-x, -y));
		}
	}

	/** One finger drags the map, a tap reports the objects under it, two fingers pinch to zoom. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No fling follows a drag, whatever the fling setting, though the real widget can fling
		// the map.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			tap = true;
			pinchSpan = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			tap = false;
			pinchSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (pinchSpan > 0 && config.isPinchZoomEnabled()) {
				if (span(event) > pinchSpan * 1.5f) {
					zoomBy(1);
				} else if (span(event) * 1.5f < pinchSpan) {
					zoomBy(-1);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinchSpan == 0 && (!tap || Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY) > touchSlop)) {
				tap = false;
				scrollMapBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tap) {
				touched((int) event.getX(), (int) event.getY());
			}
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private void touched(int screenX, int screenY) {
		int x = screenX + getScrollX();
		int y = screenY + getScrollY();
		ArrayList<ObjectTouchEvent> touched = new ArrayList<ObjectTouchEvent>();
		for (Layer layer : layers) {
			for (MapObject object : layer.getMapObjects()) {
				if (object.contains(x, y, getScale())) {
					touched.add(new ObjectTouchEvent(layer.getId(), object.getId()));
				}
			}
		}
		if (touchListener != null) {
			touchListener.onTouch(this, new MapTouchedEvent(touched, (int) (x / getScale()),
					(int) (y / getScale()), screenX, screenY));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the layers' objects are drawn: no map tiles, which the real widget draws from its
		// folder.
		for (Layer layer : layers) {
			for (MapObject object : layer.getMapObjects()) {
				object.draw(canvas, getScale());
			}
		}
	}

	/** Keeps the map point at the view's centre, so scrolls made before layout hold. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		scrollBy((oldw - w) / 2, (oldh - h) / 2);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		GPSConfig gps = config.getGpsConfig();
		locationManager().requestLocationUpdates(
				gps.isPassiveMode() ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER,
				gps.getMinTime(), gps.getMinDistance(), locationUpdates);
	}

	@Override
	protected void onDetachedFromWindow() {
		locationManager().removeUpdates(locationUpdates);
		super.onDetachedFromWindow();
	}

	private LocationManager locationManager() {
		return (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
