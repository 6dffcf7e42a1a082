/*
 * Shows a paged list of scenic spots that is pulled either by a search condition passed in the
 * Intent or by three filters picked from a drop-down popup. Each load runs on a new worker thread
 * that asks AppContext for one page and posts a Message whose what is the item count (or -1 on
 * error), arg1 the action and arg2 the data type. The list handler merges the page through
 * handleLvData and records the list state in the ListView tag (1 more, 2 loading, 3 full, 4
 * empty). A second handler fills the area filter choices from a separate load.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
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

import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.ListViewSpotAreaAdapter;
import com.cyvetix.walktravel.bean.AreaList;
import com.cyvetix.walktravel.bean.SpotArea;
import com.cyvetix.walktravel.bean.SpotAreaList;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.widget.MtitlePopupWindow;
import com.cyvetix.walktravel.widget.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 景点指南界面
 */
public class PoiSpotArea extends BaseActivity{

	/**
	 * Used by the worker threads to fetch spot and area lists.
	 */
	private AppContext appContext;// 全局Context

	private PullToRefreshListView lvSpotGuide;// 景点指南ListView
	private ListViewSpotAreaAdapter lvSpotAreaAdapter;// 终点指南ListView数据适配器
	private List<SpotArea> lvSpotGuideData = new ArrayList<SpotArea>();// 终点指南ListView数据集合
	/**
	 * Total items received from the server across pages, including ones dropped as duplicates; the
	 * scroll handler divides it by 10 to find the next page.
	 */
	private int lvSpotGuideSumData;// ListView数据总和（底部显示）
	private View lvSpotGuide_footer;// 底部视图，包含更多按钮和进度条
	private TextView lvSpotGuide_foot_more;// 底部“更多”按钮
	private ProgressBar lvSpotGuide_foot_progress;// 底部进度条
	private Handler lvSpotGuideHandler;// 更新界面

	/**
	 * Holds the URL-encoded Intent extra; when non-empty, loads use it and the filter bar and
	 * filter button stay hidden.
	 */
	String condition = "";//初始化条件
	Button module_top_left;
	Button module_top_right;
	TextView module_top_title;
	
	MtitlePopupWindow mtitlePopupWindow;//筛选弹出框
	LinearLayout quick_filter_container;//快捷筛选框容器
	TextView tv_spots,tv_grade,tv_recommend;//筛选标签
	/**
	 * Which popup list is showing: 0 area, 1 grade, 2 recommendation; the popup click listener
	 * uses it to decide which index to update.
	 */
	int curTypeIndex=-1;//筛选类型索引
	/**
	 * Built by the area handler with "全部" at index 0, so it stays null until the area load
	 * succeeds with at least one area.
	 */
	String [] spotAreaItems;//景区数据
	/**
	 * Parallel to spotAreaItems; index 0 is the empty string, meaning no area filter.
	 */
	String [] spotAreaValueItems;//景区数据值
	int curSpotAreaIndex=-1;//景区索引
	String [] gradeItems ={"全部","AAAAA级","AAAA级","AAA级","AA级","A级"};//景区级别数据
	/**
	 * Parallel to gradeItems by index; the empty string at index 0 means no grade filter.
	 */
	String [] gradeValueItems={"","5A","4A","3A","2A","1A"};//景区级别数据值
	int curGradeIndex=-1;//景区级别索引
	String [] recommendItems ={"全部","五颗星","四颗星","三颗星","两颗星","一颗星"};//推荐度数据
	String [] recommendValueItems  ={"","5","4","3","2","1"};//推荐度数据值
	int curRecommendIndex=-1;//推荐度索引
	
	Handler handler;//处理景区分类
	
	/**
	 * The three filter values below are read by the worker thread at load time and only change
	 * when the filter button is pressed.
	 */
	String spotAreaId = "";
	String grade = "";
	String recommend = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.poi_spot_area);
		appContext = (AppContext) getApplication();

		Intent intent = getIntent();
		try {
			condition = URLEncoder.encode(intent.getStringExtra("condition"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		quick_filter_container = (LinearLayout) findViewById(R.id.quick_filter_container);
		// A non-empty condition means a search result view, so filtering is not offered.
		if (!condition.equals("")){
			//隐藏筛选菜单
			quick_filter_container.setVisibility(View.GONE);
		}
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		module_top_title = (TextView) this.findViewById(R.id.module_top_title);
		module_top_title.setText("景点");
		
		module_top_right = (Button) this.findViewById(R.id.title_right_button);
		if (condition.equals("")){
			module_top_right.setVisibility(View.VISIBLE);
		}
		module_top_right.setText("筛选");
		module_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Indexes stay -1 until a popup item is chosen, so an untouched filter keeps its
				// previous value (initially empty).
				if(curSpotAreaIndex>-1){
					spotAreaId = spotAreaValueItems[curSpotAreaIndex];
				}
				if(curGradeIndex>-1){
					grade = gradeValueItems[curGradeIndex];
				}
				if(curRecommendIndex>-1){
					recommend = recommendValueItems[curRecommendIndex];
				}
				// 按筛选条件重新加载第一页（刷新动作）
				loadLvSpotGuideData(1, lvSpotGuideHandler, 2);
			}
		});
		tv_spots = (TextView) this.findViewById(R.id.tv_spots);
		tv_spots.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 加载景区数据
				if (spotAreaItems != null && spotAreaItems.length > 0){
					//选中效果
					tv_spots.setTextColor(Color.RED);
					curTypeIndex = 0;
					mtitlePopupWindow.changeData(Arrays.asList(spotAreaItems));
					mtitlePopupWindow.showAsDropDown(v);
				}else{
					UIHelper.ToastMessage(PoiSpotArea.this,
							"正在加载数据，请稍后...");
				}
			}
		});
		tv_grade = (TextView) this.findViewById(R.id.tv_grade);
		tv_grade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//选中效果
				tv_grade.setTextColor(Color.RED);
				curTypeIndex = 1;
				mtitlePopupWindow.changeData(Arrays.asList(gradeItems));
				mtitlePopupWindow.showAsDropDown(v);
			}
		});
		tv_recommend = (TextView) this.findViewById(R.id.tv_recommend);
		tv_recommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//选中效果
				tv_recommend.setTextColor(Color.RED);
				curTypeIndex = 2;
				mtitlePopupWindow.changeData(Arrays.asList(recommendItems));
				mtitlePopupWindow.showAsDropDown(v);
			}
		});
		
		// 初始化景点指南ListView
		initSpotGuideListView();
		initSpotGuideListViewData();
		//popupWindow初始化视图
		initPopupView();
		
		// Created before loadSpotsData starts, because that worker thread posts to this handler.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Only what 9 carries area data. An error message with -1 is shown.
				if(msg.what == 9 && msg.obj != null){
					AreaList curlist = (AreaList)msg.obj;
					//更新景区数据
					int size = curlist.getAreaList().size();
					// With zero areas the arrays are left as they were, so the area tab keeps
					// showing the loading toast.
					if(size > 0){
						spotAreaItems = new String[size + 1];
						spotAreaItems[0] = "全部";
						
						spotAreaValueItems = new String[size + 1];
						spotAreaValueItems[0] = "";
						
						for(int i=0;i<size;i++){
							spotAreaItems[i+1] = curlist.getAreaList().get(i).getName();
							spotAreaValueItems[i+1] = curlist.getAreaList().get(i).getId();
						}
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PoiSpotArea.this);
				}
			}
		};
		//加载景区数据
		loadSpotsData();
	}

	/**
	 * popupquickfilter初始化视图
	 */
	private void initPopupView(){
		mtitlePopupWindow=new MtitlePopupWindow(this);
		/**
		 * 单击事件
		 */
		mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
			
			@Override
			public void onPopupWindowItemClick(int position) {
				if(curTypeIndex == 0){
					curSpotAreaIndex = position;
					// Choosing index 0 ("全部") restores the tab's default label instead of showing
					// "全部".
					if(curSpotAreaIndex == 0){
						tv_spots.setText("所属景区");
					}else{
						tv_spots.setText(spotAreaItems[curSpotAreaIndex]);
					}
				}else if(curTypeIndex == 1){
					curGradeIndex = position;
					if(curGradeIndex == 0){
						tv_grade.setText("景区级别");
					}else{
						tv_grade.setText(gradeItems[curGradeIndex]);
					}
				}else if(curTypeIndex == 2){
					curRecommendIndex = position;
					if (curRecommendIndex == 0){
						tv_recommend.setText("推荐度");
					}else{
						tv_recommend.setText(recommendItems[curRecommendIndex]);
					}
				}
			}
		});
		// Clears the red highlight set when a tab opened the popup.
		mtitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				//设置弹出框消除后的效果
				tv_spots.setTextColor(getResources().getColor(R.color.black_gray));
				tv_grade.setTextColor(getResources().getColor(R.color.black_gray));
				tv_recommend.setTextColor(getResources().getColor(R.color.black_gray));
			}
		});
	}
	
	/**
	 * 初始化景点指南ListView
	 */
	private void initSpotGuideListView() {

		lvSpotAreaAdapter = new ListViewSpotAreaAdapter(this,
				lvSpotGuideData, R.layout.poi_spot__area_listitem);
		lvSpotGuide_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvSpotGuide_foot_more = (TextView) lvSpotGuide_footer
				.findViewById(R.id.listview_foot_more);
		lvSpotGuide_foot_progress = (ProgressBar) lvSpotGuide_footer
				.findViewById(R.id.listview_foot_progress);
		lvSpotGuide = (PullToRefreshListView) findViewById(R.id.listview_spot_guide);
		// In the adapter the footer is not counted, so getCount() in the list handler reflects
		// only loaded spots.
		lvSpotGuide.addFooterView(lvSpotGuide_footer);// 添加底部视图 必须在setAdapter前
		lvSpotGuide.setAdapter(lvSpotAreaAdapter);
		lvSpotGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Position 0 is skipped as well as the footer, so spot rows start at position 1.
				if (position == 0 || view == lvSpotGuide_footer)
					return;

				SpotArea spotArea = null;

				// 点击头部、底部栏无效
				if (view instanceof TextView) {
					spotArea = (SpotArea) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.tv_spot_area_name);
					spotArea = (SpotArea) tv.getTag();
				}
				if (spotArea == null) {
					return;
				} else {
					UIHelper.showPoiSpotAreaDetail(view.getContext(),
							spotArea.getId(), spotArea.getSpotName(), spotArea.getGeography(),
							spotArea.getPreview());
				}
			}
		});
		lvSpotGuide.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvSpotGuide.onScrollStateChanged(view, scrollState);

				// No paging is tried before the first page has arrived.
				if (lvSpotGuideData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer is at the last visible position only when the list is scrolled to
					// the end; any exception from the lookup counts as not at the end.
					if (view.getPositionForView(lvSpotGuide_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvSpotGuide.getTag());
				// 1：还有更多数据
				if (scrollEnd && lvDataState == 1) {
					// 2：加载中
					lvSpotGuide.setTag(2);
					lvSpotGuide_foot_more.setText(R.string.load_ing);
					lvSpotGuide_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvSpotGuideSumData / 10;
					// 3：滚动加载
					loadLvSpotGuideData(pageIndex + 1, lvSpotGuideHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvSpotGuide.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvSpotGuide
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 2：下拉刷新
						loadLvSpotGuideData(1, lvSpotGuideHandler, 2);
					}
				});
	}
	
	/**
	 * 处理景点指南ListView相关数据
	 * 
	 * @param what
	 *            数量
	 * @param obj
	 *            数据
	 * @param objtype
	 *            数据类型
	 * @param actiontype
	 *            操作类型
	 */
	@SuppressWarnings("unchecked")
	private void handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// Actions 1 (first load), 2 (refresh or filter) and 4 replace the list; action 3 (scroll
		// paging) appends.
		switch (actiontype) {
		// 初始化、刷新、切换：替换原有数据
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 6:
				SpotAreaList list = (SpotAreaList) obj;
				// A replacing load resets the received-item total to the size of this page.
				lvSpotGuideSumData = what;
				// On refresh, counts incoming spots whose id is not already listed, comparing each
				// new item with every old one.
				if (actiontype == 2) {
					if (lvSpotGuideData.size() > 0) {
						for (SpotArea post1 : list.getSpotAreaList()) {
							boolean b = false;
							for (SpotArea post2 : lvSpotGuideData) {
								if (post1.getId().equals(post2.getId())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					}
				}
				lvSpotGuideData.clear();// 先清除原有数据
				lvSpotGuideData.addAll(list.getSpotAreaList());
				break;
			}
			break;
		// 滚动加载：追加尚未存在的数据
		case 3:
			switch (objtype) {
			case 6:
				SpotAreaList list = (SpotAreaList) obj;
				// The total grows by the full page size even when some items are dropped as
				// duplicates below, so page math stays aligned with the server.
				lvSpotGuideSumData += what;
				// Only spots whose id is not already in the list are appended, so overlapping
				// pages do not show twice.
				if (lvSpotGuideData.size() > 0) {
					for (SpotArea post1 : list.getSpotAreaList()) {
						boolean b = false;
						for (SpotArea post2 : lvSpotGuideData) {
							if (post1.getId().equals(post2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvSpotGuideData.add(post1);
					}
				} else {
					lvSpotGuideData.addAll(list.getSpotAreaList());
				}
				break;
			}
			break;
		}
	}

	/**
	 * 线程加载终点指南数据
	 * 
	 * @param pageIndex
	 *            当前页数
	 * @param handler
	 *            处理器
	 * @param action
	 *            动作标识
	 */
	private void loadLvSpotGuideData(final int pageIndex, final Handler handler,
			final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Refresh and scroll loads pass isRefresh as true to AppContext; the first load
				// (action 1) does not.
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					if (!condition.equals("")){
						SpotAreaList list = appContext.getSpotAreaList(
								pageIndex, condition, isRefresh);
						// The item count goes in msg.what, which the list handler compares with
						// the page size of 10.
						msg.what = list.getSpotAreaList().size();
						msg.obj = list;
					}else{
						//筛选的数据
						SpotAreaList list = appContext.getSpotAreaListByFilter(pageIndex, spotAreaId, grade, recommend, isRefresh);
						msg.what = list.getSpotAreaList().size();
						msg.obj = list;
					}
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks failure; the handler casts obj back to AppException to show its
					// toast.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前动作为下拉刷新还是滚动读取数据
				msg.arg2 = 6;// 数据类型：景区列表
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 书写插入景点指南列表的数据
	private void initSpotGuideListViewData() {
		// The page size of 10 given here must match the divisor used for paging in the scroll
		// listener.
		lvSpotGuideHandler = this.getLvHandler(lvSpotGuide,
				lvSpotAreaAdapter, lvSpotGuide_foot_more, lvSpotGuide_foot_progress, 10);
		// Loads the first page only if no data is held yet.
		if (lvSpotGuideData.isEmpty()) {
			// 1：初始化加载
			loadLvSpotGuideData(1, lvSpotGuideHandler, 1);
		}
	}

	/**
	 * listview数据加载中对UI的操作
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// Any count of zero or more is a successful page; it is merged first, then the
				// footer state is chosen from its size.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// A short page, e.g. 7 items when pageSize is 10, means no more pages (tag 3);
					// a full page of 10 leaves paging open (tag 1).
					if (msg.what < pageSize) {
						// 3：数据已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 1：还有更多数据
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(PoiSpotArea.this);
				}
				// Overrides the earlier state when nothing is listed, whatever the page result.
				if (adapter.getCount() == 0) {
					// 4：无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A refresh (action 2) ends the pull-to-refresh with an update-time label and
				// jumps to the top; action 4 ends it with no label.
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
	
	/**
	 * 加载所有景区数据
	 */
	private void loadSpotsData(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AreaList list = appContext.getAllAreaList();
					// 9 marks a successful area load for the area handler; -1 marks an
					// AppException.
					msg.what = 9;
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
		// Frees the cached bitmaps whose URLs the adapter collected in its static urlList.
		for(String url : ListViewSpotAreaAdapter.urlList){
			BitmapManager.FreeBitmapByKey(url);
		}
		System.gc();
		super.onDestroy();
	}
	
}
