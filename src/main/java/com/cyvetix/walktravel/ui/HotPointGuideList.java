/*
 * Shows a list of hot points near the user and opens a hot point's detail on its own when the user
 * comes close. It does this by ranging beacons and resolving each beacon to a hot point through
 * two background lookups. The ranging listener posts each scan to the static handler, which either
 * refreshes the distance of a row already listed or starts a lookup. The lookup thread replies
 * with what 1 and arg2 11, which starts a hot point query replying with arg2 10, whose map becomes
 * a new row. The shared AppContext.times map holds per-beacon timestamps under "uuid_major_minor"
 * and "uuid_major_minor_show", plus the nearest popup candidate under "uuid", "major", "minor",
 * "distance" and "time". Ranging starts in onStart once Bluetooth is on and stops in onStop.
 */
package com.cyvetix.walktravel.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aprilbrother.aprilbrothersdk.Beacon;
import com.aprilbrother.aprilbrothersdk.BeaconManager;
import com.aprilbrother.aprilbrothersdk.Region;
import com.elvinor.sdk.model.DBBeaconRegion;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.HotPointListAdapter;
import com.cyvetix.walktravel.bean.HotPointList;
import com.cyvetix.walktravel.bean.IbeaconList;
import com.cyvetix.walktravel.common.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotPointGuideList extends BaseActivity {
	private static final String TAG = "BeaconList";

	private static final int REQUEST_ENABLE_BT = 1234;
	/**
	 * Region with no uuid, major or minor; the same instance is passed to startRanging and
	 * stopRanging, so onStop stops the ranging that was started.
	 */
	private static final Region ALL_BEACONS_REGION = new Region("apr", null,
			null, null);

	public static final int UPDATELOG = 0;
	/**
	 * Static so the ranging listener and the worker threads can post to it; each onCreate replaces
	 * it with a handler bound to the new activity's adapter.
	 */
	public static Handler lvBeaconsHandler;

	private HotPointListAdapter lvHotPointListAdapter;
	private ListView lvBeacons;

	Button module_top_left;
	TextView module_top_title;
	TextView module_top_right_title;
	Button title_right_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_beacons);
		initHandler();
		initHotPointListView();

		AppContext.getInstance().beaconManager
				.setRangingListener(new BeaconManager.RangingListener() {
					@Override
					public void onBeaconsDiscovered(Region region,
							List<Beacon> list) {
						// Null or empty scans are dropped here and never reach the handler.
						if (null != list && list.size() > 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = list;
							// arg2 16 selects the scan branch; what 1 is shared with the lookup
							// replies, which are told apart by arg2.
							msg.arg2=16;
							lvBeaconsHandler.sendMessage(msg);
						}
					}
				});
	}

	private void initHandler() {

		// Created in onCreate on the main thread, so messages from the listener and the worker
		// threads are handled there and may change the adapter's list.
		lvBeaconsHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if(msg.arg2 == 16){
						if (msg.obj != null) {
							List<Beacon> list = (List<Beacon>) msg.obj;
							// Resets the candidate distance to the sentinel 1000 for this scan;
							// after the loop, any value other than 1000 means a popup candidate
							// was recorded.
							AppContext.times.put("distance", 1000);
							for (Beacon ibeacon : list) {
								// Beacons farther than 5 are skipped entirely, both for popups and
								// for the list.
								if (!(ibeacon.getDistance() > 5)) {
									String uuid = ibeacon.getProximityUUID();
									int major = ibeacon.getMajor();
									int minor = ibeacon.getMinor();
									double distance = ibeacon.getDistance();// 获取距离
									boolean popupDue = false;
									boolean updateRow = true;

									// Formatting and then parsing the current time drops the
									// milliseconds, so every stored timestamp is a whole second in
									// epoch milliseconds.
									String toDateTime = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.format(new Date());
									long toDateTimeMillisecond = fromDateStringToLong(toDateTime);

									// 走到一定距离后自动弹窗
									if (HotPointGuideDetail.autoPopupAllowed == true) {
										// A popup needs autoPopupAllowed and a distance under 3; a
										// beacon never shown before is due at once, and one shown
										// before only when its _show stamp is more than a minute
										// old.
										if (distance < 3) {
											
											if (AppContext.times.containsKey(uuid + "_" + major
												+ "_" + minor+"_show")) {
												String initDateTime = (AppContext.times.get(uuid + "_" + major
														+ "_" + minor+"_show"))
														.toString();

												long initDateTimeMillisecond = Long
														.parseLong(initDateTime);
												// Example: a _show stamp of 10:00:00 and a current
												// time of 10:01:00 give ss = 60 and mm = 1.0, which
												// is not over 1, so no popup is due; at 10:01:01 mm
												// is about 1.017 and it is due. The stamp is renewed
												// here, so the next popup waits another minute.
												double ss = (toDateTimeMillisecond - initDateTimeMillisecond) / 1000;
												double mm = ss / 60;
												if (mm > 1) {
													popupDue = true;
													AppContext.times.put(uuid +
															"_" + major + "_" + minor+"_show",
															toDateTimeMillisecond);
												} else {
													popupDue = false;
												}

											} else {
												popupDue = true;
											}
										}
										
									}

									if (popupDue) {
										// Keeps the nearest due beacon of this scan; because the
										// test is <=, a later beacon at an equal distance replaces
										// the earlier one.
										if(distance <= Double.parseDouble(AppContext.times.get("distance").toString()))
										{
											AppContext.times.put("uuid", uuid);
											AppContext.times.put("major", major);
											AppContext.times.put("minor", minor);
											AppContext.times.put("distance", distance);
											AppContext.times.put("time", toDateTimeMillisecond);
										}
										
									}

									// The plain uuid_major_minor stamp is set the first time a
									// beacon is seen and renewed once more than a minute has
									// passed.
									if (AppContext.times.containsKey(uuid + "_"
											+ major + "_" + minor)) {
										String initDateTime = (AppContext.times
												.get(uuid + "_" + major + "_"
														+ minor)).toString();

										long initDateTimeMillisecond = Long
												.parseLong(initDateTime);
										double ss = (toDateTimeMillisecond - initDateTimeMillisecond) / 1000;
										double mm = ss / 60;
										if (mm > 1) {
											updateRow = true;
											AppContext.times.put(uuid + "_"
													+ major + "_" + minor,
													toDateTimeMillisecond);
										}

									} else {
										updateRow = true;

										AppContext.times
												.put(uuid + "_" + major + "_"
														+ minor,
														toDateTimeMillisecond);
									}

									if (updateRow) {
										boolean haveDevice = false;
										int index = -1;
										// Rows are matched on uuid and on major and minor as
										// strings, since the lookup stores them as strings.
										for (int i = 0; i < lvHotPointListAdapter.lvBeaconsData
												.size(); i++) {
											if (lvHotPointListAdapter.lvBeaconsData
													.get(i).get("ItemUUID")
													.equals(uuid)
													&& lvHotPointListAdapter.lvBeaconsData
															.get(i)
															.get("ItemMajor")
															.equals(major + "")
													&& lvHotPointListAdapter.lvBeaconsData
															.get(i)
															.get("ItemMinor")
															.equals(minor + "")) {
												haveDevice = true;
												index = i;
												break;
											}
										}

										// A listed beacon only gets its distance refreshed; an
										// unlisted one goes through the asynchronous lookup and
										// appears later through the arg2 10 branch.
										if (haveDevice) {
											lvHotPointListAdapter.lvBeaconsData
													.get(index).put(
															"ItemDistance",
															distance);
											lvHotPointListAdapter
													.notifyDataSetChanged();

										} else {
											getIbeaconByIbeaconId(uuid, major
													+ "", minor + "", distance
													+ "", lvBeaconsHandler, 2);

										}
									}
								}

							}
							
								// At most one popup is started per scan, for the recorded
								// candidate. autoPopupAllowed is cleared first, so later scans
								// record no candidate until it is set back, which the lookup does
								// when no hot point is found.
								if(!(Double.parseDouble(AppContext.times.get("distance").toString()) == 1000))
								{
									HotPointGuideDetail.autoPopupAllowed=false;
									// The _show stamp is written as a String; its readers call
									// toString and Long.parseLong, so either a Long or a String
									// works.
									AppContext.times.put((AppContext.times.get("uuid").toString() + "_" + AppContext.times.get("major").toString() + "_" + AppContext.times.get("minor").toString())	+ "_show",
											AppContext.times.get("time").toString());
									// The reply comes back as what 5 and opens the detail with
									// true as the last argument, where a tap on a row passes
									// false.
									getShowIbeaconByIbeaconId(AppContext.times.get("uuid").toString(), AppContext.times.get("major").toString() + "", AppContext.times.get("minor").toString() + "", AppContext.times.get("distance").toString() + "", lvBeaconsHandler, 3);
								}
							

							// 按距离排序
							Collections
									.sort(lvHotPointListAdapter.lvBeaconsData,
											new Comparator<Map<String, Object>>() {
												@Override
												public int compare(
														Map<String, Object> o1,
														Map<String, Object> o2) {
													// ItemDistance is a String when a row comes from the
													// lookup but a Double after a refresh, so both are
													// compared through toString and parseDouble.
													double item1 = Double
															.parseDouble(o1.get(
																	"ItemDistance")
																	.toString());
													double item2 = Double
															.parseDouble(o2.get(
																	"ItemDistance")
																	.toString());
													// Sorts the rows nearest first.
													return item1 < item2 ? -1
															: 1;
												}
											});

							lvHotPointListAdapter.notifyDataSetChanged();
						}
					}else if (msg.arg2 == 15) {
						if (msg.obj != null) {
							// The same refresh as the scan branch, but for a single
							// DBBeaconRegion, using its accuracy as the distance and without
							// notifying the adapter.
							DBBeaconRegion ibeacon = (DBBeaconRegion) msg.obj;
							String uuid = ibeacon.getUuid();
							int major = ibeacon.getMajor();
							int minor = ibeacon.getMinor();
							double distance = ibeacon.getAccuracy();

							boolean haveDevice = false;
							int index = -1;
							for (int i = 0; i < lvHotPointListAdapter.lvBeaconsData
									.size(); i++) {
								if (lvHotPointListAdapter.lvBeaconsData.get(i)
										.get("ItemUUID").equals(uuid)
										&& lvHotPointListAdapter.lvBeaconsData
												.get(i).get("ItemMajor")
												.equals(major + "")
										&& lvHotPointListAdapter.lvBeaconsData
												.get(i).get("ItemMinor")
												.equals(minor + "")) {
									haveDevice = true;
									index = i;
									break;
								}
							}

							if (haveDevice) {

								lvHotPointListAdapter.lvBeaconsData.get(index)
										.put("ItemDistance", distance);

							} else {

								getIbeaconByIbeaconId(uuid, major + "", minor
										+ "", distance + "", lvBeaconsHandler,
										2);
							}

						}
					} else if (msg.arg2 == 11) {
						if (msg.obj != null) {
							Map<String, Object> map = (HashMap<String, Object>) msg.obj;

							// arg2 11 is the reply of getIbeaconByIbeaconId; only action 2 goes on
							// to the hot point query. A null obj (no record, or an empty hot point
							// id) ends the chain.
							if (msg.arg1 == 2) {
								getHotPointByHotPointId(
										map,
										lvBeaconsHandler, 2);

							}
						}
					} else if (msg.arg2 == 10) {
						if (msg.obj != null) {
							Map<String, Object> map = (Map<String, Object>) msg.obj;
							boolean haveDevice = false;
							for (int i = 0; i < lvHotPointListAdapter.lvBeaconsData
									.size(); i++) {
								if (lvHotPointListAdapter.lvBeaconsData.get(i)
										.get("ItemUUID")
										.equals(map.get("ItemUUID"))
										&& lvHotPointListAdapter.lvBeaconsData
												.get(i).get("ItemMajor")
												.equals(map.get("ItemMajor") + "")
										&& lvHotPointListAdapter.lvBeaconsData
												.get(i).get("ItemMinor")
												.equals(map.get("ItemMinor") + "")) {
									haveDevice = true;
									break;
								}
							}
							// Several scans can start lookups for the same beacon before its row
							// exists, so only the first reply to arrive adds a row.
							if (!haveDevice) {
								lvHotPointListAdapter.lvBeaconsData.add(map);
								lvHotPointListAdapter.notifyDataSetChanged();
							}

						}
					}

				} else if (msg.what == 5) {
					if (msg.obj != null) {
						Map<String, Object> map = (HashMap<String, Object>) msg.obj;
						// Reply of getShowIbeaconByIbeaconId; a null obj means no hot point was
						// found, and nothing opens.
						UIHelper.showHotPointDetail(HotPointGuideList.this,map.get("ItemHotPointId").toString(),true);
					}
				}

			}
		};

	}

	private void initHotPointListView() {

		module_top_left = (Button) this.findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HotPointGuideList.this.finish();
			}
		});
		
		module_top_title = (TextView) this
				.findViewById(R.id.module_top_title);
		module_top_title.setText("语音列表");
		module_top_right_title = (TextView) this
				.findViewById(R.id.module_top_right_title);
		title_right_button = (Button) this
				.findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.VISIBLE);
		title_right_button.setText("刷新");
		title_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh empties the list and every stamp, so each nearby beacon is looked up
				// again and can pop up at once; the "distance" key is restored at the start of the
				// next scan.
				lvHotPointListAdapter.lvBeaconsData.clear();
				lvHotPointListAdapter.notifyDataSetChanged();
				AppContext.times.clear();
			}
		});

		lvHotPointListAdapter = new HotPointListAdapter(HotPointGuideList.this,R.layout.beacons_list_item2);
		lvBeacons = (ListView) findViewById(R.id.lv_beacons);
		lvBeacons.setAdapter(lvHotPointListAdapter);

		lvBeacons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				TextView tv = (TextView) view
						.findViewById(R.id.tv_beacon_list_item_fragment_name);
				// The row's map is read from the tag stored on its name view.
				Map<String, Object> map = (Map<String, Object>) tv.getTag();
				UIHelper.showHotPointDetail(HotPointGuideList.this,
						map.get("ItemHotPointId").toString(),false);
			}
		});

	}

	/**
	 * get the current Ibeacon bean by its id
	 * 
	 */
	private void getIbeaconByIbeaconId(final String uuid,final String major,final String minor,final String distance,final Handler handler,
			final int action) {
		// Runs the lookup off the main thread and posts one reply with arg2 11. obj is null when
		// no record matches or its hot point id is empty; on AppException what becomes -1, which
		// the handler ignores.
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = action;
				try {
					// 获取该ibeacon当前beacon
					IbeaconList list = AppContext.getInstance()
							.getIbeaconListByIbeaconId(uuid, major, minor);
					// Only the first matching record is used.
					if(list.getIbeaconList().size()>0)
					{
						String hotPointId = list.getIbeaconList().get(0)
								.getHotPointId();
						if (!hotPointId.equals("")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("ItemUUID", uuid);
							map.put("ItemMajor", major);
							map.put("ItemMinor", minor);
							map.put("ItemDistance", distance);
							map.put("ItemHotPointId", hotPointId);
							msg.obj = map;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg2 = 11;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void getShowIbeaconByIbeaconId(final String uuid,final String major,final String minor,final String distance, final Handler handler,
			final int action) {
		// The same lookup as getIbeaconByIbeaconId, but the reply uses what 5, so the handler
		// opens the detail page instead of adding a row.
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = action;
				try {
					// 获取该ibeacon当前beacon
					IbeaconList list = AppContext.getInstance()
							.getIbeaconListByIbeaconId(uuid, major, minor);
					if(list.getIbeaconList().size()>0)
					{
						String hotPointId = list.getIbeaconList().get(0)
								.getHotPointId();
						if (!hotPointId.equals("")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("ItemUUID", uuid);
							map.put("ItemMajor", major);
							map.put("ItemMinor", minor);
							map.put("ItemDistance", distance);
							map.put("ItemHotPointId", hotPointId);
							msg.obj = map;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg2 = 11;
				// No hot point was found, or the lookup failed, so automatic popups are allowed
				// again.
				if(msg.obj == null || msg.what == -1)
				{
					HotPointGuideDetail.autoPopupAllowed = true;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * get the hot point by its id
	 * 
	 */
	private void getHotPointByHotPointId(final Map<String, Object> map,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					// Runs on a worker thread and completes the map from the arg2 11 reply with a
					// name and shortened content. The map is posted back even when no hot point
					// matches, and then it has no ItemName.
					String hotPointId = map.get("ItemHotPointId").toString();
					// 获取热点信息
					HotPointList list = AppContext.getInstance()
							.getHotPointByHotPointId(hotPointId);

					if (list.getHotPointList().size() > 0) {
						String name = list.getHotPointList().get(0).getName();
						String content = list.getHotPointList().get(0)
								.getContent();

						map.put("ItemName", name);
						// Content longer than 15 characters keeps its first 15 plus "...", so 20
						// characters become 15 and three dots; 15 or fewer stay as they are.
						if (content.length() > 15)
							content = content.subSequence(0, 15) + "...";
						map.put("ItemContent", content);
					}
					msg.obj = map;

				} catch (AppException e) {
					e.printStackTrace();
					// what -1 makes the handler drop this reply, so no row is added.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 10;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void connectToService() {

		// Ranging can begin only once the service is ready, so startRanging is called from the
		// ready callback.
		AppContext.getInstance().beaconManager
				.connect(new BeaconManager.ServiceReadyCallback() {
					@Override
					public void onServiceReady() {
						try {
							AppContext
									.getInstance().beaconManager
									.startRanging(ALL_BEACONS_REGION);
						} catch (RemoteException e) {
						}
					}
				});
	}

	/**
	 * Ranging starts only when Bluetooth LE is present and enabled, or once the user enables it
	 * at the request made here (onActivityResult).
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!AppContext.getInstance().beaconManager.hasBluetooth()) {
			Toast.makeText(this, "Device does not have Bluetooth Low Energy",
					Toast.LENGTH_LONG).show();

		} else if (!AppContext.getInstance().beaconManager.isBluetoothEnabled()) {

			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			connectToService();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ranging starts only if the user accepts the Bluetooth request; if they refuse, no scans
		// arrive.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			connectToService();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the shared stamps means the next list starts with no beacon counted as seen or
		// shown.
		AppContext.times.clear();
	}

	@Override
	protected void onStop() {

		try {

			// Ranging is stopped while the activity is not visible; onStart starts it again.
			AppContext.getInstance().beaconManager
					.stopRanging(ALL_BEACONS_REGION);
		} catch (RemoteException e) {
			Log.d(TAG, "Error while stopping ranging", e);
		}

		super.onStop();
	}

	

	/**
	 * Converts a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds in the default time zone; for
	 * the string built in the handler, the result is the current time rounded down to the second.
	 */
	public long fromDateStringToLong(String inVal) { // 此方法计算时间毫秒
		Date date = null; // 定义时间类型
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			date = inputFormat.parse(inVal); // 将字符型转换成日期型
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date.getTime(); // 返回毫秒数
	}

}
