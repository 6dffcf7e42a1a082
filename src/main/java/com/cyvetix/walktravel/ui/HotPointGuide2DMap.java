/*
 * Shows the offline 2D map of the spot a nearby beacon belongs to, with the spot's hot points and
 * the user's position. AppBeaconNotifier delivers beacon sightings to the handler as arg2 15, and
 * the handler then asks for the spot's map (12). The map folder is then used if present, unzipped
 * from its package, or offered for download, and update loads it and requests its hot points (10).
 * Once the map is current, a later beacon lookup (11) matches the beacon to a hot point, marks it
 * as the user's position and offers its voice guide.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvinor.sdk.model.DBBeaconRegion;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.model.MapObject;
import com.ls.widgets.map.utils.PivotFactory;
import com.mozillaonline.providers.DownloadManager;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.HotPoint;
import com.cyvetix.walktravel.bean.HotPointList;
import com.cyvetix.walktravel.bean.IbeaconList;
import com.cyvetix.walktravel.bean.Multimedia;
import com.cyvetix.walktravel.bean.MultimediaList;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.common.ZipUtil;
import com.cyvetix.walktravel.service.AppBeaconNotifier;

import java.io.File;
import java.io.IOException;

/**
 * 热点讲解，二维地图模块
 */

public class HotPointGuide2DMap extends BaseActivity {
	/**
	 * Hot point markers go on layer 0 and the self-position marker on layer 1, so clearing one
	 * layer leaves the other untouched.
	 */
	private static final Integer LAYER1_ID = 0;
	private static final Integer LAYER2_ID = 1;

	Button module_top_left;
	TextView module_top_title;
	LinearLayout ll_fragment_map_progress;
	LinearLayout ll_fragment_map_download;
	TextView tv_map_download;
	FrameLayout fl_map_root;
	ImageButton map_self_location;

	Bundle savedInstanceState;
	MapWidget map;
	Layer hotPointLayer;
	Layer ibeaconLayer;
	/**
	 * Folder name of the map now shown. It stays "" until the first map loads, so any real map
	 * name differs from it.
	 */
	String currentMap = "";

	/**
	 * Hot points of the loaded spot. Beacon replies (11) are ignored until this is set.
	 */
	HotPointList spotHotPointList;
	HotPoint curHp;
	DBBeaconRegion curDropbeacon;
	Handler handler;
	/**
	 * Only one dialog is kept at a time, and a new prompt cancels the one showing.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.fragment_2d_map);
		initView();
	}

	void initView() {
		module_top_left = (Button) this.findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		module_top_title = (TextView) this.findViewById(R.id.module_top_title);
		module_top_title.setText("附近热点...");

		ll_fragment_map_progress = (LinearLayout) this.findViewById(R.id.ll_fragment_map_progress);
		ll_fragment_map_download = (LinearLayout) this.findViewById(R.id.ll_fragment_map_download);
		tv_map_download = (TextView) this.findViewById(R.id.tv_map_download);
		fl_map_root = (FrameLayout) this.findViewById(R.id.fl_map_root);

		map_self_location = (ImageButton) this.findViewById(R.id.map_self_location);
		map_self_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map != null && curHp != null) {
					map.scrollMapTo(location(curHp));
				}
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Requests are told apart by arg2 alone; the action value in arg1 is not read.
				if (msg.what == 1) {
					if (msg.arg2 == 12) {
						MultimediaList multimediaList = (MultimediaList) msg.obj;
						if (multimediaList != null && multimediaList.getMultimediaList().size() > 0) {
							Multimedia multimedia = multimediaList.getMultimediaList().get(0);
							// The map folder name is the media path without its extension; for
							// example, "parkmap.zip" gives "parkmap".
							final String mapName = multimedia.getPath().substring(0, multimedia.getPath().lastIndexOf("."));
							final String spotId = multimedia.getSpotId();

							// Unless HotPointGuide3DScene.isWithin accepts the folder as lying
							// inside mapPath, the reply is dropped before any file is read,
							// unzipped or downloaded.
							if (!HotPointGuide3DScene.isWithin(new File(UIHelper.mapPath), new File(UIHelper.mapPath + mapName))) {
								return;
							}

							// A new map is loaded from its folder if the folder exists, otherwise
							// from its zip, otherwise offered for download. When the map is
							// already loaded, reloading is skipped and the code goes on to match
							// the beacon.
							if (!currentMap.equals(mapName)) {
								File fileZip = new File(UIHelper.mapPath + mapName + ".zip");
								File file = new File(UIHelper.mapPath + mapName);
								if (file.exists()) {
									update(mapName, spotId);
								} else if (fileZip.exists()) {
									ll_fragment_map_download.setVisibility(View.GONE);
									ll_fragment_map_progress.setVisibility(View.VISIBLE);
									// Unzipping runs off the UI thread, and update then posts the
									// map load back to the handler.
									new Thread() {
										@Override
										public void run() {
											try {
												//解压缩
												ZipUtil.unZipFile(UIHelper.mapPath + mapName + ".zip", UIHelper.walkTravelRootPath + "map");
												update(mapName, spotId);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}.start();
								} else if (ll_fragment_map_download.getVisibility() != View.VISIBLE) {
									// The prompt is skipped while the download banner is visible,
									// so repeated beacon sightings during a download do not ask
									// again.
									if (dialog != null && dialog.isShowing())
										dialog.cancel();
									dialog = new AlertDialog.Builder(HotPointGuide2DMap.this).setTitle("二维地图下载").setMessage("地图数据包未下载，确定下载？")
											.setPositiveButton("下载", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													String url = URLs.BACK_WEBSITE_ADDRESS + "/" + mapName + ".zip";
													DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
													// The target folder walktravel/map matches mapPath,
													// so on a later sighting the zip branch above finds
													// the finished package.
													request.setDestinationInExternalPublicDir("walktravel/map", mapName + ".zip");
													request.setDescription("二维地图包下载");
													new DownloadManager(getContentResolver(), getPackageName()).enqueue(request);
													tv_map_download.setText("正在下载地图" + mapName + "…");
													ll_fragment_map_download.setVisibility(View.VISIBLE);
												}
											}).setNegativeButton("取消", null).create();
									dialog.show();
								}
							} else {
								// The same map is already loaded, so the beacon is looked up
								// directly to find its hot point.
								UIHelper.getIbeaconListByIbeaconId(curDropbeacon.getUuid(),
										curDropbeacon.getMajor() + "", curDropbeacon.getMinor() + "", handler, 2);
							}
						}
					} else if (msg.arg2 == 11) {
						IbeaconList ibeaconList = (IbeaconList) msg.obj;
						if (ibeaconList != null && ibeaconList.getIbeaconList().size() > 0 && spotHotPointList != null) {
							final HotPoint hp = spotHotPointList.getHotPointById(ibeaconList.getIbeaconList().get(0).getHotPointId());
							if (hp != null) {
								// 自身位置：信标所在的热点
								curHp = hp;
								// Clearing first keeps a single position marker on the beacon
								// layer.
								ibeaconLayer.clearAll();
								addMapObject(ibeaconLayer, hp, R.drawable.location_self);
								map.scrollMapTo(location(hp));
								// The voice prompt appears only while the map tab of
								// HotPointGuideMain is the current tab.
								if (HotPointGuideMain.tabHost.getCurrentTabTag().equals("hotPointGuideMap")) {
									if (dialog != null && dialog.isShowing())
										dialog.cancel();
									dialog = new AlertDialog.Builder(HotPointGuide2DMap.this).setTitle("语音讲解").setMessage("附近有语音讲解热点，是否收听？")
											.setPositiveButton("收听", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													UIHelper.showHotPointDetail(HotPointGuide2DMap.this, hp.getId(), false);
												}
											}).setNegativeButton("取消", null).create();
									dialog.show();
								}
							}
						}
					} else if (msg.arg2 == 10) {
						HotPointList hotPointList = (HotPointList) msg.obj;
						if (hotPointList != null) {
							// Markers are only added here, but each initMap creates a new layer
							// before this reply is requested.
							spotHotPointList = hotPointList;
							for (HotPoint hotPoint : hotPointList.getHotPointList()) {
								addMapObject(hotPointLayer, hotPoint, R.drawable.map_object);
							}
						}
					} else if (msg.arg2 == 15) {
						// A beacon from the SDK starts the chain with a map lookup for that
						// beacon.
						curDropbeacon = (DBBeaconRegion) msg.obj;
						UIHelper.getSpot2DMapByIbeaconId(curDropbeacon.getUuid(), curDropbeacon.getMajor() + "",
								curDropbeacon.getMinor() + "", handler, 2);
					}
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					// Failures carry no arg2, so a failure from any request shows the same kind of
					// toast.
					e.makeToast(HotPointGuide2DMap.this);
				}
			}
		};
		// 信标SDK发现的信标（arg2 15）
		AppBeaconNotifier.handlers.add(handler);
	}

	void update(final String mapName, final String spotId) {
		// update may be called from the unzip thread, so the work is posted to the handler to
		// change views on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				currentMap = mapName;
				// currentMap must be set before initMap, which opens the folder it names.
				initMap();
				UIHelper.getHotPointListBySpotId(1, spotId, handler, 1);
			}
		});
	}

	void initMap() {
		// A new widget is built for each map, and the old one is removed from the frame below
		// together with its layers.
		map = new MapWidget(savedInstanceState, this, new File(UIHelper.mapPath + currentMap), 11);
		fl_map_root.removeAllViews();
		fl_map_root.addView(map);
		hotPointLayer = map.createLayer(LAYER1_ID);
		ibeaconLayer = map.createLayer(LAYER2_ID);
		map.centerMap();
		ll_fragment_map_progress.setVisibility(View.GONE);
		ll_fragment_map_download.setVisibility(View.GONE);
	}

	void addMapObject(Layer layer, HotPoint hotPoint, int drawableId) {
		Drawable pin = getResources().getDrawable(drawableId);
		// The centre pivot puts the middle of the pin on the hot point's coordinate.
		MapObject point = new MapObject(hotPoint.getId(), pin, new Point(0, 0),
				PivotFactory.createPivotPoint(pin, PivotFactory.PivotPosition.PIVOT_CENTER), true, false);
		layer.addMapObject(point);
		point.moveTo(location(hotPoint));
	}

	static Location location(HotPoint hotPoint) {
		Location location = new Location("");
		location.setLongitude(hotPoint.getLongitude());
		location.setLatitude(hotPoint.getLatitude());
		return location;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the handler stops AppBeaconNotifier from sending beacon messages to this
		// finished screen.
		AppBeaconNotifier.handlers.remove(handler);
	}

}
