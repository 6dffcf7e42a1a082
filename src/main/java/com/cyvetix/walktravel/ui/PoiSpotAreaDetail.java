/*
 * Shows the detail screen for one scenic area. On creation it reads the spot id, name, WKT point
 * and preview path from the launching intent. A background thread then fetches the area detail and
 * its multimedia list and passes them to mHandler as messages 1 and 2. The handler fills in the
 * text, stars and grade, and sorts the media by type into an image pager with dot indicators, an
 * audio path, a 2D map package and a 3D scene package. Tapping the map or scene icon opens an
 * unpacked folder, unzips a downloaded package on a worker thread, or offers to queue a download
 * through DownloadManager; audio is downloaded once and then played through message 3.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.cyvetix.walktravel.bean.Multimedia;
import com.cyvetix.walktravel.bean.MultimediaList;
import com.cyvetix.walktravel.bean.SpotArea;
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
 * Activity whose fields hold the looked-up views, the strings copied from the intent and media
 * list, and the ids of queued downloads; every view update made from a worker thread goes through
 * mHandler on the main thread.
 */
public class PoiSpotAreaDetail extends BaseActivity {
    AppContext appContext;
    Button module_top_left; // 左-按钮
    TextView module_top_title; // 中-按钮
    Button module_top_right;  // 右-按钮
    ProgressDialog pDialog;
    Handler mHandler;
    BitmapManager bmpManager;
    RelativeLayout rl_spot_nearby;
    TextView spot_introduction,spots,spots_grade,ticket,spot_phone_num,spot_detail_address;
    ImageView iv_voice_play,iv_2d_map,iv_3d_map,phone_call,address_map_view,spot_area_preview,place_detail_recommend_image1,place_detail_recommend_image2,place_detail_recommend_image3,place_detail_recommend_image4,place_detail_recommend_image5;

    ViewPager viewPager; //ViewPager
    LinearLayout place_images_group;//圆点父布局
    LinearLayout layout;

    ViewPagerAdapter vpAdapter;

    // 探索详情图片组
    public static ArrayList<Multimedia> imgMultimediaList=new ArrayList<Multimedia>();
    /**
     * spotId, spotName, spotPtWktStr and spotPreview are overwritten from intent extras in
     * getData. voicePath, mapPath and scenePath stay empty until message 2 reports a media item of
     * the matching type, and the click handlers that depend on them check for that first.
     */
    String spotId="";
    String spotName="";
    String spotPtWktStr="";
    String spotPreview="";
    String voicePath="";
    MediaCommon mediaCommon;
    /**
     * views and pointImages are filled together in the message-2 loop, so index i in one matches
     * index i in the other and page i of the pager.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private ArrayList<ImageView> pointImages = new ArrayList<ImageView>();// 定义一个数组用来存放生成的小圆点

    /**
     * Cleared after the first audio download is queued, so later taps while the file is still
     * missing only show the toast and queue nothing more for this activity instance.
     */
    boolean isFirstDownload=true;
    String mapPath="";
    String scenePath="";

    DownloadManager mDownloadManager;
    /**
     * downloadId and sceneDownloadId hold the DownloadManager ids of the last queued 2D map and 3D
     * scene packages; -1 means nothing has been queued yet in this activity.
     */
    long downloadId = -1;
    long sceneDownloadId = -1;
    public ProgressDialog pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.poi_spot_area_detail);
        // Order matters: initView creates the views and the download manager that the click
        // handlers use. initHanlder must run before getData, because getSpotDetail starts a thread
        // that sends to mHandler. getData writes to module_top_title, which initTop looked up.
        initCommonVariable();
        initView();
        initHanlder();
        getData();
    }

    /**
     * Called from the unzip worker thread after extraction succeeds; posting to mHandler moves
     * cancelling the spinner and opening the 2D map screen onto the main thread.
     */
    void updateMap(final String zipName){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                UIHelper.showSpot2DMap(PoiSpotAreaDetail.this, spotId, spotName, zipName);
            }
        });
    }

    /**
     * Scene counterpart of updateMap: called from the scene unzip thread, and it posts to the main
     * thread before cancelling the spinner and opening the 3D scene for the unpacked folder name.
     */
    void updateScene(final String sName){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                UIHelper.showSpot3DScene(PoiSpotAreaDetail.this, spotId, spotName, sName);
            }
        });
    }

    private void initCommonVariable(){
        appContext=(AppContext)getApplication();
        // BitmapManager is built with the decoded img_none drawable; every loadBitmap call on this
        // screen, for pager images and the preview thumbnail, goes through this one instance.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.img_none));
    }

    private void initView(){
        initTop();
        // The field download manager is created before initContentView so the 2D and 3D download
        // dialogs and getStatusById can use it.
        mDownloadManager = new DownloadManager(PoiSpotAreaDetail.this.getContentResolver(),PoiSpotAreaDetail.this.getPackageName());
        initContentView();
    }

    // 初始化 top部分
    private void initTop(){
        module_top_left=(Button)findViewById(R.id.module_top_left);
        module_top_left.setVisibility(View.VISIBLE);
        module_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiSpotAreaDetail.this.finish();
            }
        });
        module_top_title=(TextView)findViewById(R.id.module_top_title);

        module_top_right=(Button)findViewById(R.id.title_right_button);

        module_top_right = (Button) findViewById(R.id.title_right_button);
        // setCompoundDrawables uses the drawable's bounds as given, so the bounds are first set to
        // the drawable's minimum size; otherwise the icon has no size to draw at.
        Drawable drawable = this.getResources().getDrawable(R.drawable.location_small_icon2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        module_top_right.setCompoundDrawables(drawable,null,null,null);
        module_top_right.setVisibility(View.VISIBLE);
        module_top_right.setText("位置");
        module_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens map navigation for this spot using its name and the WKT point from the
                // intent, with an empty third argument.
                UIHelper.showPoiMapNaviDetail(PoiSpotAreaDetail.this, spotName, spotPtWktStr, "");
            }
        });
    }

    /**
     * Looks up one download by id and reads one integer column from its row; every call shown
     * passes "status". Returns -1 when the query yields no cursor or no row, for example for an id
     * the manager no longer holds. The finally block closes the cursor even when the value is
     * returned early.
     */
    private int getStatusById(long downloadId,String columnName) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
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

    private void initContentView(){
        place_detail_recommend_image1=(ImageView)findViewById(R.id.place_detail_recommend_image1);
        place_detail_recommend_image2=(ImageView)findViewById(R.id.place_detail_recommend_image2);
        place_detail_recommend_image3=(ImageView)findViewById(R.id.place_detail_recommend_image3);
        place_detail_recommend_image4=(ImageView)findViewById(R.id.place_detail_recommend_image4);
        place_detail_recommend_image5=(ImageView)findViewById(R.id.place_detail_recommend_image5);

        iv_voice_play=(ImageView)findViewById(R.id.iv_voice_play);
        iv_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a type-2 media item has set voicePath and while no player is
                // playing. downLoadAudio then either queues the file or, if it is already on disk,
                // sends message 3 to play it.
                if (voicePath!=""){
                    // 判断语音播放是否正在播放
                    if (mediaCommon == null || mediaCommon.mediaPlayer == null||!mediaCommon.mediaPlayer.isPlaying()){
                        downLoadAudio(URLs.BACK_WEBSITE_ADDRESS + "/"+voicePath);
                    }
                }
            }
        });

        iv_2d_map=(ImageView)findViewById(R.id.iv_2d_map);
        iv_2d_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapPath!=""){
                    // Strips the extension from the server path, e.g. "maps/park.zip" becomes
                    // "maps/park". That name is the unpacked folder and, with ".zip" added back,
                    // both the package file name and the download URL.
                    final String map = mapPath.substring(0, mapPath.lastIndexOf("."));
                    // Rejects names that resolve outside UIHelper.mapPath, such as one climbing
                    // out with "../", before any file or URL is built from the name.
                    if (!isWithinDir(UIHelper.mapPath, map)) {
                        return;
                    }
                    File fileZip = new File(UIHelper.mapPath + map + ".zip");
                    File file = new File(UIHelper.mapPath + map);
                    // Three cases, in order: an unpacked folder opens the map at once, a
                    // downloaded zip is extracted first, and otherwise the user is asked to
                    // download the package.
                    if (file.exists())
                    {
                        UIHelper.showSpot2DMap(PoiSpotAreaDetail.this, spotId, spotName, map);
                    }
                    else if(fileZip.exists())
                    {
                        pBar = new ProgressDialog(PoiSpotAreaDetail.this);
                        pBar.setTitle("正在解压地图包");
                        pBar.setMessage("请稍候...");
                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pBar.show();
                        // Extraction runs off the main thread behind a spinner. On success
                        // updateMap closes the spinner and opens the map; on IOException the
                        // spinner is cancelled and nothing opens.
                        new Thread() {
                            public void run() {
                                try {
                                    // Extracts into the "map" folder under walkTravelRootPath; the
                                    // next tap's file.exists check on UIHelper.mapPath + name
                                    // finds the result there only when the two paths agree.
                                    ZipUtil.unZipFile(UIHelper.mapPath + map + ".zip", UIHelper.walkTravelRootPath + "map");
                                    updateMap(map);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    pBar.cancel();
                                }
                            }
                        }.start();
                    }
                    else{
                        new AlertDialog.Builder(PoiSpotAreaDetail.this).setTitle("二维地图下载").setMessage("地图数据包未下载，确定下载？").setPositiveButton("下载",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        String url = URLs.BACK_WEBSITE_ADDRESS + "/"+map+".zip";
                                        Uri srcUri = Uri.parse(url);
                                        DownloadManager.Request request = new DownloadManager.Request(srcUri);
                                        // Saves the package as walktravel/map/<name>.zip in public
                                        // external storage; a later tap unzips it once it exists
                                        // at UIHelper.mapPath + name + ".zip".
                                        request.setDestinationInExternalPublicDir("walktravel/map",map+".zip");
                                        request.setDescription("二维地图包下载");
                                        // Queues a new request only when none was queued yet or
                                        // the last one failed. A running download just shows a
                                        // toast, and a pending or finished one is left alone, so
                                        // repeated taps do not queue the same package twice.
                                        if(downloadId==-1 || getStatusById( downloadId,"status")==DownloadManager.STATUS_FAILED) {
                                            downloadId = mDownloadManager.enqueue(request);
                                        }
                                        else
                                        {
                                            if(getStatusById( downloadId,"status")==DownloadManager.STATUS_RUNNING) {
                                                UIHelper.ToastMessage(PoiSpotAreaDetail.this, "正在下载中，请稍后！");
                                            }
                                        }
                                    }}).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
            }
        });

        iv_3d_map=(ImageView)findViewById(R.id.iv_3d_map);
        iv_3d_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scenePath!=""){
                    // Same flow as the 2D map, using scenePath, UIHelper.scenePath, the scene
                    // folder under walkTravelRootPath, walktravel/scene and sceneDownloadId. For
                    // example, "s/hall.zip" gives the folder name "s/hall".
                    final String scene = scenePath.substring(0, scenePath.lastIndexOf("."));
                    // Same containment check as for maps, against the scene directory, so a name
                    // resolving outside it ends the click with no action.
                    if (!isWithinDir(UIHelper.scenePath, scene)) {
                        return;
                    }
                    File fileZip = new File(UIHelper.scenePath + scene + ".zip");
                    File file = new File(UIHelper.scenePath + scene);
                    if (file.exists())
                    {
                        UIHelper.showSpot3DScene(PoiSpotAreaDetail.this, spotId, spotName, scene);
                    }
                    else if(fileZip.exists())
                    {
                        pBar = new ProgressDialog(PoiSpotAreaDetail.this);
                        pBar.setTitle("正在解压场景包");
                        pBar.setMessage("请稍候...");
                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pBar.show();
                        new Thread() {
                            public void run() {
                                try {
                                    // Unpacks into the "scene" folder under walkTravelRootPath;
                                    // updateScene then opens the scene by the same name, and on
                                    // IOException only the spinner is cancelled.
                                    ZipUtil.unZipFile(UIHelper.scenePath + scene + ".zip", UIHelper.walkTravelRootPath + "scene");
                                    updateScene(scene);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    pBar.cancel();
                                }
                            }
                        }.start();
                    }
                    else{
                        new AlertDialog.Builder(PoiSpotAreaDetail.this).setTitle("三维场景下载").setMessage("场景数据包未下载，确定下载？").setPositiveButton("下载",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        String url = URLs.BACK_WEBSITE_ADDRESS + "/"+scene+".zip";
                                        Uri srcUri = Uri.parse(url);
                                        DownloadManager.Request request = new DownloadManager.Request(srcUri);
                                        request.setDestinationInExternalPublicDir("walktravel/scene",scene+".zip");
                                        request.setDescription("三维场景包下载");
                                        // Same duplicate guard as the map download: enqueue when
                                        // nothing is queued or the last scene download failed,
                                        // toast while one is running, and otherwise do nothing.
                                        if(sceneDownloadId==-1 || getStatusById( sceneDownloadId,"status")==DownloadManager.STATUS_FAILED) {
                                            sceneDownloadId = mDownloadManager.enqueue(request);
                                        }
                                        else
                                        {
                                            if(getStatusById( sceneDownloadId,"status")==DownloadManager.STATUS_RUNNING) {
                                                UIHelper.ToastMessage(PoiSpotAreaDetail.this, "正在下载中，请稍后！");
                                            }
                                        }
                                    }}).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
            }
        });

        spot_area_preview=(ImageView)findViewById(R.id.spot_area_preview);

        spot_introduction=(TextView)findViewById(R.id.spot_introduction);

        spots =(TextView)findViewById(R.id.spots);
        spots_grade =(TextView)findViewById(R.id.spots_grade);
        ticket=(TextView)findViewById(R.id.ticket);

        rl_spot_nearby=(RelativeLayout)findViewById(R.id.rl_spot_nearby);
        rl_spot_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The nearby search needs a point to parse, so it is skipped when the intent gave
                // an empty WKT string.
                if(!spotPtWktStr.equals("")){
                    // 将 POINT(110.3787864 20.063778) 转成 经纬度数据  110.3787864 20.063778
                    String[] centerArr=spotPtWktStr.substring(spotPtWktStr.indexOf("(")+1,spotPtWktStr.lastIndexOf(")")).split(" ", -1);
                    // centerArr holds the text between the first "(" and the last ")", split on
                    // single spaces. Index 0 is longitude and index 1 is latitude, in WKT's x y
                    // order.
                    double longitude = Double.parseDouble(centerArr[0]);
                    double latitude = Double.parseDouble(centerArr[1]);
                    UIHelper.showPoiNearby(PoiSpotAreaDetail.this, spotName, longitude, latitude);
                }
            }
        });

        spot_phone_num=(TextView)findViewById(R.id.spot_phone_num);
        phone_call=(ImageView)findViewById(R.id.phone_call);
        phone_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only number skips the call. Otherwise ACTION_CALL dials
                // the shown text straight away, which on Android needs the CALL_PHONE permission.
                if(spot_phone_num.getText().toString().trim().length()!=0)
                {
                    Intent phoneIntent = new Intent( "android.intent.action.CALL", Uri.parse("tel:" + spot_phone_num.getText().toString() ));
                    startActivity(phoneIntent);
                }
            }
        });

        spot_detail_address=(TextView)findViewById(R.id.spot_detail_address);
        address_map_view=(ImageView)findViewById(R.id.address_map_view);
        address_map_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same map navigation as the title bar's location button, with the spot
                // name and WKT point.
                UIHelper.showPoiMapNaviDetail(PoiSpotAreaDetail.this, spotName, spotPtWktStr, "");
            }
        });

        // The pager shows the spot images, place_images_group receives one dot per image, and
        // layout later holds the audio player view.
        viewPager = (ViewPager) findViewById(R.id.place_images); //对ViewPager进行引入
        place_images_group = (LinearLayout) findViewById(R.id.place_images_group);
        layout = (LinearLayout) findViewById(R.id.media_id);
    }

    private void initHanlder(){
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
             // Message 1 carries the SpotArea from getSpotDetail; the server's spot name replaces
             // the intent's name in the title.
             if(msg.what==1&&msg.obj!=null){
                 // 景区详情
                 SpotArea spotArea=(SpotArea)msg.obj;
                 //设置顶部title 为景区名称
                 module_top_title.setText( spotArea.getSpotName());

                 // The recommend string is parsed as an int, and values 1 to 5 light that many
                 // star images, e.g. "3" switches images 1 to 3 to pj_mz_on. Any other number
                 // leaves every star as laid out.
                 if(!spotArea.getRecommend().equals("")){
                     int recommendStar=Integer.parseInt(spotArea.getRecommend());
                     switch (recommendStar)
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
                     }
                 }

                 spot_introduction.setText(spotArea.getIntroduction());
                 spots.setText(spotArea.getAreaName());
                 // Turns the grade code into its full label, e.g. "4A" into the four-A text. An
                 // empty or unlisted code leaves spots_grade unchanged.
                 if(!spotArea.getTouringAreaGrade().equals(""))
                 {
                     if(spotArea.getTouringAreaGrade().equals("5A"))
                     {
                         spots_grade.setText("国家AAAAA级旅游景区");
                     }
                     else if(spotArea.getTouringAreaGrade().equals("4A"))
                     {
                         spots_grade.setText("国家AAAA级旅游景区");
                     }
                     else  if(spotArea.getTouringAreaGrade().equals("3A"))
                     {
                         spots_grade.setText("国家AAA级旅游景区");
                     }
                     else  if(spotArea.getTouringAreaGrade().equals("2A"))
                     {
                         spots_grade.setText("国家AA级旅游景区");
                     }
                     else  if(spotArea.getTouringAreaGrade().equals("1A"))
                     {
                         spots_grade.setText("国家A级旅游景区");
                     }
                 }
                 // Price, phone and address are shown as received. The phone text set here is what
                 // the call button later reads and dials.
                 ticket.setText(spotArea.getPrice());
                 spot_phone_num.setText(spotArea.getTelephone());
                 spot_detail_address.setText(spotArea.getAddress());
                 //关闭读取数据图标
                 pDialog.dismiss();
                }
                else if(msg.what==2&&msg.obj!=null){
                      // 景区的多媒体信息
                      MultimediaList multimediaList=(MultimediaList)msg.obj;
                      // imgMultimediaList is static and shared by all instances of this activity.
                      // Clearing it here means it holds only this spot's images before the type
                      // loop fills it again.
                      imgMultimediaList.clear();
                      // 如果有图片等数据
                      if(multimediaList.getMultimediaList().size()>0){
                          //type 属性 0：图片，2：音频，6：二维电子地图，7：三维场景
                          for (Multimedia multimedia : multimediaList.getMultimediaList()) {
                              // Sorts each item by its type string. Audio, map and scene items
                              // reveal their icon and store their path, and a later item of the
                              // same type overwrites an earlier one. Images are collected for the
                              // pager, and other types are ignored.
                              String type = multimedia.getType();
                              if (type.equals("2")) {
                                  iv_voice_play.setVisibility(View.VISIBLE);
                                  voicePath=multimedia.getPath(); // 音频路径
                              } else if (type.equals("0")) {
                                  imgMultimediaList.add(multimedia);
                              } else if (type.equals("6")) {
                                  iv_2d_map.setVisibility(View.VISIBLE);
                                  mapPath=multimedia.getPath();
                              } else if (type.equals("7")) {
                                  iv_3d_map.setVisibility(View.VISIBLE);
                                  scenePath=multimedia.getPath();
                              }

                          }
                          if(imgMultimediaList.size()>0){
                              // 加载图片展示的
                              for (int i = 0; i < imgMultimediaList.size(); i++) {
                                  // Each image gets a full-size ImageView whose bitmap loads from
                                  // BACK_WEBSITE_ADDRESS/path, the same key onDestroy frees.
                                  ImageView view = new ImageView(PoiSpotAreaDetail.this);
                                  // rctms  lib路径
                                  bmpManager.loadBitmap(URLs.BACK_WEBSITE_ADDRESS+"/"+imgMultimediaList.get(i).getPath(), view);
                                  view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                  views.add(view);

                                  // 底部圆点，表示 该ImageView的顺序
                                  ImageView pointImage = new ImageView(PoiSpotAreaDetail.this);
                                  pointImage.setClickable(true);
                                  pointImage.setImageResource(R.drawable.page_indicator_unfocused);
                                  pointImage.setPadding(5, 5, 5, 5);

                                  LinearLayout.LayoutParams pointImageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                  pointImageLayoutParams.gravity= Gravity.CENTER_VERTICAL; //设置图片为居中的

                                  pointImage.setLayoutParams(pointImageLayoutParams);
                                  pointImages.add(pointImage);
                                  // Dots go into place_images_group in image order, all unfocused.
                                  // Index 0 is then marked focused to match the pager's first
                                  // page.
                                  place_images_group.addView(pointImage);
                              }
                              // 设置第一个为被选中
                              pointImages.get(0).setImageResource(R.drawable.page_indicator_focused);

                              //初始化Adapter
                              initImageView();
                          }else{
                              // 没有图片显示 预览图片显示
                              if(!spotPreview.equals("")){
                                  // Builds the thumbnail URL by inserting "_list" before the
                                  // extension, e.g. preview "img/a.jpg" becomes
                                  // THUMBNAIL_ADDRESS/img/a_list.jpg. It is shown only when the
                                  // media list has items but none of them are images.
                                  int dotPos = spotPreview.lastIndexOf('.');
                                  String imgURLPre = spotPreview.substring(0, dotPos);
                                  String imgURLNex = spotPreview.substring(dotPos, spotPreview.length());
                                  // mxly 服务器上 缩略图路径
                                  bmpManager.loadBitmap(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre + "_list" + imgURLNex, spot_area_preview);
                                  spot_area_preview.setVisibility(View.VISIBLE);

                              }
                          }
                      }
                    else{
                          // 如果没有 展示图片位置 使用 预览图片代替
                          if(!spotPreview.equals("")){
                              // Same "_list" thumbnail rule, used when the media list is empty.
                              // Nothing is shown when the intent gave no preview path.
                              int dotPos = spotPreview.lastIndexOf('.');
                              String imgURLPre = spotPreview.substring(0,dotPos);
                              String imgURLNex = spotPreview.substring(dotPos,spotPreview.length());
                              // mxly 服务器上 缩略图路径
                              bmpManager.loadBitmap(URLs.THUMBNAIL_ADDRESS + "/"+imgURLPre+"_list"+imgURLNex, spot_area_preview);
                              spot_area_preview.setVisibility(View.VISIBLE);
                          }
                      }
                }
                else if(msg.what==3)
                 {
                     // Message 3 comes from downLoadAudio once the audio file exists with content.
                     // A new MediaCommon plays the local copy, and its view replaces whatever
                     // layout held, so only one player view is shown; an exception is only
                     // printed.
                     mediaCommon = new MediaCommon(PoiSpotAreaDetail.this);
                     try
                     {
                         mediaCommon.playMedia(FileUtil.getAudioPath(voicePath));
                         layout.setVisibility(View.VISIBLE);
                         layout.removeAllViews();
                         layout.addView(mediaCommon.getView());
                     }
                     catch (Exception e){
                         e.printStackTrace();
                     }
                 }
                else if(msg.what==1||msg.what==-1){
                    //无数据或读取出错：关闭读取数据图标，出错时提示
                    pDialog.dismiss();
                    if(msg.obj!=null)
                        ((AppException)msg.obj).makeToast(PoiSpotAreaDetail.this);
                }
            }
        };
    }

    //初始化viewPager
    private void initImageView() {
        //设置Adapter
        vpAdapter = new ViewPagerAdapter(this,views);
        // The listener keeps the dot row in step with the page; the adapter shows the views built
        // in the message-2 loop.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setAdapter(vpAdapter);
    }

    /**
     * Copies the intent extras the whole screen uses and starts the fetch. The title shows the
     * passed name until message 1 replaces it with the server's.
     */
    private void getData(){
        Intent intent=getIntent();
        spotId=intent.getStringExtra("spot_id");
        spotName=intent.getStringExtra("spot_name");
        spotPtWktStr=intent.getStringExtra("spot_wkt");
        spotPreview=intent.getStringExtra("spot_preview");
        getSpotDetail(spotId);
        //设置顶部title 为景区名称
        module_top_title.setText(spotName);
    }

    /**
     * Shows a spinner, then fetches the detail (refresh on) and the multimedia list one after the
     * other on one background thread. Both messages are sent only after both calls return, detail
     * first, so the handler fills the text and dismisses the spinner before it handles the media.
     */
    private void getSpotDetail(final String spotId) {
        //弹出读取数据图标
        pDialog=new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage("数据加载中,请稍后...");
        pDialog.show();
        new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh=true;
                try {
                    // SpotArea
                    SpotArea spotArea = appContext.getSpotAreaDetail(spotId,isRefresh);
                    msg.what = 1;
                    msg.obj = spotArea;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                Message msg2 = new Message();
                try {
                    // 根据spotId 获取 "多媒体" 列表
                    MultimediaList list = appContext.getSpotMultimediaList(spotId, "");
                    msg2.what = 2;
                    msg2.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg2.what = -1;
                    // A failed multimedia fetch sends what -1 with no exception object, so the
                    // handler shows no toast for it.
                    msg2.obj = null;
                }
                mHandler.sendMessage(msg);
                mHandler.sendMessage(msg2);
            }
        }.start();
    }

    /**
     * Resolves dir and dir/name to canonical paths and returns true only when the second starts
     * with the first plus a separator. For example, name "b/c" passes and "../x" fails. Returns
     * false when resolving throws.
     */
    private static boolean isWithinDir(String dir, String name) {
        try {
            File base = new File(dir);
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks voicePath against walktravel/audio, then looks for the local copy at
     * FileUtil.getAudioPath(voicePath). A missing file shows a toast and, on the first try only,
     * queues a download into walktravel/audio under the same relative path. An existing non-empty
     * file sends message 3 so the main thread plays it, and an existing empty file does nothing.
     */
    public void downLoadAudio(final String audioURL)
    {
        if (!isWithinDir("walktravel/audio", voicePath)) {
            return;
        }
        File file = new File(FileUtil.getAudioPath(voicePath));
        if ((!file.exists()) || (!file.isFile())){
            UIHelper.ToastMessage(this, "正在连接下载音频，请稍后...");
            if(isFirstDownload) {
                Uri srcUri = Uri.parse(audioURL);
                DownloadManager.Request request = new DownloadManager.Request(srcUri);
                request.setDestinationInExternalPublicDir("walktravel/audio", voicePath);
                request.setDescription(voicePath + "下载");
                // A separate DownloadManager instance queues this request, and its returned id is
                // not stored, unlike the map and scene ids.
                DownloadManager mDownloadManager = new DownloadManager(PoiSpotAreaDetail.this.getContentResolver(), PoiSpotAreaDetail.this.getPackageName());
                mDownloadManager.enqueue(request);
                isFirstDownload = false;
            }
        }
        else if ((file.exists()) && (file.isFile()) && (file.length() > 0L)){
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);
        }
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * This method will be invoked when a new page becomes
         * selected. Animation is not necessarily complete.
         */
        //页面跳转完后执行
        @Override
        public void onPageSelected(int position) {

            // Repaints only the selected dot and its direct neighbours: the first and last
            // positions have one neighbour each, and any middle position unfocuses both sides.
            if (position == 0) {
                pointImages.get(position).setImageDrawable(PoiSpotAreaDetail.this.getResources().getDrawable(R.drawable.page_indicator_focused));
                pointImages.get(position + 1).setImageDrawable(PoiSpotAreaDetail.this.getResources().getDrawable(R.drawable.page_indicator_unfocused));
            } else if (position == pointImages.size() - 1) {
                pointImages.get(position).setImageDrawable(PoiSpotAreaDetail.this.getResources().getDrawable(R.drawable.page_indicator_focused));
                pointImages.get(position - 1).setImageDrawable(PoiSpotAreaDetail.this.getResources().getDrawable(R.drawable.page_indicator_unfocused));
            } else{
                pointImages.get(position).setImageDrawable(PoiSpotAreaDetail.this.getResources().getDrawable(R.drawable.page_indicator_focused));
                pointImages.get(position - 1).setImageDrawable(PoiSpotAreaDetail.this.getResources().getDrawable(R.drawable.page_indicator_unfocused));
                pointImages.get(position + 1).setImageDrawable(PoiSpotAreaDetail.this.getResources().getDrawable(R.drawable.page_indicator_unfocused));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls releasePlay on the current player whenever the screen pauses. A later tap finds no
        // playing player and, once the file exists, message 3 builds a new MediaCommon.
        if (mediaCommon!=null)
        {
            mediaCommon.releasePlay();
        }
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出前 要释放对应的bitmap资源
        for (int i = 0; i < imgMultimediaList.size(); i++)
        {
            String imgURL=imgMultimediaList.get(i).getPath();
            BitmapManager.FreeBitmapByKey(URLs.BACK_WEBSITE_ADDRESS+"/"+imgURL);
        }
    }
}
