/*
 * Shows a paged list of scenic areas that can be filtered by region, grade and recommendation, and
 * highlights the area the device is currently in. Network calls run on plain background threads
 * and post Messages to main-thread Handlers. One Handler fills the region filter arrays, one built
 * by getLvHandler merges list pages into lvVoiceGuideData and drives the footer text, and one
 * shows the located area. The list view's tag is a load state shared between the scroll listener
 * and that list Handler, so a scroll-triggered page load only starts while the tag is 1. Each
 * non-null location fix feeds both a reverse geocode, whose address is toasted, and the
 * located-area lookup.
 */
package com.cyvetix.walktravel.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.ListViewVoiceGuideAdapter;
import com.cyvetix.walktravel.bean.Area;
import com.cyvetix.walktravel.bean.AreaList;
import com.cyvetix.walktravel.bean.RegionList;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.widget.MtitlePopupWindow;
import com.cyvetix.walktravel.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements the geocoder listener so that results for mSearch are delivered to onGetGeoCodeResult
 * and onGetReverseGeoCodeResult on this activity.
 */
public class VoiceGuide extends BaseActivity implements OnGetGeoCoderResultListener {
    Button module_top_left, module_top_right;
    TextView module_top_title;

    MtitlePopupWindow mtitlePopupWindow;

    TextView tv_cur_area, tv_area, tv_grade, tv_recommend;
    LinearLayout content;

    /**
     * Parallel arrays filled by the region Handler: index 0 holds "全部" with an empty value, and
     * each later index pairs a region name with its id. They stay null until regions arrive, and
     * also stay null if the region list is empty.
     */
    String[] areaItems, areaValueItems;

    private AppContext appContext;
    Handler handler;
    Area locatedArea;

    // 景区列表
    private PullToRefreshListView lvVoiceGuide;
    private ListViewVoiceGuideAdapter lvVoiceGuideAdapter;
    private List<Area> lvVoiceGuideData = new ArrayList<Area>();
    private Handler lvVoiceGuideHandler, lvLocatedAreaHandler;
    private View lvVoiceGuide_footer;
    private TextView lvVoiceGuide_foot_more;
    private ProgressBar lvVoiceGuide_foot_progress;
    /**
     * Count of items returned so far. Actions 1, 2 and 4 replace it with the size of the page just
     * loaded, and action 3 adds each page's size to it; the scroll listener derives the next page
     * number from it.
     */
    private int lvVoiceGuideSumData;

    GeoCoder mSearch = null; // 搜索模块

    /***
     * 定位SDK的核心类
     */
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();

    // 筛选条件
    int curTypeIndex = -1;
    /**
     * Chosen position in each filter array, where -1 means the user never picked one. While a
     * position is -1, the filter button leaves the matching query value as it was.
     */
    int curAreaIndex = -1;
    /**
     * Display labels and query values are parallel arrays, so the popup position chosen for a
     * label indexes the value sent to the server.
     */
    String[] gradeItems = {"全部", "AAAAA级", "AAAA级", "AAA级", "AA级", "A级"};
    String[] gradeValueItems = {"", "5A", "4A", "3A", "2A", "1A"};
    int curGradeIndex = -1;
    String[] recommendItems = {"全部", "五颗星", "四颗星", "三颗星", "两颗星", "一颗星"};
    String[] recommendValueItems = {"", "5", "4", "3", "2", "1"};
    int curRecommendIndex = -1;
    /**
     * Query values read by loadLvVoiceGuideData when its thread runs; position 0 ("全部") maps to
     * the empty string.
     */
    String areaId = "", grade = "", recommend = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_guide);

        appContext = (AppContext) getApplication();

        // Top
        module_top_left = (Button) findViewById(R.id.module_top_left);
        module_top_left.setVisibility(View.VISIBLE);
        module_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        module_top_title = (TextView) findViewById(R.id.module_top_title);
        module_top_title.setText("景区");

        module_top_right = (Button) findViewById(R.id.title_right_button);
        module_top_right.setVisibility(View.VISIBLE);
        module_top_right.setText("筛选");
        module_top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies only filters that have been chosen. For example, picking "AAAA级"
                // (position 2) sets grade to "4A". The reload uses action 2, so it replaces the
                // list starting from page 1, the same way a pull-to-refresh does.
                if (curAreaIndex > -1) {
                    areaId = areaValueItems[curAreaIndex];
                }
                if (curGradeIndex > -1) {
                    grade = gradeValueItems[curGradeIndex];
                }
                if (curRecommendIndex > -1) {
                    recommend = recommendValueItems[curRecommendIndex];
                }
                loadLvVoiceGuideData(1, lvVoiceGuideHandler, 2);
            }
        });

        content = (LinearLayout) findViewById(R.id.content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locatedArea stays null until the located-area lookup returns an Area, so clicks
                // before then do nothing.
                if (locatedArea != null) {
                    UIHelper.showVoiceGuideDetail(v.getContext(), locatedArea.getId(), locatedArea.getName(),
                            locatedArea.getGeography(), locatedArea.getCenterGeo());
                }
            }
        });
        tv_cur_area = (TextView) findViewById(R.id.tv_cur_area);

        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // areaItems is built asynchronously by the region Handler, so until it exists the
                // user gets a "please wait" toast instead of the popup.
                if (areaItems != null && areaItems.length > 0) {
                    tv_area.setTextColor(Color.RED);
                    // curTypeIndex tells the shared popup's item callback which filter it is
                    // editing. The red highlight is undone by the popup's dismiss listener.
                    curTypeIndex = 0;
                    mtitlePopupWindow.changeData(Arrays.asList(areaItems));
                    mtitlePopupWindow.showAsDropDown(v);
                } else {
                    UIHelper.ToastMessage(VoiceGuide.this, "正在加载数据，请稍后...");
                }
            }
        });
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        tv_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_grade.setTextColor(Color.RED);
                curTypeIndex = 1;
                mtitlePopupWindow.changeData(Arrays.asList(gradeItems));
                mtitlePopupWindow.showAsDropDown(v);
            }
        });
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        tv_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_recommend.setTextColor(Color.RED);
                curTypeIndex = 2;
                mtitlePopupWindow.changeData(Arrays.asList(recommendItems));
                mtitlePopupWindow.showAsDropDown(v);
            }
        });

        // create handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 8 comes from loadRegionData on success, and -1 carries the AppException
                // thrown there. Allocating length + 1 slots reserves index 0 for the "all" entry.
                if (msg.what == 8) {
                    if (msg.obj != null) {
                        RegionList regions = (RegionList) msg.obj;
                        int length = regions.getRegionList().size();
                        if (length > 0) {
                            areaItems = new String[length + 1];
                            areaItems[0] = "全部";
                            areaValueItems = new String[length + 1];
                            areaValueItems[0] = "";
                            for (int i = 0; i < length; i++) {
                                areaItems[i + 1] = regions.getRegionList().get(i).getName();
                                areaValueItems[i + 1] = regions.getRegionList().get(i).getId();
                            }
                        }
                    }
                } else if (msg.what == -1) {
                    ((AppException) msg.obj).makeToast(VoiceGuide.this);
                }
            }
        };

        // initMKSearch must run before initLocation, because the location listener calls
        // reverseGeoCode on mSearch.
        loadRegionData();

        initMKSearch();
        initLocation();

        // init PullToRefreshListView
        initVoiceGuideListView();
        // getLvHandler captures the adapter, footer text and progress bar, so
        // initVoiceGuideListView must create them first.
        initVoiceGuideListViewData();
        // init PopupView
        initPopupView();
    }

    private void initPopupView() {
        mtitlePopupWindow = new MtitlePopupWindow(this);
        mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
            @Override
            public void onPopupWindowItemClick(int position) {
                // curTypeIndex records which label opened the shared popup: 0 area, 1 grade, 2
                // recommend. position is the index of the chosen item in that label's array.
                if (curTypeIndex == 0) {
                    curAreaIndex = position;
                    // Position 0 is "全部", so the label goes back to its placeholder text instead
                    // of showing "全部". Any other position shows the chosen item.
                    if (curAreaIndex == 0) {
                        tv_area.setText("所在区域");
                    } else {
                        tv_area.setText(areaItems[curAreaIndex]);
                    }
                } else if (curTypeIndex == 1) {
                    curGradeIndex = position;
                    if (curGradeIndex == 0) {
                        tv_grade.setText("景区级别");
                    } else {
                        tv_grade.setText(gradeItems[curGradeIndex]);
                    }
                } else if (curTypeIndex == 2) {
                    curRecommendIndex = position;
                    if (curRecommendIndex == 0) {
                        tv_recommend.setText("推荐度");
                    } else {
                        tv_recommend.setText(recommendItems[curRecommendIndex]);
                    }
                }
            }
        });
        mtitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets all three labels, because the popup is shared and the dismiss callback
                // does not know which label opened it.
                tv_area.setTextColor(getResources().getColor(R.color.black_gray));
                tv_grade.setTextColor(getResources().getColor(R.color.black_gray));
                tv_recommend.setTextColor(getResources().getColor(R.color.black_gray));
            }
        });
    }

    private void initMKSearch() {
        // 初始化搜索模块，注册搜索事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    private void initLocation() {
        mLocationClient = new LocationClient(this); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setAddrType("all"); // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        // Issues a location request only once start() reports that the client is running.
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.requestLocation();
    }

    // initVoiceGuideListView
    private void initVoiceGuideListView() {
        // The adapter is given lvVoiceGuideData itself. handleLvData edits that list in place, and
        // notifyDataSetChanged in the list Handler then shows the changes.
        lvVoiceGuideAdapter = new ListViewVoiceGuideAdapter(this, lvVoiceGuideData, R.layout.voice_guide_listitem);
        lvVoiceGuide_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvVoiceGuide_foot_more = (TextView) lvVoiceGuide_footer.findViewById(R.id.listview_foot_more);
        lvVoiceGuide_foot_progress = (ProgressBar) lvVoiceGuide_footer.findViewById(R.id.listview_foot_progress);
        lvVoiceGuide = (PullToRefreshListView) findViewById(R.id.listview_voice_guide);
        lvVoiceGuide.addFooterView(lvVoiceGuide_footer); // 添加底部视图
        lvVoiceGuide.setAdapter(lvVoiceGuideAdapter);
        lvVoiceGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击头部、底部栏无效
                if (position == 0 || view == lvVoiceGuide_footer)
                    return;

                Area voiceGuide = null;

                // 景区数据保存在列表项的tag中
                if (view instanceof TextView) {
                    // A row that is a bare TextView carries the Area on itself. Otherwise the Area
                    // is read from the name TextView inside the row layout.
                    voiceGuide = (Area) view.getTag();
                } else {
                    TextView tv = (TextView) view.findViewById(R.id.voice_guide_listitem_name);
                    voiceGuide = (Area) tv.getTag();
                }
                // Rows with no Area in their tag open nothing.
                if (voiceGuide == null)
                    return;

                UIHelper.showVoiceGuideDetail(view.getContext(), voiceGuide.getId(), voiceGuide.getName(),
                        voiceGuide.getGeography(), voiceGuide.getCenterGeo());
            }
        });

        lvVoiceGuide.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwards the scroll event so the pull-to-refresh list can update its own header
                // state.
                lvVoiceGuide.onScrollStateChanged(view, scrollState);

                // 数据为空--不用继续下面代码了
                if (lvVoiceGuideData.isEmpty())
                    return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                try {
                    // The footer's adapter position equals the last visible position only while
                    // the footer is on screen. Any exception counts as not reaching the end.
                    if (view.getPositionForView(lvVoiceGuide_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }

                // Tag 1 means another page may be loaded, and 2 marks a load in progress so
                // further scrolls do not start a second one. The list Handler sets 3 after a short
                // page and 4 when the adapter is empty.
                int lvDataState = StringUtils.toInt(lvVoiceGuide.getTag());
                if (scrollEnd && lvDataState == 1) {
                    lvVoiceGuide.setTag(2);
                    lvVoiceGuide_foot_more.setText(R.string.load_ing);
                    lvVoiceGuide_foot_progress.setVisibility(View.VISIBLE);
                    // With a page size of ten, 20 loaded items give 20 / 10 = 2, so page 3 is
                    // requested. Action 3 appends that page instead of replacing the list.
                    int pageIndex = lvVoiceGuideSumData / 10;
                    loadLvVoiceGuideData(pageIndex + 1, lvVoiceGuideHandler, 3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lvVoiceGuide.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        lvVoiceGuide.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with action 2, so getLvHandler completes the
                // refresh with a timestamp and scrolls back to the top.
                loadLvVoiceGuideData(1, lvVoiceGuideHandler, 2);
            }
        });
    }

    /***
     * listview数据处理
     *
     * @param what     新获取的数据数量
     * @param obj      新获取的数据集
     * @param objtype  数据类型
     * @param actiontype 操作类型
     */
    private void handleLvData(int what, Object obj, int objtype, int actiontype) {
        // Actions 1, 2 and 4 replace the list with the new page, and action 3 appends to it.
        // objtype 1 is the AreaList case, which is the value loadLvVoiceGuideData sends.
        switch (actiontype) {
            case 1:
            case 2:
            case 4:
                int newdata = 0;// 新加载数据-只有刷新动作才会使用到
                switch (objtype) {
                    case 1:
                        AreaList plist = (AreaList) obj;
                        lvVoiceGuideSumData = what;
                        if (actiontype == 2 && lvVoiceGuideData.size() > 0) {
                            for (Area post1 : plist.getAreaList()) {
                                boolean b = false;
                                for (Area post2 : lvVoiceGuideData) {
                                    if (post1.getId().equals(post2.getId())) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    newdata++;
                            }
                        }
                        // Because the list is replaced, after a reload the list holds exactly the
                        // page just fetched.
                        lvVoiceGuideData.clear();// 先清除原有数据
                        lvVoiceGuideData.addAll(plist.getAreaList());
                        break;
                }
                break;
            case 3:
                // 滚动加载：只追加尚未存在的数据
                switch (objtype) {
                    case 1:
                        AreaList plist = (AreaList) obj;
                        // Example: after 10 items, a scroll page of 7 makes the sum 17, and the
                        // list Handler marks the list full because 7 is less than 10.
                        lvVoiceGuideSumData += what;
                        // Skips any area whose id is already in the list, so overlapping pages do
                        // not duplicate rows. The nested loops compare every new item against
                        // every existing one.
                        if (lvVoiceGuideData.size() > 0) {
                            for (Area post1 : plist.getAreaList()) {
                                boolean b = false;
                                for (Area post2 : lvVoiceGuideData) {
                                    if (post1.getId().equals(post2.getId())) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    lvVoiceGuideData.add(post1);
                            }
                        } else {
                            lvVoiceGuideData.addAll(plist.getAreaList());
                        }
                        break;
                }
                break;
        }
    }

    /***
     * 加载listview数据
     */
    private void loadLvVoiceGuideData(final int pageIndex, final Handler handler, final int action) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                // isRefresh is true for refresh and scroll loads, and false only for the first
                // load (action 1). Its value is passed straight through to the AppContext call.
                if (action == 2 || action == 3)
                    isRefresh = true;
                try {
                    AreaList list = appContext.getAreaListByFilter(pageIndex, areaId, grade, recommend, isRefresh);
                    // The item count goes in what, and getLvHandler compares it with the page size
                    // to pick the next tag state. -1 is reserved for errors.
                    msg.what = list.getAreaList().size();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action; // 告知handler当前动作
                // arg2 becomes objtype in handleLvData, and 1 selects the AreaList branch.
                msg.arg2 = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void getLocatedAreaData(final double lon, final double lat, final Handler handler, final int action) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                boolean isRefresh = true;
                try {
                    // The located-area lookup always passes isRefresh as true. what is 1 on
                    // success and -1 on failure.
                    Area area = appContext.getLocatedArea(lon, lat, isRefresh);
                    msg.what = 1;
                    msg.obj = area;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action; // 告知handler当前动作
                msg.arg2 = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }

    // initVoiceGuideListViewData
    private void initVoiceGuideListViewData() {
        // The page size of 10 here must match the division by ten in the scroll listener, or page
        // numbers and the "more" state would disagree.
        lvVoiceGuideHandler = this.getLvHandler(lvVoiceGuide, lvVoiceGuideAdapter, lvVoiceGuide_foot_more,
                lvVoiceGuide_foot_progress, 10);

        lvLocatedAreaHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // getLocatedAreaData sends only 1 or -1 in what. A null Area on success means the
                // position is not inside any scenic area.
                if (msg.what >= 0) {
                    Area area = (Area) msg.obj;
                    if (area != null) {
                        content.setVisibility(View.VISIBLE);
                        tv_cur_area.setText(area.getName());
                        locatedArea = area;
                    } else {
                        UIHelper.ToastMessage(VoiceGuide.this, "当前位置不在任何景区！");
                    }
                } else if (msg.what == -1) {
                    ((AppException) msg.obj).makeToast(VoiceGuide.this);
                }
            }
        };

        // The first page is fetched with action 1 only while the list is still empty.
        if (lvVoiceGuideData.isEmpty()) {
            loadLvVoiceGuideData(1, lvVoiceGuideHandler, 1);
        }
    }

    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more,
                                 final ProgressBar progress, final int pageSize) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A full page sets tag 1 so scrolling can fetch more, and a shorter page sets tag
                // 3 with the "all loaded" footer. An error sets tag 1 again so the user can retry
                // by scrolling.
                if (msg.what >= 0) {
                    VoiceGuide.this.handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
                    if (msg.what < pageSize) {
                        lv.setTag(3);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_full);
                    } else if (msg.what == pageSize) {
                        lv.setTag(1);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    // 有异常--显示加载出错 & 弹出错误消息
                    lv.setTag(1);
                    more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(VoiceGuide.this);
                }
                // Checked after either branch, so an empty adapter always ends in tag 4 with the
                // empty-list footer. This happens even after an error or a short page.
                if (adapter.getCount() == 0) {
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                }
                // The progress bar is hidden on every reply. Only action 2 adds a refresh
                // timestamp, and actions 2 and 4 end the header refresh and return to the top.
                progress.setVisibility(ProgressBar.GONE);
                if (msg.arg1 == 2) {
                    lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    lv.setSelection(0);
                } else if (msg.arg1 == 4) {
                    lv.onRefreshComplete();
                    lv.setSelection(0);
                }
            }
        };
    }

    private void loadRegionData() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Region results go to the activity-wide handler with what 8. Unlike the list
                    // loaders, this sets no arg1 or arg2.
                    RegionList list = appContext.getRegionList();
                    msg.what = 8;
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The geocoder and the location client are released before the cached bitmaps are freed
        // and super.onDestroy runs.
        mSearch.destroy();

        // 退出时销毁定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }

        // 释放图片缓存
        for (String url : ListViewVoiceGuideAdapter.urlList) {
            // urlList is a static field on the adapter class. Each URL's bitmap is freed from
            // BitmapManager by its key.
            BitmapManager.FreeBitmapByKey(url);
        }
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error code gives the same "not found" toast.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(VoiceGuide.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }

        // %f prints latitude and longitude with six decimal places.
        String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
        Toast.makeText(VoiceGuide.this, strInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        // Same failure handling as the forward geocode; on success the formatted address is
        // toasted.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(VoiceGuide.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        String address = result.getAddress();

        Toast.makeText(VoiceGuide.this, address, Toast.LENGTH_LONG).show();
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored, so neither lookup runs until a real position arrives.
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                LatLng ptCenter = new LatLng(latitude, longitude);
                // 反Geo搜索
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                // 根据经纬度获取景区
                getLocatedAreaData(longitude, latitude, lvLocatedAreaHandler, 1);
                // After handling the fix, the client is stopped so it requests no further
                // positions.
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
