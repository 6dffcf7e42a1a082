/*
 * Shows a scenic spot's 3D scene, offers audio-guide prompts when beacon messages arrive, and
 * plays fly routes the user picks. onCreate sets up the map environment, then initView reads the
 * intent extras, builds the shared handler and calls init3DScene, which posts message 211 after
 * two seconds. Message 211 opens the workspace and scene and requests the spot's hot points. A
 * what-1 message with arg2 10 stores those hot points and registers the handler for beacon
 * notices. The open button fetches routes on a worker thread and returns them as message 210.
 * onDestroy unregisters the handler and closes the scene.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvinor.sdk.model.DBBeaconRegion;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.HotPoint;
import com.cyvetix.walktravel.bean.HotPointList;
import com.cyvetix.walktravel.bean.IbeaconList;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.service.AppBeaconNotifier;
import com.cyvetix.walktravel.supermap.VoiceMapTouchListener;
import com.torrerio.data.Environment;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.realspace.FlyManager;
import com.torrerio.realspace.Routes;
import com.torrerio.realspace.Scene;
import com.torrerio.realspace.SceneControl;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 3维地图界面
public class PoiSpotAreaDetail3DMap extends BaseActivity {
	SceneControl m_sceneControl;
	public ProgressDialog pBar;
	/**
	 * Null until message 211 runs, so every button handler does nothing before the scene is
	 * opened.
	 */
	Scene scene;
	Workspace workspace;

	Button btn_open;
	Button btn_pause;
	Button btn_close;
	// 当前地图对应的景区ID
	String spotId = "";
	// 当前地图对应的景区名称
	String spotName = "";

	// 返回按钮
	Button module_top_left;
	// 显示标题栏
	TextView module_top_title;
	// 3维数据对应的文件夹路径
	String scenePath = "";

	// 飞行控制器
	FlyManager flyManager;
	// 显示多条飞行路线，每次点击飞行按钮时，会让用户选择某条飞行路线
	String[] routesNameItems;
	/**
	 * Parallel to routesNameItems: the name shown at position i belongs to the route file at the
	 * same index.
	 */
	String[] routesPathItems;
	/**
	 * Set to the list position the user picks; -1 until a route has been chosen.
	 */
	int curRoutesPathItemIndex = -1;
	int curStopIndex = -1;

	/**
	 * The current beacon prompt; a new prompt cancels a showing one, so only one is visible.
	 */
	Dialog dialog;
	/**
	 * Created in initView on the UI thread, so timer, worker-thread and beacon messages are all
	 * handled there.
	 */
	Handler handler;
	Timer timer;
	/**
	 * Stays null until a non-empty hot-point list arrives, and beacon hits are ignored until then.
	 */
	HotPointList spotHotPointList;
	DBBeaconRegion curDropbeacon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置 license 文件路径并初始化 SuperMap 环境
		Environment.setLicensePath(UIHelper.licensePath);
		// Runs before setContentView, so the environment is ready before the layout holding the
		// scene control is inflated.
		Environment.initialization(this);

		setContentView(R.layout.poi_spot_area_detail_3dmap);
		try {
			initView();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 不再接收ibeacon通知
		AppBeaconNotifier.handlers.remove(handler);
		// 取消延时加载，关闭已加载的场景
		timer.cancel();
		// Cancelling the timer stops a pending load, and removing message 211 drops one already
		// queued, so no scene opens after the activity is gone.
		handler.removeMessages(211);
		if (scene != null) {
			scene.close();
			workspace.close();
		}
	}

	void initView() throws InterruptedException {
		Intent intent = this.getIntent();
		spotId = intent.getStringExtra("spot_id");
		spotName = intent.getStringExtra("spot_name");
		// Used three ways: as the folder under UIHelper.scenePath, as the workspace file name, and
		// as the scene name.
		scenePath = intent.getStringExtra("scenePath");
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出
				finish();
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText(spotName + "三维场景");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 处理ibeacon查询结果
				if (msg.what == 1) {

					// 返回热点
					if (msg.arg2 == 11) {
						IbeaconList ibeaconList = (IbeaconList) msg.obj;
						if (ibeaconList != null) {
							if (ibeaconList.getIbeaconList().size() > 0) {
								// Only the first entry of the beacon lookup result is used.
								final String curHotPointId = ibeaconList
										.getIbeaconList().get(0)
										.getHotPointId();
								if (spotHotPointList != null) {
									final HotPoint hp = spotHotPointList
											.getHotPointById(curHotPointId);
									// A hot point that is not in this spot's list gives no prompt.
									if (hp != null) {
										if (dialog != null && dialog.isShowing()) {
											dialog.cancel();
										}
										dialog = new AlertDialog.Builder(
												PoiSpotAreaDetail3DMap.this)
												.setTitle("语音讲解")
												.setMessage("附近有语音讲解热点，是否收听？")
												.setPositiveButton(
														"收听",
														new DialogInterface.OnClickListener() {
															// 确定按钮响应事件

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																UIHelper.showHotPointDetail(
																		PoiSpotAreaDetail3DMap.this,
																		hp.getId(),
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
						}

					} else if (msg.arg2 == 10) {// 返回当前景区所有热点坐标
						HotPointList hotPointList = (HotPointList) msg.obj;
						if (hotPointList != null) {
							if (hotPointList.getHotPointList().size() > 0) {
								// An empty list keeps whatever list was stored before.
								spotHotPointList = hotPointList;

							}
						}
						// 注册接收ibeacon通知
						AppBeaconNotifier.handlers.add(handler);
					} else if (msg.arg2 == 15) {
						curDropbeacon = (DBBeaconRegion) msg.obj;
						// The region's major and minor numbers are sent as strings, and this
						// handler is passed so the reply can come back through handleMessage.
						UIHelper.getIbeaconListByIbeaconId(
								curDropbeacon.getUuid(),
								curDropbeacon.getMajor() + "",
								curDropbeacon.getMinor() + "", handler, 2);
					}

				} else if (msg.what == 210) {
					if (msg.obj != null) {

					String routes = (String) msg.obj;
					// The routes string must be a JSON array of objects with routename and
					// routepath keys. If parsing fails, array stays null and the else branch only
					// closes the progress dialog.
					if(routes!=null&&!routes.equals("")){
					  JSONArray array = null;
					try {
						array = new JSONArray(routes);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					 if(array!=null&&array.length()>0){
					 routesNameItems=new String[array.length()];
					 routesPathItems=new String[array.length()];
					 
					  for (int i = 0; i < array.length(); i++) {
					   JSONObject obj = null;
						try {
							obj = array.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   try {
						  routesNameItems[i]=obj.getString("routename");
					   } catch (JSONException e) {
						e.printStackTrace();
					   }
					   try {
						  routesPathItems[i]=obj.getString("routepath");
					    } catch (JSONException e) {
						e.printStackTrace();
					    }
					 }
					 
					 // The progress dialog opened by the open button is closed on every path
					 // through this message.
					 pBar.cancel();
					// 让用户选择飞行路线，然后开始播放飞行路线
					 new AlertDialog.Builder(PoiSpotAreaDetail3DMap.this)
						.setTitle("请选择路线...")
						.setItems(
								routesNameItems,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int position) {
										curRoutesPathItemIndex = position;
										// With scenePath "park" and routepath "r1", the file is
										// UIHelper.scenePath + "park/route/r1". A missing file
										// silently skips playback.
										File file = new File(UIHelper.scenePath
												+ scenePath + "/"
												+ "route" + "/"
												+ routesPathItems[position]);
										if (file.exists()) {
											curStopIndex = -1;
											flyManager = scene.getFlyManager();
											// Stopping before loading from the file replaces the
											// route that is playing; setCurrentRoute(0) then plays
											// the first route in the loaded file.
											flyManager.stop();
											Routes rs = flyManager.getRoutes();
											rs.fromFile(file.getAbsolutePath());
											rs.setCurrentRoute(0);
											flyManager.play();

										}
									}
								}).show();
					
					}else{
						pBar.cancel();
					}
				   
					}else{
						pBar.cancel();
					}
				}else{
					pBar.cancel();
				}
				} else if (msg.what == 0) {
				} else if (msg.what == 211) {
					// 处理Supermap部分代码
					scene = m_sceneControl.getScene();
					m_sceneControl
							.setOnTouchListener(new VoiceMapTouchListener(
									PoiSpotAreaDetail3DMap.this, m_sceneControl));
					if (workspace == null) {
						workspace = new Workspace();
					}
					// Closing first gives a clean state, so a repeated 211 does not stack scenes.
					scene.close();
					workspace.close();
					WorkspaceConnectionInfo connection = new WorkspaceConnectionInfo();
					connection.setType(WorkspaceType.SXWU);
					// With scenePath "park" this is UIHelper.scenePath + "park/park/park.sxwu".
					String server = UIHelper.scenePath + scenePath + "/"
							+ scenePath + "/" + scenePath + ".sxwu";
					connection.setServer(server);
					workspace.open(connection);
					// A workspace is attached only if the scene has none yet.
					if (scene.getWorkspace() == null) {
						scene.setWorkspace(workspace);
					}
					scene.open(scenePath);
					// 查询当前景区下所有热点坐标及其他数据
					UIHelper.getHotPointListBySpotId(1, spotId, handler, 1);
				}
			}
		};
		
		init3DScene();
		
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scene != null) {
					pBar = new ProgressDialog(PoiSpotAreaDetail3DMap.this);
					pBar.setTitle("加载飞行路线");
					pBar.setMessage("请稍候...");
					pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pBar.show();
					// The route lookup runs off the UI thread, and its result is posted as message
					// 210 so parsing and dialogs happen on the handler's thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String routes = UIHelper.getRoutes(scenePath);
							Message message = new Message();
							message.what = 210;
							message.obj = routes;
							handler.sendMessage(message);

						}
					}).start();
				}
			}
		});
		btn_pause = (Button) findViewById(R.id.btn_pause);
		btn_pause.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(scene!=null){
			   // The tag holds the current state and the text shows the opposite action. Pausing
			   // sets the tag to 暂停飞行 and the label to 继续飞行.
			   if(v.getTag().equals("继续飞行")){
				if(flyManager!=null){
				  flyManager.pause();
				  v.setTag("暂停飞行");
				  btn_pause.setText("继续飞行");
				}
			  }else if(v.getTag().equals("暂停飞行")){
				// Resuming needs a fly manager and a selected route, meaning a current route index
				// of 0 or more.
				if(flyManager!=null&&flyManager.getRoutes().getCurrentRouteIndex()>-1){
				  flyManager.play();
				  v.setTag("继续飞行");
				  btn_pause.setText("暂停飞行");
			  }
			}
		}
		}
		});
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scene != null&&flyManager!=null) {
					flyManager.stop();
				}
			}
		});
	}

	void init3DScene() throws InterruptedException {
		// 三维地图
		m_sceneControl = (SceneControl) this.findViewById(R.id.SceneControl);
		// A daemon timer, so its thread does not keep the process alive. The task only posts 211
		// and leaves the scene work to the handler.
		timer = new Timer(true);
		// 延时2秒后加载场景
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 211;
				handler.sendMessage(message);
			}
		}, 2000);
		System.gc();
	}
}
