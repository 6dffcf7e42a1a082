/*
 * Shows a paged, pull-to-refresh list of hotels that is fetched on worker threads and handed back
 * to the UI thread through Handler messages. When the "condition" extra is non-empty, the list is
 * fetched by that encoded condition and the filter bar is hidden. Otherwise three drop-downs
 * (area, grade, recommendation) pick indexes into parallel label and value arrays, and the
 * title-bar button copies the chosen values into areaId, grade and recommend before reloading page
 * 1. Each list message carries the row count in what, the action in arg1 and object type 3 in
 * arg2, and handleLvData merges that result into lvHotelGuideData.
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
import com.cyvetix.walktravel.adapter.ListViewHotelAdapter;
import com.cyvetix.walktravel.bean.Hotel;
import com.cyvetix.walktravel.bean.HotelList;
import com.cyvetix.walktravel.bean.RegionList;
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

public class PoiHotel extends BaseActivity {
	Button module_top_left;
	TextView module_top_title;
	Button module_top_right;

	private Handler lvHotelGuideHandler;
	private View lvHotelGuide_footer;
	private TextView lvHotelGuide_foot_more;
	private ProgressBar lvHotelGuide_foot_progress;
	/**
	 * Total rows received so far. A replacing load resets it to that page's size and each scroll
	 * load adds its size, so dividing by the page size of 10 gives the last page loaded.
	 */
	private int lvHotelGuideSumData;

	private ListViewHotelAdapter lvHotelGuideAdapter;
	private List<Hotel> lvHotelGuideData = new ArrayList<Hotel>();
	private PullToRefreshListView lvHotelGuide;

	private AppContext appContext;
	
	LinearLayout quick_filter_container;
	
	String condition;
	TextView tv_area;
	TextView tv_grade;
	TextView tv_recommend;

	Handler handler;
	MtitlePopupWindow mtitlePopupWindow;

	// 0: 区域, 1: 级别, 2: 推荐度
	int curTypeIndex = -1;

	/**
	 * Parallel arrays: a label and its request value share an index. Index 0 is the "全部" entry
	 * with value "". Both stay null until the region message arrives.
	 */
	String[] areaItems;
	String[] areaValueItems;
	int curAreaIndex = -1;

	/**
	 * Paired by index with gradeValueItems, so picking index 1 sends "4" and index 0 sends an
	 * empty value.
	 */
	String[] gradeItems = new String[] { "全部", "AAAAA级", "AAAA级", "AAA级", "AA级", "A级" };
	String[] gradeValueItems = new String[] { "", "4", "3", "2", "1", "0" };
	int curGradeIndex = -1;

	String[] recommendItems = new String[] { "全部", "五颗星", "四颗星", "三颗星", "两颗星",
			"一颗星" };
	String[] recommendValueItems = new String[] { "", "5", "4", "3", "2", "1" };
	int curRecommendIndex = -1;

	/**
	 * These are the only filter values sent with a query. Choosing an item in a drop-down changes
	 * just the index, so the query is unchanged until the title-bar button copies the values here.
	 */
	String areaId = "";
	String grade = "";
	String recommend = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_hotel);
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		try {
			// The URL-encoded form, not the raw extra, is what getHotelList later receives.
			condition = URLEncoder.encode(intent.getStringExtra("condition"),"utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		quick_filter_container = (LinearLayout) findViewById(R.id.quick_filter_container);
		// A non-empty condition decides the fetch path, so the filter bar and the filter button
		// are only offered when it is empty.
		if(!condition.equals("")){
			quick_filter_container.setVisibility(View.GONE);
		}
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("酒店");

		module_top_right = (Button) findViewById(R.id.title_right_button);
		
		if(condition.equals("")){
				module_top_right.setVisibility(View.VISIBLE);
		}
		
		module_top_right.setText("筛选");
		module_top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An index of -1 means that filter was never picked, so its field keeps its
				// previous value, initially "".
				if (curAreaIndex > -1) {
					areaId = areaValueItems[curAreaIndex];
				}

				if (curGradeIndex > -1) {
					grade = gradeValueItems[curGradeIndex];
				}

				if (curRecommendIndex > -1) {
					recommend = recommendValueItems[curRecommendIndex];
				}

				// 2: 刷新
				loadLvHotelGuideData(1, lvHotelGuideHandler, 2);
			}

		});
		
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_area.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Region names load asynchronously, so until the handler fills areaItems this tab
				// shows a wait message instead of an empty drop-down.
				if (areaItems != null && areaItems.length > 0) {
					tv_area.setTextColor(Color.RED);
					// Tells the shared popup's click listener which array the clicked position
					// refers to.
					curTypeIndex = 0;

					mtitlePopupWindow
							.changeData(Arrays.asList(areaItems));

					mtitlePopupWindow.showAsDropDown(v);
				} else {
					UIHelper.ToastMessage(PoiHotel.this, "正在加载数据，请稍后...");
				}
			}

		});

		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_grade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv_grade.setTextColor(Color.RED);
				curTypeIndex = 1;

				mtitlePopupWindow
						.changeData(Arrays.asList(gradeItems));

				mtitlePopupWindow.showAsDropDown(v);
			}

		});

		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		tv_recommend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv_recommend.setTextColor(Color.RED);
				curTypeIndex = 2;

				mtitlePopupWindow.changeData(Arrays
						.asList(recommendItems));

				mtitlePopupWindow.showAsDropDown(v);
			}
		});

		// Receives the region load result on the UI thread. what 8 carries a RegionList and -1
		// carries an AppException.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 8: 区域数据加载完成
				case 8:
					if (msg.obj != null) {
						RegionList list = (RegionList) msg.obj;
						int listSize = list.getRegionList().size();
						if (listSize > 0) {
							// One extra slot holds the "全部" entry. For example, 3 regions give
							// arrays of length 4 with region i at index i+1. An empty region list
							// leaves the arrays unchanged.
							areaItems = new String[listSize + 1];
							areaItems[0] = "全部";
							areaValueItems = new String[listSize + 1];
							areaValueItems[0] = "";
							for (int i = 0; i < listSize; i++) {
								areaItems[i + 1] = list.getRegionList().get(i)
										.getName();
								areaValueItems[i + 1] = list.getRegionList()
										.get(i).getId();
							}
						}
					}
					break;
				case -1:
					((AppException) msg.obj).makeToast(PoiHotel.this);
					break;
				}
			}
		};
		loadRegionData();
		// 加载酒店数据
		initHotelGuideListView();
		// Must run after initHotelGuideListView, because getLvHandler captures the list view,
		// adapter and footer views that method creates.
		initHotelGuideListViewData();
		initPopupView();
	}
	
	private void initPopupView() {
		mtitlePopupWindow = new MtitlePopupWindow(this);
		mtitlePopupWindow
				.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
					@Override
					public void onPopupWindowItemClick(int position) {
						// position indexes the array last passed to changeData. Position 0 is
						// "全部", so the tab returns to its placeholder title instead of showing
						// that label.
						if (curTypeIndex == 0) {
							curAreaIndex = position;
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

		// Undoes the red highlight a tab tap sets. All three tabs are reset because only one of
		// them was highlighted.
		mtitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				int color = getResources().getColor(R.color.black_gray);
				tv_area.setTextColor(color);
				tv_grade.setTextColor(color);
				tv_recommend.setTextColor(color);
			}
		});
	}

	private void initHotelGuideListView() {
		//初始化adapter
		lvHotelGuideAdapter = new ListViewHotelAdapter(this, lvHotelGuideData,
				R.layout.poi_hotel_listitem);

		lvHotelGuide_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		lvHotelGuide_foot_more = (TextView) lvHotelGuide_footer
				.findViewById(R.id.listview_foot_more);
		lvHotelGuide_foot_progress = (ProgressBar) lvHotelGuide_footer
				.findViewById(R.id.listview_foot_progress);
		lvHotelGuide = (PullToRefreshListView) findViewById(R.id.listview_hotel_guide);
		lvHotelGuide.addFooterView(lvHotelGuide_footer);// 添加底部视图 必须在setAdapter前
		lvHotelGuide.setAdapter(lvHotelGuideAdapter);
		lvHotelGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 点击头部、底部栏无效
				if (position == 0 || view == lvHotelGuide_footer)
					return;

				Hotel hotel = null;

				// 判断是否是TextView
				if (view instanceof TextView) {
					hotel = (Hotel) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.tv_hotel_name);
					hotel = (Hotel) tv.getTag();
				}

				if (hotel == null)
					return;

				// 跳转到酒店详情页面
				UIHelper.showPoiHotelDetail(view.getContext(), hotel.getId(),
						hotel.getName(), hotel.getGeography());

			}
		});
		lvHotelGuide.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh widget keeps its own scroll state.
				lvHotelGuide.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvHotelGuideData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// getPositionForView can throw when the footer is not a visible child, and
					// that case is treated as not at the end.
					if (view.getPositionForView(lvHotelGuide_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// 1: 可加载更多, 2: 加载中
				int lvDataState = StringUtils.toInt(lvHotelGuide.getTag());
				// The tag holds the list state: 1 more available, 2 loading, 3 all loaded, 4
				// empty. Setting 2 before the request stops a second stop-at-bottom from starting
				// another load. With 20 rows held, 20/10 = 2, so page 3 is requested.
				if (scrollEnd && lvDataState == 1) {
					lvHotelGuide.setTag(2);
					lvHotelGuide_foot_more.setText(R.string.load_ing);
					lvHotelGuide_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvHotelGuideSumData / 10;
					// 3: 滚动加载
					loadLvHotelGuideData(pageIndex + 1, lvHotelGuideHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvHotelGuide.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvHotelGuide
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					// Pulling down reloads page 1 with the current filter fields, the same request
					// the filter button makes.
					public void onRefresh() {
						loadLvHotelGuideData(1, lvHotelGuideHandler, 2);
					}
				});
	}

	/**
	 * what is the row count, objtype comes from arg2 (always 3 from loadLvHotelGuideData) and
	 * actiontype from arg1. Actions 1, 2 and 4 replace the list, and action 3 appends to it.
	 */
	private void handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		switch (actiontype) {
		// 1: 初始化, 2: 刷新, 4: 切换类别
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 改变数据量
			switch (objtype) {
			// 3: 酒店数据
			case 3:
				HotelList plist = (HotelList) obj;
				lvHotelGuideSumData = what;
				// On a refresh over existing rows, counts the incoming hotels whose id is not
				// already listed.
				if (actiontype == 2
						&& lvHotelGuideData.size() > 0) {
					for (Hotel post1 : plist.getHotelList()) {
						boolean b = false;
						for (Hotel post2 : lvHotelGuideData) {
							if (post1.getId().equals(post2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							newdata++;
					}
				}
				// Replacing rather than merging means a refresh or filter change drops rows from
				// later pages, matching lvHotelGuideSumData being reset to one page.
				lvHotelGuideData.clear();// 先清除原有数据
				lvHotelGuideData.addAll(plist.getHotelList());
				break;
			}
			
			break;
		// 3: 滚动加载
		case 3:
			switch (objtype) {
			case 3:
				HotelList list = (HotelList) obj;
				// Only hotels with unseen ids are appended, but the sum grows by the full count.
				// For example, 10 returned with 2 duplicates adds 8 rows and 10 to the sum.
				lvHotelGuideSumData += what;
				if (lvHotelGuideData.size() > 0) {
					for (Hotel post1 : list.getHotelList()) {
						boolean b = false;
						for (Hotel post2 : lvHotelGuideData) {
							if (post1.getId().equals(post2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvHotelGuideData.add(post1);
					}
				} else {
					lvHotelGuideData.addAll(list.getHotelList());
				}
				break;
			}
			break;
		}
	}

	private void loadLvHotelGuideData(final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Refresh (2) and scroll (3) pass true to AppContext, while the initial load (1)
				// passes false.
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					// A non-empty condition queries by that condition alone, and the filter fields
					// are used only when it is empty.
					if (!condition.equals("")) {
						HotelList list = appContext.getHotelList(
								pageIndex, condition, isRefresh);
						msg.what = list.getHotelList().size();
						msg.obj = list;
					} else {
						HotelList list = appContext.getHotelListByFilter(
								pageIndex, areaId, grade, recommend, isRefresh);
						msg.what = list.getHotelList().size();
						msg.obj = list;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg2 3 is the object type that handleLvData's inner switch expects for hotel
				// data.
				msg.arg1 = action;
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initHotelGuideListViewData() {
		// 初始化handler
		lvHotelGuideHandler = this.getLvHandler(lvHotelGuide, lvHotelGuideAdapter,
				lvHotelGuide_foot_more, lvHotelGuide_foot_progress,
				10);
 
		// Starts the first page only when no rows are held yet.
		if (lvHotelGuideData.isEmpty()) {
			loadLvHotelGuideData(1, lvHotelGuideHandler, 1);
		}
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is a row count compared with pageSize. For example, 7 rows
				// is below 10, so the tag becomes 3 and the footer shows load_full, while exactly
				// 10 leaves more pages loadable.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// 3: 已全部加载, 1: 可加载更多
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
					((AppException) msg.obj).makeToast(PoiHotel.this);
				}
				// 4: 无数据
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Only refresh (2) and category switch (4) end the pull-to-refresh header and jump
				// to the top. Refresh also stamps the header with the current time.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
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
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the UI thread, and the result is posted to the handler created in
					// onCreate.
					RegionList list = appContext.getRegionList();
					msg.what = 8;
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// A failure arrives as what -1, which the handler shows. areaItems then stays
				// null and the area tab keeps showing the loading toast.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// 释放酒店列表的图片缓存
		for(String url : ListViewHotelAdapter.urlList){
			BitmapManager.FreeBitmapByKey(url);
		}
		// 手动触发垃圾回收
		System.gc();
		super.onDestroy();
	}
}
