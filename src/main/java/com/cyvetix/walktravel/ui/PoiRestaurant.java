/*
 * Shows a pull-to-refresh, paged list of restaurants that either match a `condition` passed in the
 * launching Intent or, when that is empty, match an area and star filter chosen from a drop-down
 * popup. Loading runs on background threads that post results to Handlers on the UI thread.
 * `lvRestaurantGuideHandler` merges each page into the shared `lvRestaurantGuideData` list and
 * updates the footer. The list's tag records the paging state (1 more available, 2 loading, 3
 * full, 4 empty), which the scroll listener reads before requesting the next page.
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
import com.cyvetix.walktravel.adapter.ListViewRestaurantAdapter;
import com.cyvetix.walktravel.bean.RegionList;
import com.cyvetix.walktravel.bean.Restaurant;
import com.cyvetix.walktravel.bean.RestaurantList;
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

public class PoiRestaurant extends BaseActivity{
	private AppContext appContext;
	
	private PullToRefreshListView lvRestaurantGuide;
	private ListViewRestaurantAdapter lvRestaurantGuideAdapter;
	/**
	 * Backing list shared with the adapter; only `handleLvData` changes it, always on the UI
	 * thread.
	 */
	private List<Restaurant> lvRestaurantGuideData = new ArrayList<Restaurant>();
	private View lvRestaurantGuide_footer;
	private TextView lvRestaurantGuide_foot_more;
	private ProgressBar lvRestaurantGuide_foot_progress;
	private Handler lvRestaurantGuideHandler;
	/**
	 * Running count of items received, used to work out the next page number; reset to one page's
	 * count on refresh.
	 */
	private int lvRestaurantGuideSumData;
	
	Button module_top_left,module_top_right;
	TextView module_top_title;
	
	String condition;
	
	MtitlePopupWindow mtitlePopupWindow;
	LinearLayout quick_filter_container;
	TextView tv_area,tv_recommend;
	/**
	 * `curTypeIndex` records which list the shared popup is showing (0 area, 2 star rating), so
	 * one click listener can tell the two apart; the `cur*Index` fields hold the popup position
	 * last picked, -1 before any pick.
	 */
	int curTypeIndex = -1,curAreaIndex = -1;
	String[] areaItems;
	/**
	 * Parallel to `areaItems`: the same index gives the region id to send, with "" at index 0 for
	 * the "全部" entry.
	 */
	String[] areaValueItems;
	String[] recommendItems = new String[]{ "全部", "五颗星", "四颗星", "三颗星", "两颗星", "一颗星" };
	/**
	 * Parallel to `recommendItems`; the value at the picked index becomes `recommend` when the
	 * filter button is pressed.
	 */
	String[] recommendValueItems = new String[]{ "", "5", "4", "3", "2", "1" };
	int curRecommendIndex = -1;
	/**
	 * Current filter values sent by `getRestaurantListByFilter`; they change only when the filter
	 * button is pressed, not when an item is picked.
	 */
	String areaId = "",recommend = "";
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_restaurant);
		
		appContext = (AppContext) getApplication();
		
		Intent intent = getIntent();
		try {
			// The keyword is URL-encoded once here and reused for every page request.
			condition = URLEncoder.encode(intent.getStringExtra("condition"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		module_top_left = (Button) findViewById(R.id.module_top_left);		
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener(){					
			public void onClick(View v) {
				finish();
			}
		});
		
		module_top_title = (TextView) findViewById(R.id.module_top_title);		
		module_top_title.setText("餐饮");
		
		module_top_right = (Button) findViewById(R.id.title_right_button);
		// The filter button is shown only when no keyword was given, matching the branch in
		// `loadLvRestaurantGuideData` that uses `areaId` and `recommend`.
		if(condition.equals("")){
			module_top_right.setVisibility(View.VISIBLE);
		}
		module_top_right.setText("筛选");
		module_top_right.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {		
				// Popup picks are only applied here, so browsing the popup alone never reloads;
				// the reload is a refresh (action 2) from page 1.
				if(curAreaIndex>-1){
					areaId = areaValueItems[curAreaIndex];
				}
				if(curRecommendIndex>-1){
					recommend = recommendValueItems[curRecommendIndex];
				}
				loadLvRestaurantGuideData(1, lvRestaurantGuideHandler, 2);
			}
		});
		
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_area.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {	
				// The region arrays stay null until the region load succeeds with at least one
				// region, so until then only a toast is shown.
				if(null!=areaItems && areaItems.length > 0){
					tv_area.setTextColor(Color.RED);
					curTypeIndex=0;
					mtitlePopupWindow.changeData(Arrays.asList(areaItems));
					mtitlePopupWindow.showAsDropDown(v);
				}else{
					UIHelper.ToastMessage(PoiRestaurant.this, "正在加载数据，请稍后...");
				}				
			}
		});
		
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		tv_recommend.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {	
				tv_recommend.setTextColor(Color.RED);					
				curTypeIndex=2;
				mtitlePopupWindow.changeData(Arrays.asList(recommendItems));
				mtitlePopupWindow.showAsDropDown(v);						
			}
		});
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 8 carries the region list; each region is shifted one slot up so index 0
				// can be the "全部" entry with value "". For example, 3 regions give arrays of
				// length 4.
				if(msg.what == 8 && msg.obj!=null){
					RegionList list = (RegionList)msg.obj;
					int size = list.getRegionList().size();	
					if(size>0){
						areaItems = new String[size+1];
						areaItems[0] = "全部";
						areaValueItems = new String[size+1];
						areaValueItems[0] = "";
						for(int i=0;i<size;i++){
							areaItems[i+1] = list.getRegionList().get(i).getName();
							areaValueItems[i+1] = list.getRegionList().get(i).getId();
						}
					}
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(PoiRestaurant.this);
				}
			}			
		};
		
		// `handler` is already assigned above, so the region thread has somewhere to post.
		loadRegionData();
		
		// The list view and footer must exist before `initRestaurantGuideListViewData`, which
		// builds the page handler from those views.
		initRestaurantGuideListView();
		initRestaurantGuideListViewData();
		initPopupView();
		
	}
	
	private void initPopupView(){
		mtitlePopupWindow = new MtitlePopupWindow(this);
		mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {						
			@Override
			public void onPopupWindowItemClick(int position) {
				// Position 0 clears the choice visually by restoring the placeholder label; the
				// stored index 0 still maps to the empty filter value.
				if (curTypeIndex == 0) {					
					curAreaIndex = position;
					if(curAreaIndex == 0){
						tv_area.setText("所在区域");
					}else{
						tv_area.setText(areaItems[curAreaIndex]);
					}
				} else if (curTypeIndex == 2) {
					curRecommendIndex = position;
					if(curRecommendIndex==0){
						tv_recommend.setText("推荐度");
					}else{
						tv_recommend.setText(recommendItems[curRecommendIndex]);
					}
				} 
			}
		});
		mtitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				// Both labels are reset because the dismiss listener does not know which of them
				// opened the popup.
				tv_area.setTextColor(getResources().getColor(R.color.black_gray));
				tv_recommend.setTextColor(getResources().getColor(R.color.black_gray));							
			}
		});
	}
	
	//初始化listview
	private void initRestaurantGuideListView(){
		
		//为listview设置Adapter
		lvRestaurantGuideAdapter = new ListViewRestaurantAdapter(this, lvRestaurantGuideData, R.layout.poi_restaurant_listitem);						
		lvRestaurantGuide_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvRestaurantGuide_foot_more = (TextView) lvRestaurantGuide_footer.findViewById(R.id.listview_foot_more);
		lvRestaurantGuide_foot_progress = (ProgressBar) lvRestaurantGuide_footer.findViewById(R.id.listview_foot_progress);
		lvRestaurantGuide = (PullToRefreshListView) findViewById(R.id.listview_restaurant_guide);
		lvRestaurantGuide.addFooterView(lvRestaurantGuide_footer);//添加底部视图,必须在设置Adapter前调用
		lvRestaurantGuide.setAdapter(lvRestaurantGuideAdapter);
		lvRestaurantGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is skipped along with the footer, which carries no restaurant. The
				// restaurant is taken from the tag on the row itself when it is a TextView,
				// otherwise from the tag on its name view.
				if(position == 0 || view == lvRestaurantGuide_footer){return;}												
				Restaurant restaurant = null;
				if(view instanceof TextView){
					restaurant = (Restaurant)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.tv_restaurant_name);
					restaurant = (Restaurant)tv.getTag();
				}
				if(restaurant == null) return;								
				UIHelper.showPoiRestaurantDetail(view.getContext(), restaurant.getId(),restaurant.getName(),restaurant.getGeography());
			}		
		});
		lvRestaurantGuide.setOnScrollListener(new AbsListView.OnScrollListener() {						
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh view keeps tracking scroll state.
				lvRestaurantGuide.onScrollStateChanged(view, scrollState);			
				//数据为空--不用继续下面代码了
				if(lvRestaurantGuideData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {							
					// The bottom is reached when the footer is the last visible position; any
					// exception while finding it counts as not at the bottom.
					if(view.getPositionForView(lvRestaurantGuide_footer) ==view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {						
					scrollEnd = false;
				}	
				
				int lvDataState = StringUtils.toInt(lvRestaurantGuide.getTag());
				// Only state 1 triggers a load. Setting the tag to 2 at once stops repeated scroll
				// events from starting duplicate page loads.
				if(scrollEnd && lvDataState == 1){
					lvRestaurantGuide.setTag(2);
					lvRestaurantGuide_foot_more.setText(R.string.load_ing);
					lvRestaurantGuide_foot_progress.setVisibility(View.VISIBLE);							
					// Assumes 10 items per page, the same `pageSize` given to `getLvHandler`. For
					// example, 20 items loaded gives page 3.
					int pageIndex = lvRestaurantGuideSumData/10 + 1;
					loadLvRestaurantGuideData(pageIndex, lvRestaurantGuideHandler,3);							
				}						
			}						
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvRestaurantGuide.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
			}
		});		
		lvRestaurantGuide.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLvRestaurantGuideData(1,lvRestaurantGuideHandler,2);															
			}
		});
	}
	
	private void handleLvData(int what, Object obj, int objtype,int actiontype){
		// `actiontype` is the action from the load request. Actions 1, 2 and 4 replace the list
		// with the new page; action 3 appends. `objtype` 5 marks a restaurant list, the only type
		// handled.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 5:
				RestaurantList plist = (RestaurantList)obj;
				lvRestaurantGuideSumData = what;
				if(actiontype == 2){
					if(lvRestaurantGuideData.size()>0){
						for(Restaurant post1 : plist.getRestaurantList()){
							boolean b = false;
							for(Restaurant post2 : lvRestaurantGuideData){
								if(post1.getId().equals(post2.getId())){
									b = true;	
									break;
								}
							}
							if(!b) newdata++;							
						}
					}
				}
				// On replace, the running count restarts at this page's size.
				lvRestaurantGuideData.clear();//先清除原有数据
				lvRestaurantGuideData.addAll(plist.getRestaurantList());						
				break;
			}
			break;
		case 3:
			switch (objtype) {
			case 5:
				RestaurantList plist = (RestaurantList)obj;
				// The count grows by the full page size even when some items are skipped as
				// duplicates.
				lvRestaurantGuideSumData+= what;
				if(lvRestaurantGuideData.size() > 0){
					// Only restaurants whose id is not already in the list are added. For example,
					// a list holding A and B plus a page of B and C gains only C.
					for(Restaurant post1 : plist.getRestaurantList()) {
						boolean b = false;
						for(Restaurant post2 : lvRestaurantGuideData){
							if(post1.getId().equals(post2.getId())){
								b = true;	
								break;
							}
						}
						if(!b) lvRestaurantGuideData.add(post1);
					}
				}else{
					lvRestaurantGuideData.addAll(plist.getRestaurantList());	
				}						
				break;
			}
			break;
		}		
	}
	
	private void loadLvRestaurantGuideData(final int pageIndex,final Handler handler,final int action){	
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 2 (refresh) and 3 (next page) pass true to the data calls; other actions
				// pass false.
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					if(!condition.equals("")){
						RestaurantList list = appContext.getRestaurantList(pageIndex,condition,isRefresh);
						// `what` carries the number of items on the page, so the handler can
						// compare it with the page size; -1 marks a failure with the AppException
						// in `obj`.
						msg.what = list.getRestaurantList().size();
						msg.obj = list;
					}else{					
						RestaurantList list = appContext.getRestaurantListByFilter(pageIndex,areaId,recommend,isRefresh);
						msg.what = list.getRestaurantList().size();
						msg.obj = list;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// `arg1` and `arg2` carry the action and object type that `handleLvData` expects.
				msg.arg1 = action;
				msg.arg2 = 5;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void initRestaurantGuideListViewData(){							
		lvRestaurantGuideHandler = getLvHandler(lvRestaurantGuide, lvRestaurantGuideAdapter,lvRestaurantGuide_foot_more, lvRestaurantGuide_foot_progress, 10);

		//加载餐饮数据
		if(lvRestaurantGuideData.isEmpty()){
			loadLvRestaurantGuideData(1, lvRestaurantGuideHandler,2);						
		} 						
	}
	
	
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				// A page shorter than `pageSize` means the end was reached (state 3). A full page
				// means more may follow (state 1). A larger count leaves the state unchanged.
				if(msg.what >= 0){
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);						
					if(msg.what < pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//有异常
					lv.setTag(1);
					more.setText(R.string.load_error);		
					((AppException) msg.obj).makeToast(PoiRestaurant.this);
				}
				// An empty adapter overrides the states above with state 4 and the empty text.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Pull and filter refreshes (2) close the refresh header with an update time.
				// Action 4 closes it without one. Both scroll back to the top.
				if(msg.arg1 == 2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);	
				}else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);	
				}
			}
		};
	}
	
	private void loadRegionData(){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					RegionList list = appContext.getRegionList();
					// Message 8 is the code that `handler` checks for region data.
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
		// Releases the cached bitmap for each URL listed in the adapter's static `urlList` before
		// asking for garbage collection.
		for(String url : ListViewRestaurantAdapter.urlList){
			BitmapManager.FreeBitmapByKey(url);			
		}    
	    System.gc();	    
		super.onDestroy();
	}
}
