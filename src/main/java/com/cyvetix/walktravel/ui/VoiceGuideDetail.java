/*
 * Shows the details of one scenic area: its rating, introduction, grade, ticket, phone and
 * address, a swipeable image gallery, a voice guide and a downloadable area map package. onCreate
 * reads the area identity from the launching Intent, binds the views, creates the Handler and then
 * starts one background thread that fetches the area detail and its multimedia list. Both results
 * return to the UI thread as Handler messages (what 1 for detail, 2 for media, -1 for failure),
 * and what 3 starts local audio playback. Audio and map files are fetched with DownloadManager
 * into public external folders and reused once present; map zips are unpacked on a worker thread
 * before the map screen opens.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mozillaonline.providers.DownloadManager;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.ViewPagerAdapter;
import com.cyvetix.walktravel.bean.Area;
import com.cyvetix.walktravel.bean.Multimedia;
import com.cyvetix.walktravel.bean.MultimediaList;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.FileUtil;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.common.ZipUtil;
import com.cyvetix.walktravel.widget.MediaCommon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 类功能描述： 语音导览详细内容
 */
public class VoiceGuideDetail extends BaseActivity
{
	/**
	 * Spinner shown while the detail and media are loading; the Handler dismisses it when the
	 * detail message arrives or on failure.
	 */
	ProgressDialog  pDialog;
    /**
     * 全局上下文环境变量
     */
	AppContext appContext;
	
	/**
	 * 备注：标题栏
	 */
	Button module_top_left;
	TextView module_top_title;
	Button module_top_right;

	// 获取的景点的编号和名称
	String areaId = "";
	String areaName = "";
	/**
	 * The WKT extras are passed unchanged to the map and navigation screens; the center point is
	 * also parsed here for the nearby search.
	 */
	String areaWktStr = ""; //景区边界坐标串
	String areaCenterPtWktStr = ""; // 景区中心点坐标串
	// 添加景点图集
	LinearLayout place_images_group;
	ViewPager viewPager; // 景点图集ViewPager
	
	/**
	 * views and pointImages are parallel: index i of each belongs to the same gallery image, one
	 * indicator dot per page.
	 */
	private ArrayList<View> views = new ArrayList<View>();  //景点图集列表容器
	private ArrayList<ImageView> pointImages = new ArrayList<ImageView>(); // 景点图集分页
 
	/**
	 * Static, so it is shared by every instance of this screen; it is cleared when a new media
	 * list arrives so images from the last opened area don't linger.
	 */
	static ArrayList<Multimedia> imgMultimediaList = new ArrayList<Multimedia>();
	
	 
	// 推荐指数图标
	ImageView place_detail_recommend_image1;
	ImageView place_detail_recommend_image2;
	ImageView place_detail_recommend_image3;
	ImageView place_detail_recommend_image4;
	ImageView place_detail_recommend_image5;

	// 无图集时显示的导览预览图
	ImageView spot_guide_preview;
	/**
	 * 景区简介、景区等级、门票信息
	 */
	TextView spots_introduction;
	TextView spots_grade;
	TextView ticket;
	/**
	 * 
	 * 描述：语音播放按钮
	 */
	ImageView iv_voice_play;
	
	/**
	 * 
	 * 描述：语音文件路径及播放
	 */
	String voicePath = "";
	MediaCommon mediaCommon;
	LinearLayout layout;
	RelativeLayout rl_voice_guide_nearby;
	
	/**
	 * 图片加载类
	 */
	BitmapManager bmpManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The order matters: initHanlder must run before getData because the loading thread posts
		// to mHandler, and initView creates the DownloadManager the map button relies on.
		setContentView(R.layout.voice_guide_detail);
		
		initCommonVariable();
		initView();
		initHanlder();
		getData();
	}
	
	/**
	 * 描述：初始化对象
	 */
	private void initCommonVariable()
	{
		// getStringExtra yields null for any extra the caller did not put, replacing the
		// empty-string defaults above.
		appContext = (AppContext) getApplication();
		
		Intent intent = getIntent();
		areaId = intent.getStringExtra("area_id");
		areaName = intent.getStringExtra("area_name");
		areaWktStr = intent.getStringExtra("area_wkt");
		areaCenterPtWktStr = intent.getStringExtra("area_center_wkt");
		
		// img_none is the placeholder bitmap BitmapManager shows in an ImageView until the remote
		// image has loaded.
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(this.getResources(), R.drawable.img_none));
		
	}
	
	/**
	 * 描述：初始化视图
	 */
	private void initView()
	{
		initTop();
		
		// Kept as a field so the map download id can later be looked up in the same provider
		// through getStatusById.
		mDownloadManager = new DownloadManager(getContentResolver(),getPackageName());
		
		initContentView();
	}
	
	/**
	 * 描述：标题栏
	 */
	private void initTop()
	{
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText(areaName);
		
		module_top_right = (Button) findViewById(R.id.title_right_button);
		Drawable drawable = getResources().getDrawable(R.drawable.location_small_icon2);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		module_top_right.setCompoundDrawables(drawable, null, null, null);
		module_top_right.setVisibility(View.VISIBLE);
		
		module_top_right.setText("景区地图");
		module_top_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mapPath stays at its initial value until a type "6" media item passes
				// isWithinDir, so before that the button does nothing.
				if(mapPath != "")
				{
					// Drops the extension: e.g. "area01.zip" becomes "area01", which names both
					// the unpacked folder and the zip under UIHelper.mapPath.
					String map = mapPath.substring(0,mapPath.lastIndexOf("."));
					File fileZip = new File(UIHelper.mapPath + map + ".zip");
					File file = new File(UIHelper.mapPath + map);
					// An unpacked folder is used directly; otherwise an already downloaded zip is
					// unpacked; otherwise the user is offered a download.
					if(file.exists())
					{
						UIHelper.showVoiceGuideDetailMap(VoiceGuideDetail.this,areaId,areaName,areaWktStr,areaCenterPtWktStr,map);
					}else if(fileZip.exists())
					{
						pBar = new ProgressDialog(VoiceGuideDetail.this);
		                pBar.setTitle("正在解压地图包");
		                pBar.setMessage("请稍候...");
		                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		                pBar.show();
		                // Unpacking runs off the UI thread; on success updateMap hands control
		                // back to the UI thread to close pBar and open the map.
		                new Thread(){  
		                  public void run() {  
		                    try { 
		                      ZipUtil.unZipFile(UIHelper.mapPath + map + ".zip", UIHelper.walkTravelRootPath + "map");
		                      updateMap(map);
		                    } catch (IOException e) {
		                      e.printStackTrace();  
		                      pBar.cancel();
		                    }  
		                  }
		                }.start();
					}else
					{
						// The confirmed download lands in walktravel/map/<name>.zip, the same file
						// the fileZip check looks for on the next tap.
						Dialog dialog = new AlertDialog.Builder(VoiceGuideDetail.this)
                        .setTitle("景区二维地图下载") 
                        .setMessage("地图数据包未下载，确定下载？")	
                        .setPositiveButton("下载", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            	String url = URLs.BACK_WEBSITE_ADDRESS + "/"+ map +".zip";
        		                Uri srcUri = Uri.parse(url);
        		                DownloadManager.Request request = new DownloadManager.Request(srcUri);
        		                request.setDestinationInExternalPublicDir("walktravel/map",map + ".zip");
        		                request.setDescription("景区二维地图包下载");
        		                // 多次点击不会重复下载
        		                if(downloadId == -1) {
        		                  // The first confirmed tap enqueues and remembers the id; later
        		                  // taps only show a toast while that download is running and
        		                  // otherwise do nothing.
        		                  downloadId = mDownloadManager.enqueue(request);		                   
        		                } else if (getStatusById(downloadId, "status") == DownloadManager.STATUS_RUNNING) {
                                  UIHelper.ToastMessage(VoiceGuideDetail.this, "正在下载中，请稍后！");
        		                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        }).create();// 创建
                      // 显示对话框
                      dialog.show();
					}
				}
		     
			
			}
		});
		
	}
	/**
	 * Progress dialog for map unpacking, separate from pDialog which covers data loading.
	 */
	public ProgressDialog pBar;
	/**
	 * Called from the unzip thread; posting through mHandler runs the dialog and navigation work
	 * on the UI thread that created the handler.
	 */
	void updateMap(final String mapPath)
	{
	    mHandler.post(new Runnable() {  
	      @Override  
	      public void run() {
	        pBar.cancel();
	        UIHelper.showVoiceGuideDetailMap(VoiceGuideDetail.this,areaId,areaName,areaWktStr,areaCenterPtWktStr,mapPath);
	      }
	    });
	}
	
	/**
	 * 下载管理器
	 */
	DownloadManager mDownloadManager;
	
	/**
	 * download任务id
	 */
	long downloadId = -1;
	
	// 景区地图包路径
	String mapPath = "";
	
	/** Return the given int status of the given download. */
    private int getStatusById(long downloadId, String columnName) {
        // Looks up the download by id and reads the named integer column from the first row; -1
        // means the provider returned no cursor or no row. The cursor is closed in finally on
        // every path, including the early return.
        DownloadManager.Query query =
              new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
          c = mDownloadManager.query(query);
          if (c != null && c.moveToFirst()) {
            return c.getInt(c.getColumnIndex(columnName));
          }
        } finally {
          if (c != null) {
            c.close();
          }
        }
       
        return -1;
     }
	
	/**
	 * 
	 * 描述：主视图
	 */
	private void initContentView()
	{
		// The five stars are lit from the left by the rating in the detail message; initially they
		// keep their layout images.
		place_detail_recommend_image1 = (ImageView) findViewById(R.id.place_detail_recommend_image1);
		place_detail_recommend_image2 = (ImageView) findViewById(R.id.place_detail_recommend_image2);
		place_detail_recommend_image3 = (ImageView) findViewById(R.id.place_detail_recommend_image3);
		place_detail_recommend_image4 = (ImageView) findViewById(R.id.place_detail_recommend_image4);
		place_detail_recommend_image5 = (ImageView) findViewById(R.id.place_detail_recommend_image5);
		
		iv_voice_play = (ImageView) findViewById(R.id.iv_voice_play);
		iv_voice_play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 播放本地语音导览，正在播放时不处理
				if(voicePath != "")
				{
					// While audio is playing a tap is ignored; otherwise downLoadAudio either
					// plays the local copy or starts a download.
					if (mediaCommon != null && mediaCommon.mediaPlayer != null
							&& mediaCommon.mediaPlayer.isPlaying())
					{
						
					} else
					{
						// The full URL is only used if the file must be downloaded; the local path
						// comes from the relative voicePath.
						String audioPath = URLs.BACK_WEBSITE_ADDRESS + "/" + voicePath;
						downLoadAudio(audioPath);
					}
				
				}
			}
		});
		spot_guide_preview = (ImageView) findViewById(R.id.spot_guide_preview);
		spots_introduction = (TextView) findViewById(R.id.tv_spots_introduction);
		spots_grade = (TextView) findViewById(R.id.tv_spots_grade);
		ticket = (TextView) findViewById(R.id.tv_ticket);
		rl_voice_guide_nearby = (RelativeLayout) findViewById(R.id.rl_voice_guide_nearby);
		
		//点击景区简介周边
		rl_voice_guide_nearby.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!areaCenterPtWktStr.equals(""))
				{
					// Takes the text between the first "(" and last ")" and splits on spaces,
					// longitude first: "POINT(116.3 39.9)" gives ["116.3", "39.9"], so longitude
					// 116.3 and latitude 39.9.
					String[] centerArr = areaCenterPtWktStr.substring(
							areaCenterPtWktStr.indexOf("(") + 1, areaCenterPtWktStr.lastIndexOf(")")).split(
							" ", -1);
					double longitude =  Double.parseDouble(centerArr[0]);
					double latitude =  Double.parseDouble(centerArr[1]);
					UIHelper.showPoiNearby(VoiceGuideDetail.this, areaName, longitude, latitude);
				}
			}
		});
		
		// 实例化ViewPager对象
		viewPager = (ViewPager) findViewById(R.id.place_images);
		
		spot_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		phone_call = (ImageView) findViewById(R.id.phone_call);
		phone_call.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A blank phone field skips the call; otherwise the shown text is dialled at once
				// with the CALL action rather than opening the dialer.
				if(spot_phone_num.getText().toString().trim().length() != 0)
				{
					Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+spot_phone_num.getText().toString()));
					startActivity(phoneIntent);
				}
			}
		});
		spot_detail_address = (TextView) findViewById(R.id.tv_address);
		address_map_view = (ImageView) findViewById(R.id.address_map_view);
		address_map_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the area boundary and center WKT so the map screen can draw the area and
				// navigate to it.
				UIHelper.showPoiMapNaviDetail(VoiceGuideDetail.this, areaName, areaWktStr,areaCenterPtWktStr);
			}
		});
		place_images_group = (LinearLayout) findViewById(R.id.place_images_group);
		
		layout = (LinearLayout) findViewById(R.id.media_id);
	}
	
	/**
	 * Created in initHanlder on the UI thread, so every message and posted Runnable runs there and
	 * may touch views.
	 */
	Handler mHandler;
	/**
	 * 
	 * 描述：初始化消息处理
	 */
	private void initHanlder()
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// what 1 with a non-null Area fills the detail fields; what 1 with a null Area
				// falls through to the last branch below.
				if(msg.what == 1 && msg.obj != null)
				{
					Area area = (Area) msg.obj;
					// 评分
					if(!area.getRecommend().equals(""))
					{
						// The rating picks how many stars from the left switch to the "on" image:
						// 3 lights images 1 to 3; values outside 1 to 5 change nothing.
						switch (Integer.parseInt(area.getRecommend()))
						{
							case 1:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								break;
							case 2:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								break;
							case 3:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image3.setImageResource(R.drawable.pj_mz_on);
								break;
							case 4:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image3.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image4.setImageResource(R.drawable.pj_mz_on);
								break;
							case 5:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image3.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image4.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image5.setImageResource(R.drawable.pj_mz_on);
								break;
							default:
								break;
						}
					}
					// 简介
					spots_introduction.setText(area.getIntroduction());
					// 等级
					if(!area.getGrade().equals(""))
					{
						// Grades map to the national A-level wording, e.g. "4A" becomes
						// "国家AAAA级旅游景区"; any other value leaves the grade text unchanged.
						if(area.getGrade().equals("5A"))
						{
							spots_grade.setText("国家AAAAA级旅游景区");
						}else if (area.getGrade().equals("4A"))
						{
							spots_grade.setText("国家AAAA级旅游景区");
						}else if (area.getGrade().equals("3A"))
						{
							spots_grade.setText("国家AAA级旅游景区");
						}else if (area.getGrade().equals("2A"))
						{
							spots_grade.setText("国家AA级旅游景区");
						}else if (area.getGrade().equals("1A"))
						{
							spots_grade.setText("国家A级旅游景区");
						}
					}
					// 门票
					ticket.setText(area.getPrice());
					// 电话
					spot_phone_num.setText(area.getTelephone());
					// 地址
					spot_detail_address.setText(area.getAddress());
					// The detail message is sent before the media message, so the spinner closes
					// once the text fields are filled.
					pDialog.dismiss();
					 
				}else if(msg.what == 2 && msg.obj != null)
				{
					// 多媒体列表
					MultimediaList multimediaList = (MultimediaList) msg.obj;
					// 清除之前打开的景区残留的图片
					imgMultimediaList.clear();
					// An empty list, like a list with no images, falls back to the single guide
					// preview image.
					if(multimediaList.getMultimediaList().size() > 0)
					{
						// 按类型区分音频、图片和地图包
						for (Multimedia item : multimediaList.getMultimediaList())
						{
							// Types handled here: "2" audio, "0" gallery image, "6" map package;
							// other types are skipped. A later item of the same audio or map type
							// replaces an earlier one.
							String mediaType = item.getType();
							//音频
							if(mediaType.equals("2"))
							{
								// The audio path is kept, and the play button shown, only when it
								// resolves inside the public walktravel/audio folder, where the
								// downloader puts it.
								if(isWithinDir("walktravel/audio", item.getPath()))
								{
									iv_voice_play.setVisibility(View.VISIBLE);
									voicePath = item.getPath();
								}
								
							}else if(mediaType.equals("0"))
							{
								imgMultimediaList.add(item);
							}else if (mediaType.equals("6"))
							{
								// The map path must likewise resolve inside walktravel/map before
								// the map button will use it.
								if(isWithinDir("walktravel/map", item.getPath()))
								{
									mapPath = item.getPath();
								}
							}

						}
						
						// Each image gets a page view loaded from the server and a matching
						// indicator dot added to place_images_group.
						if(imgMultimediaList.size() > 0)
						{
							// 图片
							for (int i = 0; i < imgMultimediaList.size(); i++)
							{
								ImageView view = new ImageView(VoiceGuideDetail.this);
								
								//视图列表中加载图片
								bmpManager.loadBitmap(URLs.BACK_WEBSITE_ADDRESS + "/"+imgMultimediaList.get(i).getPath(),view);
								view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
								views.add(view);
								// 添加景区展示图图片点
								ImageView pointImage = new ImageView(VoiceGuideDetail.this);
								pointImage.setClickable(true);
								pointImage.setImageResource(R.drawable.page_indicator_unfocused);
								pointImage.setPadding(5, 5, 5, 5);
								LinearLayout.LayoutParams pointImageLayoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
								pointImageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
								pointImage.setLayoutParams(pointImageLayoutParams);
								pointImages.add(pointImage);
								place_images_group.addView(pointImage);
							}
							// The first dot starts focused because the ViewPager opens on page 0.
							pointImages.get(0).setImageResource(R.drawable.page_indicator_focused);
							initImageView();
						}else
						{
							spot_guide_preview.setVisibility(View.VISIBLE);
						}
						
					}else
					{
						spot_guide_preview.setVisibility(View.VISIBLE);
					}
				}else if(msg.what == 3)
				{
					// 播放已下载到本地的音频
					mediaCommon = new MediaCommon(VoiceGuideDetail.this);
					// A new MediaCommon is made for each play; its view replaces whatever is in
					// the media layout. Any failure is only printed, leaving the layout as it was.
					try
					{
						mediaCommon.playMedia(FileUtil.getAudioPath(voicePath));
						
						layout.setVisibility(View.VISIBLE);
						// 设置播放界面相关内容
						layout.removeAllViews();
						layout.addView(mediaCommon.getView());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					 
				}else if(msg.what == 1 || msg.what == -1)
				{
					// 无数据或加载出错：关闭进度框，出错时提示
					pDialog.dismiss();
					// Only a failed detail load carries an AppException, so a failed media load
					// (obj null) just closes the spinner without a toast.
					if(msg.obj != null)
						((AppException) msg.obj).makeToast(VoiceGuideDetail.this);
				}
			}
		};
	}
	
	/**
	 * Joins name to the canonical public folder, resolves "." and ".." and links, and accepts only
	 * a result strictly below that folder. E.g. "a/../b.mp3" resolves to base/b.mp3 and passes;
	 * "../x.mp3" resolves beside the folder and fails. Null names and IO errors also return false.
	 */
	private static boolean isWithinDir(String dirType, String name)
	{
		if(name == null)
		{
			return false;
		}
		try
		{
			File base = Environment.getExternalStoragePublicDirectory(dirType).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Adding the separator stops a sibling such as "audio2" from matching the prefix
			// "audio", and rejects a name that resolves to the folder itself.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * 描述：初始化图片ViewPager各项工作
	 */
	private void initImageView()
	{
		// The adapter wraps the views built in the media branch, so this runs only after that list
		// is filled.
		vpAdapter = new ViewPagerAdapter(this, views);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setAdapter(vpAdapter);
		
		System.gc();
	}
	// 景区展示图列表容器
	ViewPagerAdapter vpAdapter;
	TextView spot_detail_address;
	TextView spot_phone_num;
	ImageView address_map_view;
	ImageView phone_call;
	
	/**
	 * 
	 * 描述：图片滚动监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Focuses the dot at the selected page and unfocuses its neighbours, since a swipe
			// moves one page at a time: first page has only a right neighbour, last page only a
			// left one.
			if (position == 0)
			{
				pointImages.get(position).setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				pointImages.get(position + 1).setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
			} else if (position == pointImages.size() - 1)
			{
				pointImages.get(position).setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				pointImages.get(position - 1).setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
			} else
			{
				pointImages.get(position).setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				pointImages.get(position - 1).setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
				pointImages.get(position + 1).setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void getData()
	{
	 
		// 获取景区详细
		getAreaDetail(areaId);		
	}
	
	/**
	 * 获取景区详情
	 * 
	 * @param id 景区编号
	 */
	private void getAreaDetail(final String id)
	{
		// Shown on the UI thread before the worker starts, so the Handler can always dismiss it.
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("数据加载中,请稍后...");
		pDialog.show();
		// Both requests run one after the other on this thread, and neither message is sent until
		// both have finished, so the detail and media updates arrive back to back.
		new Thread()
		{
			@Override
			public void run()
			{
				// isRefresh true is passed to getAreaDetail for the detail request; the media
				// request passes an empty second argument.
				Message msg = new Message();
				boolean isRefresh = true;
				try
				{
					Area area = appContext.getAreaDetail(id, isRefresh);
					msg.what = 1;
					msg.obj = area;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// A media failure is reported as what -1 with no object, which the Handler treats
				// as "close the spinner quietly".
				Message msg1 = new Message();
				try
				{
					MultimediaList list = appContext.getScenicAreaMultimediaList(id, "");
					msg1.what = 2;
					msg1.obj = list;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg1.what = -1;
					msg1.obj = null;
				}
				// The detail message is sent first, so the stars and text are set before the
				// gallery is built.
				mHandler.sendMessage(msg);
				mHandler.sendMessage(msg1);
			}
		}.start();
	}
	
	 /**
	  * Limits this screen to one audio download request per instance; it is reset only when the
	  * activity is created again.
	  */
	 boolean isFirstDownload = true;
	 
	public void downLoadAudio(String audioURL)
	{
		// The local copy's location comes from FileUtil.getAudioPath, the same call the Handler
		// uses to play it, while audioURL is used only for the download.
		File file = new File(FileUtil.getAudioPath(voicePath));
		if(file.exists() && file.isFile())
		{
			// 描述：如果本地有音频文件 直接播放
			if(file.exists() && file.isFile() && file.length() > 0)
			{
				// Playback is requested through the Handler with what 3; an existing but empty
				// file neither plays nor starts a new download.
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
			}
		}else
		{
			// The toast appears on every tap without a local file, while the request below is only
			// enqueued the first time.
			UIHelper.ToastMessage(this, "正在连接下载音频，请稍后...");
			// 描述：跳转到下载服务的接口，将音频文件下载到本地
			if(isFirstDownload)
			{
			  Uri srcUri = Uri.parse(audioURL);
			  DownloadManager.Request request = new DownloadManager.Request(srcUri);
			 
			  request.setDestinationInExternalPublicDir("walktravel/audio",voicePath);
			  request.setDescription(voicePath + "下载");
			  // A local DownloadManager is used for the audio, so its id is not stored and its
			  // progress is not tracked here; the file lands at walktravel/audio/<voicePath>.
			  DownloadManager  mDownloadManager = new DownloadManager(getContentResolver(),getPackageName());
			  mDownloadManager.enqueue(request);
			  isFirstDownload = false;
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Playback is released whenever the screen leaves the foreground; a later tap on the play
		// button starts again with a new MediaCommon.
		if(mediaCommon != null)
		{
			mediaCommon.releasePlay();
		}
		System.gc();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Frees cached bitmaps for the images of the current list, keyed by the multimedia address
		// plus each image path.
		for(int i=0;i<imgMultimediaList.size();i++)
		{
			String imgURL = imgMultimediaList.get(i).getPath();
			BitmapManager.FreeBitmapByKey(URLs.MULTIMEDIA_ADDRESS + "/" + imgURL);
		}
		System.gc();
		super.onDestroy();
	}

}
