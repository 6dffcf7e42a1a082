/*
 * Shows a 3D scenic-area scene that follows beacon events. It loads the matching scene package: it
 * uses an unpacked folder, unzips a local archive, or offers to download it. It also offers
 * voice-guide hot points near the user and flies chosen routes. A single Handler is the hub.
 * Beacon regions arrive from the notifier, UIHelper lookups post their results back to it, and a
 * timer posts the delayed scene load. `currentScene`, `scene`, `flyManager` and the dialogs are
 * shared state that only the handler and the UI-thread callbacks change.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvinor.sdk.model.DBBeaconRegion;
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
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点讲解，3D场景模块
 */

public class HotPointGuide3DScene extends BaseActivity {
	/**
	 * Index of the route last picked in the route dialog; it stays -1 until the user picks one.
	 */
	int curRoutesPathItemIndex = -1;
	
	Button module_top_left;
	TextView module_top_title;
	TextView module_top_right_title;
	LinearLayout ll_fragment_scene_progress;
	public ProgressDialog pBar;
	
	SceneControl m_sceneControl;
	Scene scene;
	FlyManager flyManager;
	/**
	 * Name of the scene folder being shown. An empty string means no scene has been chosen yet.
	 */
	String currentScene = "";
	Workspace workspace;
	
    String[] routesNameItems;
    String[] routesPathItems;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
        // The license path is set and the environment initialized before setContentView inflates
        // the layout that holds the scene control.
        Environment.setLicensePath(UIHelper.licensePath);
		Environment.initialization(this);
		setContentView(R.layout.fragment_3d_scene);
		initView(savedInstanceState);
	}
    
    void initView(Bundle savedInstanceState) {
    	module_top_left= (Button) this.findViewById(R.id.module_top_left);
    	module_top_left.setVisibility(View.VISIBLE);
    	module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	module_top_title= (TextView) this.findViewById(R.id.module_top_title);
    	module_top_title.setText("附近热点...");
    	
    	module_top_right_title= (TextView) this.findViewById(R.id.module_top_right_title);
    	
    	ll_fragment_scene_progress = (LinearLayout) this.findViewById(R.id.ll_fragment_scene_progress);
    	fl_scene_root = (FrameLayout) this.findViewById(R.id.fl_scene_root);
    	
		m_sceneControl = (SceneControl) this.findViewById(R.id.SceneControl);
		
		// Dispatches on msg.what. 1 carries a lookup result whose type is picked by arg2, as the
		// casts show. 210 carries the route JSON, 2 starts the scene load, and -1 carries an
		// AppException to show.
		handler = new Handler() {
		    @Override  
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	if (msg.what == 1) {
		    		if (msg.arg2 == 13) {
		    			MultimediaList multimediaList = (MultimediaList) msg.obj;
			    		if (multimediaList != null && multimediaList.getMultimediaList().size() > 0) {
			    			Multimedia multimedia = multimediaList.getMultimediaList().get(0);
			    			// Drops the file extension to get the scene name, so a path such as
			    			// "MinXiScene.zip" gives "MinXiScene".
			    			final String scene = multimedia.getPath().substring(0, multimedia.getPath().lastIndexOf("."));
			    			final String spotId = multimedia.getSpotId(); 
			    			
			    			// Ignores any name whose canonical folder would fall outside the scene
			    			// directory.
			    			if (!isWithin(new File(UIHelper.scenePath), new File(UIHelper.scenePath + scene))) {
			    				return;
			    			}
			    			
			    			// A new scene is loaded in one of three ways: from its unpacked
			    			// folder, by unzipping its local archive, or after a download the user
			    			// confirms.
			    			if (!currentScene.equals(scene)) {
			    				File fileZip = new File(UIHelper.scenePath + scene + ".zip");
			    				File file = new File(UIHelper.scenePath + scene);
			    				if (file.exists()) {
				    				currentScene = scene;
				    				try {
										init3DScene();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
				    				
			    					// Once the scene load is scheduled, the spot's hot-point list
			    					// is requested. It comes back with arg2 10 and is cached in
			    					// spotHotPointList.
			    					UIHelper.getHotPointListBySpotId(1, spotId, handler, 1);
			    				} else if (fileZip.exists()) {
			    					pBar = new ProgressDialog(HotPointGuide3DScene.this);
			    					pBar.setTitle("正在解压场景包");
			    					pBar.setMessage("请稍候...");
			    					pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    					pBar.show();
			    					
			    					// Unzipping runs off the UI thread. update() then hands
			    					// control back to the handler's thread to close the progress
			    					// dialog and schedule the load.
			    					new Thread() {
						    			@Override
						    			public void run() {
						    				try {
						    					//解压缩
						    					ZipUtil.unZipFile(UIHelper.scenePath + scene + ".zip", UIHelper.walkTravelRootPath + "scene");
						    					// currentScene is set only after a successful unzip.
						    					// A failed unzip leaves the old scene name
						    					// unchanged.
						    					currentScene = scene;
						    					update(spotId);
						    				} catch (IOException e) {
						    					e.printStackTrace();
						    					pBar.cancel(); // Dialog.cancel may be called from any thread
						    				}
						    			}
						    		}.start();
			    				}  else {
			    					new AlertDialog.Builder(HotPointGuide3DScene.this).setTitle("三维场景下载").setMessage("场景包未下载，确定下载？")
												.setPositiveButton("下载", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// The download URL and the file name both come from
														// the scene name. The file goes to walktravel/scene
														// in public external storage.
														String url = URLs.BACK_WEBSITE_ADDRESS + "/" + scene + ".zip";
														Uri srcUri = Uri.parse(url);
														DownloadManager.Request request = new DownloadManager.Request(
																srcUri);
														request.setDestinationInExternalPublicDir(
																"walktravel/scene", scene + ".zip");
														request.setDescription("三维场景包下载");
														DownloadManager mDownloadManager = new DownloadManager(
																getContentResolver(),
																getPackageName());
														mDownloadManager.enqueue(request);
													}
												}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														dialog.dismiss();
													}
												}).create().show();
			    				}
			    			} else {
			    				// The scene is already showing, so the last beacon region is used
			    				// to look up its beacon record instead.
			    				UIHelper.getIbeaconListByIbeaconId(curDropbeacon.getUuid(), 
			    				curDropbeacon.getMajor()+"", curDropbeacon.getMinor()+"", handler, 2);
			    			}
			    		}
		    		} else if (msg.arg2 == 11) {
		    			IbeaconList ibeaconList = (IbeaconList) msg.obj;
		    			if (ibeaconList != null && ibeaconList.getIbeaconList().size() > 0) {
		    				String hotPointId = ibeaconList.getIbeaconList().get(0).getHotPointId();
		    				if (spotHotPointList != null) {
		    					// Looks up the beacon's hot point in the cached spot list. Nothing
		    					// is offered until that list has arrived.
		    					final HotPoint hp = spotHotPointList.getHotPointById(hotPointId);
					    		// Only prompts while the host tab is the scene tab. Any open
					    		// prompt is cancelled first, so at most one is showing.
					    		if (hp != null && HotPointGuideMain.tabHost.getCurrentTabTag().equals("hotPointGuideScene")) {
					    			if(dialog != null && dialog.isShowing())
					    				dialog.cancel();
					    			dialog = new AlertDialog.Builder(HotPointGuide3DScene.this).setTitle("语音讲解").setMessage("附近有语音讲解热点，是否收听？")
					    					.setPositiveButton("收听", new DialogInterface.OnClickListener() {
					    						@Override
					    						public void onClick(DialogInterface dialog, int which) {
					    							UIHelper.showHotPointDetail(HotPointGuide3DScene.this, hp.getId(),false);
					    						}
					    					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    						public void onClick(DialogInterface dialog, int whichButton) {
					    							dialog.dismiss();
					    						}
					    					}).create();
					    			dialog.show();
					    		}
		    				}
		    			}
		    		} else if (msg.arg2 == 10) {
		    			HotPointList hotPointList = (HotPointList) msg.obj;
		    			if (hotPointList != null) {
		    				spotHotPointList = hotPointList;
		    			}
		    		} else if(msg.arg2 == 15) {
		    			// A beacon region from the notifier is stored for the later lookup in the
		    			// arg2 13 branch. It then starts the scene lookup for that beacon's uuid,
		    			// major and minor.
		    			DBBeaconRegion dropbeacon = (DBBeaconRegion) msg.obj;
		    			curDropbeacon = dropbeacon;
		    			String uuid = dropbeacon.getUuid();
		    			int major = dropbeacon.getMajor();
		    			int minor = dropbeacon.getMinor();
		    			UIHelper.getSpot3DSceneByIbeaconId(uuid, major+"", minor+"", handler, 2);
		    		}
		    	} else if (msg.what == 210) {
		    		// Every path through this branch cancels the route-loading progress dialog,
		    		// whether routes were found or not.
		    		if (msg.obj != null) {
		    			String routes = (String) msg.obj;
			    		if (routes != null && !routes.equals("")) {
			    			JSONArray array = null;
							try {
								array = new JSONArray(routes);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (array != null && array.length() > 0) {
								// Each array entry gives a display name from "routename" and a
								// file name from "routepath". If a field fails to parse, that slot
								// stays null.
								routesNameItems = new String[array.length()];
								routesPathItems = new String[array.length()];
								for(int i=0; i<array.length(); i++) {
									JSONObject obj = null;
									try {
										obj = array.getJSONObject(i);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									try {
										routesNameItems[i] = obj.getString("routename");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									try {
										routesPathItems[i] = obj.getString("routepath");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
								
								pBar.cancel();
								
								new AlertDialog.Builder(HotPointGuide3DScene.this).setTitle("请选择路线...") 
								.setItems(routesNameItems, new DialogInterface.OnClickListener() 
								{ 
								   public void onClick(DialogInterface arg0, int position) { 
									   curRoutesPathItemIndex = position;
									   // Route files are resolved under <scene>/route. A file is
									   // used only if it sits inside that folder and exists.
									   File file = new File(UIHelper.scenePath + currentScene + "/route/" + routesPathItems[position]);
							           if (isWithin(new File(UIHelper.scenePath + currentScene + "/route"), file) && file.exists()) {
										   // A new route restarts flight: stop any flight, load
										   // the routes file, pick its first route, and play.
										   curStopIndex = -1;
											flyManager = scene.getFlyManager();
											flyManager.stop();
								            Routes flyRoutes = flyManager.getRoutes();
								            flyRoutes.fromFile(file.getAbsolutePath());
								            flyRoutes.setCurrentRoute(0);
								            flyManager.play();
										}
								   }
								}).show(); 
							} else {
								pBar.cancel();
							}
		    			} else {
		    				pBar.cancel();
		    			}
		    		} else {
		    			pBar.cancel();
		    		}
		    	} else if (msg.what == 0) {
		    		
		    	} else if (msg.what == -1){
		    		AppException e = (AppException) msg.obj;
		    		e.makeToast(HotPointGuide3DScene.this);
		    	} else if (msg.what == 2) {
		    		load3DScene();
		    	}
		    } 
		};
		
		AppBeaconNotifier.handlers.add(handler);
		// At startup the "MinXiScene" folder is loaded if present. Otherwise nothing is shown
		// until a beacon event picks a scene.
		currentScene = new File(UIHelper.scenePath + "MinXiScene").exists() ? "MinXiScene" : "";
		if (!currentScene.equals("")) {
    		ll_fragment_scene_progress.setVisibility(View.VISIBLE);
			try {
				init3DScene();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
		
		btn_open = (Button) this.findViewById(R.id.btn_open);
		btn_open.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) {
			   // Route names are fetched on a background thread. The JSON string comes back as a
			   // what-210 message.
			   if (scene != null) {
				    pBar = new ProgressDialog(HotPointGuide3DScene.this);
					pBar.setTitle("加载飞行路线");
					pBar.setMessage("请稍候...");
					pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pBar.show();
					  new Thread(new Runnable() {
							@Override   
							public void run() {   
								String routes = UIHelper.getRoutes(currentScene);//获得当前场景下的所有路线
								Message message = new Message();  
								message.what = 210; 
								message.obj = routes;
					    		handler.sendMessage(message);   
							}  
						}).start();  
		    	   
			    }
			} 
		}); 
		
		btn_pause = (Button) this.findViewById(R.id.btn_pause);
		btn_pause.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) {
				if (scene != null) {
					// The tag always holds the label the button is not showing. For example, while
					// flying the tag is "继续飞行" and the text is "暂停飞行", so a click pauses and swaps
					// them.
					if(v.getTag().equals("继续飞行")) {
						if (flyManager != null) {
							flyManager.pause();
							v.setTag("暂停飞行");
							btn_pause.setText("继续飞行");
						}
				    } else if(v.getTag().equals("暂停飞行")) {
				    	// Resuming needs a route to be loaded, meaning the current route index is
				    	// not -1.
				    	if (flyManager != null && flyManager.getRoutes().getCurrentRouteIndex() > -1) {
				    		flyManager.play();
						    v.setTag("继续飞行");
						    btn_pause.setText("暂停飞行");
				    	}
				    }
				}
			   
			} 
		}); 
		
		btn_close = (Button) this.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) {
			   if (scene != null && flyManager != null) {
				   flyManager.stop();  
			    }
			} 
		}); 
	}
    
    FrameLayout fl_scene_root;
    HotPointList spotHotPointList;
    DBBeaconRegion curDropbeacon;
    /**
     * Reset to -1 each time a new route starts flying.
     */
    int curStopIndex = -1;
    Handler handler;
    Button btn_open;
    Button btn_pause;
    Button btn_close;
    Dialog dialog;
    Timer timer;
    
    /**
     * Called from the unzip thread. Posting to the handler runs the dialog cancel and the scene
     * scheduling on the handler's thread.
     */
    void update(final String spotId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				try {
					init3DScene();
					UIHelper.getHotPointListBySpotId(1, spotId, handler, 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}  
    
	
	/**
	 * Debounces scene loading. Each call cancels the pending timer and schedules one what-2
	 * message 2000 ms later, so calls made within two seconds of each other cause a single
	 * load3DScene. The Timer is a daemon thread.
	 */
	void init3DScene() throws InterruptedException {
		// 延迟加载场景
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();  
				message.what = 2; 
	    		handler.sendMessage(message);
				
			}
		};
		timer.schedule(task, 2000);
	}
	
	/**
	 * Compares canonical paths, so ".." segments are resolved first. A separator is appended to
	 * the base so that, for example, /a/scene2 does not count as inside /a/scene. The base itself
	 * is not inside, and an IOException gives false.
	 */
	static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Runs on the handler's thread after the timer fires. The workspace is created once and
	 * reused.
	 */
	private void load3DScene() {
		scene = m_sceneControl.getScene();
		m_sceneControl.setOnTouchListener(new VoiceMapTouchListener(this, m_sceneControl));
		if(workspace == null) {
			workspace = new Workspace();
		}
		// The previous scene and workspace are closed before reopening, so switching scenes
		// replaces the old data.
		scene.close();
		workspace.close();
		WorkspaceConnectionInfo workspaceConnectionInfo = new WorkspaceConnectionInfo();
		workspaceConnectionInfo.setType(WorkspaceType.SXWU);
		// The workspace file sits two folders deep under the scene name. For example, "MinXiScene"
		// gives scenePath + "MinXiScene/MinXiScene/MinXiScene.sxwu".
		String file = UIHelper.scenePath + currentScene + "/" + currentScene + "/" + currentScene + ".sxwu";
		workspaceConnectionInfo.setServer(file);
		workspace.open(workspaceConnectionInfo);
		if (scene.getWorkspace() == null){
			scene.setWorkspace(workspace);
		}
		// The scene is opened by the same name as its folder.
		scene.open(currentScene);
	    
		ll_fragment_scene_progress.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the notifier so that no more beacon messages reach this activity. The
		// pending timer and any queued what-2 load are also dropped before the scene and workspace
		// are closed.
		AppBeaconNotifier.handlers.remove(handler);
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(2);
		if (scene != null) {
			scene.close();
			workspace.close();
		}
	}

}
