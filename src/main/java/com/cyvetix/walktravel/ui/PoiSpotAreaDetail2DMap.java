/*
 * Shows an offline 2D map for one scenic spot, pins the spot's hot points, and reacts to nearby
 * beacons. onCreate reads the spot id, name and map folder from the intent, builds the map widget
 * with two layers, starts the hot point request and then wires the listeners. One Handler receives
 * every asynchronous result: the hot point list fills the first layer and subscribes the handler
 * to beacon notifications. A dropped beacon region starts a lookup of beacon records, and the
 * first record marks the current hot point on the second layer and offers its audio guide in a
 * dialog. Touching a pin opens a popup above it, which follows map scrolls and hides on zoom or on
 * taps on empty map.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinor.sdk.model.DBBeaconRegion;
import com.ls.widgets.map.MapWidget;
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
import com.ls.widgets.map.utils.PivotFactory;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.HotPoint;
import com.cyvetix.walktravel.bean.HotPointList;
import com.cyvetix.walktravel.bean.Ibeacon;
import com.cyvetix.walktravel.bean.IbeaconList;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.service.AppBeaconNotifier;
import com.cyvetix.walktravel.widget.HotPointPopup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * POI景点区域详情二维地图
 */

public class PoiSpotAreaDetail2DMap extends BaseActivity implements
		MapEventsListener, OnMapTouchListener {

	/**
	 * Fixed view id given to the map widget, which is created in code rather than inflated.
	 */
	private static final int MAP_ID = 23;

	private static final String TAG = "PoiSpotAreaDetail2DMap";

	/**
	 * Layer 0 holds the hot point pins; layer 1 holds the single current-location pin.
	 */
	private static final Integer LAYER1_ID = 0;
	private static final Integer LAYER2_ID = 1;

	private MapWidget map;

	private Layer hotPointLayer;
	private Layer ibeaconLayer;
	private HotPointPopup mapObjectInfoPopup;

	private int pinHeight;

	private Handler hotPointHandler;

	/**
	 * Set only when a non-empty hot point list arrives; beacon results and touches look hot points
	 * up here.
	 */
	HotPointList spotHotPointList;

	/**
	 * Hot point matched by the latest beacon lookup. The self-location button and the dialog's
	 * listen action both read it, and it stays null until a beacon resolves.
	 */
	HotPoint curHp;
	
	/**
	 * Current audio guide prompt, cancelled before a newer one is shown.
	 */
	Dialog dialog;

	DBBeaconRegion curDropbeacon;
	
	/**
	 * Zoom limits passed to the map config; the pre-zoom callbacks compare against them to warn
	 * one step before each limit.
	 */
	private int maxLevel = 12;
	private int minLevel = 11;

	private ImageButton selfLocation;
	
String spotId = "";
	
	String spotName = "";	
	String mapPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_spot_area_detail_2dmap);
			
		// The intent supplies the spot id for the hot point request, the title text and the map
		// folder below UIHelper.mapPath.
		Intent intent = this.getIntent();
		spotId = intent.getStringExtra("spot_id");
		spotName = intent.getStringExtra("spot_name");
		mapPath = intent.getStringExtra("mapPath");
		
		selfLocation = (ImageButton) findViewById(R.id.map_self_location);
		selfLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to scroll to until a beacon has resolved a hot point.
				if(curHp != null){
					Location location = new Location("");
					location.setLongitude(curHp.getLongitude());
					location.setLatitude(curHp.getLatitude());
					map.scrollMapTo(location);
				}
			}
		});
		
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText(spotName+"二维地图");
		
		// initMap must run first, because the overlay handler and the listeners both use map and
		// its layers.
		initMap(savedInstanceState);

		initHotPointOverlay();

		initMapListeners();
		
		// Centers the view once after setup; automatic centering is turned off in the config.
		map.centerMap();
		
	}

	private void initMap(Bundle savedInstanceState) {

		// Clear the map library's logo via reflection
		try {
			// Any reflection failure is only printed, so the map still loads with the library's
			// default resources.
			Class<?> cls = Class.forName("com.ls.widgets.map.utils.Resources");
			Object instance = cls.newInstance();
			Field logo = cls.getDeclaredField("LOGO");
			logo.setAccessible(true);
			logo.set(instance, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Map tiles are read from a folder under UIHelper.mapPath named by the mapPath extra.
		File rootMapFolder = new File( UIHelper.mapPath + mapPath );
		 
		 map = new MapWidget(savedInstanceState, this, rootMapFolder, 11);

		map.setId(MAP_ID);
		
		OfflineMapConfig config = map.getConfig();
		
		config.setZoomBtnsVisible(false);
		
		config.setPinchZoomEnabled(true);
		
		config.setFlingEnabled(true);
		
		config.setMapCenteringEnabled(false);
		
		// With max 12 and min 11, users can switch between only two zoom levels.
		config.setMaxZoomLevelLimit(maxLevel);
		
		config.setMinZoomLevelLimit(minLevel);

		GPSConfig gpsConfig = config.getGpsConfig();
		// Location updates go to the OnLocationChangedListener set in initMapListeners, which
		// scrolls to each fix.
		gpsConfig.setPassiveMode(true);
		gpsConfig.setGPSUpdateInterval(5000, 5);

		configureLocationPointer();

		FrameLayout layout = (FrameLayout) findViewById(R.id.rootLayout);
		// Index 0 puts the map beneath any views already in rootLayout, so they stay drawn on top
		// of it.
		layout.addView(map, 0);

		int color = Color.parseColor("#4CB263");
		layout.setBackgroundColor(color);

		// Layers must be created before getLayerById can return them.
		map.createLayer(LAYER1_ID);
		map.createLayer(LAYER2_ID);

		hotPointLayer = map.getLayerById(LAYER1_ID);
		ibeaconLayer = map.getLayerById(LAYER2_ID);
		
		View rootView = getLayoutInflater().inflate(R.layout.map_point_detail,
				null);
		// The popup is built once here and reused for every touched hot point.
		mapObjectInfoPopup = new HotPointPopup(this, rootView,
				(FrameLayout) findViewById(R.id.rootLayout));
	}

	/**
	 * Alpha 0x55 makes the accuracy area fill translucent, while the border color with alpha 0xFF
	 * is opaque.
	 */
	private void configureLocationPointer() {
		MapGraphicsConfig graphics = map.getMapGraphicsConfig();
		// Example to change the second color in the accuracy area to the
		// one of your liking
		graphics.setAccuracyAreaColor(0x55FF0000);
		// Example to set different accuracy area border color
		graphics.setAccuracyAreaBorderColor(0xFFFF0000);
		// Example to change only the dot pointer's drawable while not
		// affecting the direction pointer drawable
		graphics.setDotPointerDrawableId(R.drawable.round_pointer);

		graphics.setArrowPointerDrawableId(R.drawable.arrow_pointer);
	}

	/**
	 * The handler is created before the request is sent because the request posts its result to
	 * this handler.
	 */
	private void initHotPointOverlay() {
		hotPointHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A non-negative what means success; arg2 tells which kind of payload msg.obj
				// holds.
				if (msg.what >= 0) {

					if (msg.arg2 == 10) {
						HotPointList hotPointList = (HotPointList) msg.obj;
						if (hotPointList != null
								&& hotPointList.getHotPointList().size() > 0) {
							spotHotPointList = hotPointList;

							// The handler joins the beacon notifier only after hot points exist,
							// so dropped beacons reach this screen only once there are hot points
							// to match them against.
							AppBeaconNotifier.handlers.add(hotPointHandler);

							List<HotPoint> hotPoints = hotPointList
									.getHotPointList();
							for (HotPoint hotPoint : hotPoints) {
								addNotScalableMapObject(hotPoint, hotPointLayer);
							}
						}
					} else if (msg.arg2 == 11) {
						IbeaconList ibeacons = (IbeaconList) msg.obj;

						if (ibeacons != null
								&& ibeacons.getIbeaconList().size() > 0) {
							// Only the first beacon record is used; its hot point id selects
							// curHp.
							Ibeacon ibeacon = ibeacons.getIbeaconList().get(0);
							String hotPointId = ibeacon.getHotPointId();

							if (spotHotPointList != null
									&& spotHotPointList.getHotPointList().size() > 0) {

								curHp = spotHotPointList
										.getHotPointById(hotPointId);

								if (curHp != null) {

									Drawable pin = getResources().getDrawable(
											R.drawable.location_self);

									MapObject point = new MapObject(curHp
											.getId(), pin, new Point(0, 0),
											PivotFactory.createPivotPoint(pin,
													PivotFactory.PivotPosition.PIVOT_CENTER),
											true, false);
									// Clearing the layer first keeps exactly one self-location pin
									// on the beacon layer.
									ibeaconLayer.clearAll();
									ibeaconLayer.addMapObject(point);

									Location location = new Location("");
									location.setLongitude(curHp
											.getLongitude());
									location.setLatitude(curHp
											.getLatitude());
									// The pin is created at (0,0) and then moved to the hot
									// point's geographic location.
									point.moveTo(location);

									map.scrollMapTo(location);

									// An earlier prompt is cancelled so that repeated beacon hits
									// leave only the newest dialog on screen.
									if (dialog != null && dialog.isShowing()) {
										dialog.cancel();
									}

									 dialog = new AlertDialog.Builder(
											PoiSpotAreaDetail2DMap.this)
											.setTitle("语音讲解")
											.setMessage("附近有语音讲解热点，是否收听？")
											.setPositiveButton(
													"收听",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// curHp is read when the button is pressed, so a
															// later beacon hit changes which hot point opens.
															UIHelper
																	.showHotPointDetail(
																			PoiSpotAreaDetail2DMap.this,
																			curHp.getId(),
																			false);
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dialog.dismiss();
														}
													}).create();

									dialog.show();
								}

							}
						}
					} else if (msg.arg2 == 15) {
						// A beacon region seen by the notifier. Its uuid, major and minor are sent
						// to look up matching beacon records, and those records come back through
						// this same handler.
						DBBeaconRegion dropbeacon = (DBBeaconRegion) msg.obj;

						curDropbeacon = dropbeacon;

						String uuid = dropbeacon.getUuid();
						int major = dropbeacon.getMajor();
						int minor = dropbeacon.getMinor();

						// 根据信标ID获取信标联合ID
						UIHelper.getIbeaconListByIbeaconId(uuid, major + "",
								minor + "", hotPointHandler,
								2);
					}

				} else if (msg.what != 0) {
					// A what of -1 carries an AppException that shows its own toast; other
					// negative values are ignored.
					if (msg.what == -1) { // 有异常--显示提示
						((AppException) msg.obj)
								.makeToast(PoiSpotAreaDetail2DMap.this);
					}
				}

			}
		};

		// Requests the hot points for spotId; the result arrives as a message that is handled
		// above.
		UIHelper.getHotPointListBySpotId(1, spotId, hotPointHandler,
				1);
	}

	/**
	 * Adds one fixed-size pin for a hot point and uses the hot point id as the map object id, so
	 * touches can be mapped back to the hot point; null hot points are skipped.
	 */
	private void addNotScalableMapObject(HotPoint hotPoint, Layer layer) {
		if(hotPoint != null){
			Drawable pin = getResources().getDrawable(R.drawable.map_object);
			// The pin height is kept for onTouch, which lifts the popup above the pin by a share
			// of this height.
			pinHeight = pin.getIntrinsicHeight();

			MapObject point = new MapObject(hotPoint.getId(), pin,
					new Point(0, 0), PivotFactory.createPivotPoint(pin,
							PivotFactory.PivotPosition.PIVOT_CENTER), true, false);
			layer.addMapObject(point);

			double longitude = hotPoint.getLongitude();
			double latitude = hotPoint.getLatitude();
			Location location = new Location("");
			location.setLongitude(longitude);
			location.setLatitude(latitude);
			point.moveTo(location);
		}
	}

	/**
	 * This activity handles touches and zoom events itself; scroll and location events go to
	 * anonymous listeners.
	 */
	private void initMapListeners() {
		map.setOnMapTouchListener(this);

		map.addMapEventsListener(this);

		map.setOnMapScrolledListener(new OnMapScrollListener() {

			@Override
			public void onScrolledEvent(MapWidget mapWidget,
					MapScrolledEvent evt) {
				handleOnMapScroll(mapWidget, evt);
			}
		});

		map.setOnLocationChangedListener(new OnLocationChangedListener() {
			@Override
			public void onLocationChanged(MapWidget map, Location location) {
				// Uses the callback's widget argument, which shadows the map field, to scroll to
				// each location fix.
				map.scrollMapTo(location);
			}
		});
	}

	/**
	 * Keeps an open popup over its pin by shifting it by the same dx and dy that the map moved.
	 */
	private void handleOnMapScroll(MapWidget mapWidget, MapScrolledEvent event) {
		int dx = event.getDX();
		int dy = event.getDY();
		// if popup is visible, move it
		if (mapObjectInfoPopup.isVisible()) {
			mapObjectInfoPopup.moveBy(dx, dy);
		}
	}

	@Override
	public void onPostZoomIn() {
		Log.i(TAG, "onPostZoomIn()");
	}

	@Override
	public void onPostZoomOut() {
		Log.i(TAG, "onPostZoomOut()");

	}

	@Override
	public void onPreZoomIn() {
		Log.i(TAG, "onPreZoomIn()");
		
		if (mapObjectInfoPopup != null) {
			mapObjectInfoPopup.hide();
		}
		
		
		// Warns when this zoom-in reaches maxLevel: at level 11, 11 + 1 equals 12, so the toast
		// shows.
		if((map.getZoomLevel()+1) == maxLevel){    
			Toast toast = Toast.makeText(this, "已放大到最大级别", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public void onPreZoomOut() {
		Log.i(TAG, "onPreZoomOut()");
		if (mapObjectInfoPopup != null) {
			mapObjectInfoPopup.hide();
		}
		
		// Same check toward minLevel: at level 12, 12 - 1 equals 11.
		if((map.getZoomLevel()-1) == minLevel){    
			Toast toast = Toast.makeText(this, "已缩小到最小级别", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTouch(MapWidget mapWidget, MapTouchedEvent evt) {
		// Only the first touched object is used; touching empty map hides the popup.
		ArrayList<ObjectTouchEvent> touchedObjs = evt.getTouchedObjectIds();
		if (touchedObjs.size() > 0) {
			int mapX = evt.getMapX();
			int mapY = evt.getMapY();
			int screenX = evt.getScreenX();
			int screenY = evt.getScreenY();

			ObjectTouchEvent firstTouch = evt.getTouchedObjectIds().get(0);
			long layerId = firstTouch.getLayerId();
			String objectId = (String) firstTouch.getObjectId();
			String message = "You touched the object with id: " + objectId
					+ " on layer: " + layerId + " mapX: " + mapX + " mapY: "
					+ mapY + " screenX: " + screenX + " screenY: " + screenY;
			Log.d(TAG, message);

			// Map objects exist only after a hot point list arrived, so spotHotPointList is set
			// whenever something is touched. The self-location pin shares its hot point's id, so
			// it resolves to that hot point too.
			HotPoint hotPoint = spotHotPointList.getHotPointById(objectId);
			if(hotPoint != null){
				DisplayMetrics displayMetrics = getResources()
						.getDisplayMetrics();
				// calculate object height in dpi
				float pixToDpiRatio = displayMetrics.density;
				// Example: a 60 px pin at density 2.0 gives 60 / 2 / 2 = 15, which is subtracted
				// from the pin's screen y so the popup sits higher.
				int monumentHeightPix = (int) ((float) pinHeight
						/ pixToDpiRatio / 2);

				// get document coords from collided object
				MapObject object = hotPointLayer
						.getMapObject(firstTouch.getObjectId());
				// The object is looked up on the hot point layer, and its document coordinates are
				// converted to screen coordinates for the popup.
				int docX = object.getX();
				int docY = object.getY();

				int popupScreenX = xToScreenCoords(docX);
				int popupScreenY = yToScreenCoords(docY) - monumentHeightPix;

				try {
					showLocationsPopup(hotPoint, popupScreenX, popupScreenY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					showLocationsPopup(hotPoint, screenX, screenY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// hide popup
			if (mapObjectInfoPopup != null) {
				mapObjectInfoPopup.hide();
			}
		}

	}

	/**
	 * Hides any open popup, loads the hot point into it and shows it at screen point (x, y) inside
	 * rootLayout.
	 */
	private void showLocationsPopup(HotPoint hotPoint, int x, int y)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		FrameLayout mapLayout = (FrameLayout) findViewById(R.id.rootLayout);
		// update popup data
		if (mapObjectInfoPopup != null) {
			mapObjectInfoPopup.hide();
		}

		// set info data
		mapObjectInfoPopup.setInfo(hotPoint);
		// show
		mapObjectInfoPopup.show(mapLayout, x, y);
	}

	/**
	 * Converts the document's x coordinate into screen's coordinate.
	 * 
	 * @param x
	 *            Document's coordinate to be converted.
	 * 
	 * @return Converted screen coordinate.
	 */
	private int xToScreenCoords(int x) {
		// Scales the document x, then subtracts the scroll offset: x 200, scale 1.5 and scrollX
		// 100 give 300 - 100 = 200.
		return (int) ((x * map.getScale()) - map.getScrollX());
	}

	/**
	 * Converts the document's y coordinate into screen's coordinate.
	 * 
	 * @param y
	 *            Document's coordinate to be converted.
	 * 
	 * @return Converted screen coordinate.
	 */
	private int yToScreenCoords(int y) {
		// Same conversion for y, using scrollY.
		return (int) ((y * map.getScale()) - map.getScrollY());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the popup's playback when the activity leaves the foreground.
		if (mapObjectInfoPopup != null) {
			mapObjectInfoPopup.releasePlay();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters from the beacon notifier so no further beacon messages reach this handler
		// after the activity is destroyed.
		AppBeaconNotifier.handlers.remove(hotPointHandler);
	}

	
	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~顶部菜单的处理 STR 开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	Button module_top_left;
	/**
	 * Header views looked up in onCreate: the back button finishes the activity, and the title
	 * shows the spot name.
	 */
	TextView module_top_title;

}
