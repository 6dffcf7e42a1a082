/*
 * Shows a paged shopping list, loading pages of 10 on background threads and handing the results
 * to the UI thread through Handlers. With a non-empty condition extra, the list is searched by
 * that condition. With no condition, a filter button appears and the list is filtered by an area
 * chosen from a region list loaded at start. Action codes run through every load: 1 is the first
 * load, 2 is a refresh and 3 is scroll paging. The list view's tag holds the load state the scroll
 * listener reads: 1 more, 2 loading, 3 all loaded, 4 empty.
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
import com.cyvetix.walktravel.adapter.ListViewBusinessAdapter;
import com.cyvetix.walktravel.bean.Business;
import com.cyvetix.walktravel.bean.BusinessList;
import com.cyvetix.walktravel.bean.Region;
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

public class PoiBusiness extends BaseActivity {
	
	private AppContext appContext; 
	private ListViewBusinessAdapter lvBusinessGuideAdapter;
	private List<Business> lvBusinessGuideData = new ArrayList<Business>();
	private View lvBusinessGuide_footer;
	private TextView lvBusinessGuide_foot_more;
	private ProgressBar lvBusinessGuide_foot_progress;
	private PullToRefreshListView lvBusinessGuide;
	private Handler lvBusinessGuideHandler;
	private int lvBusinessGuideSumData;
	Button module_top_left;
	Button module_top_right;
	TextView module_top_title;
	MtitlePopupWindow mtitlePopupWindow;
	LinearLayout quick_filter_container;
	TextView tv_area;
	String condition="";
	String[] areaItems;
	String[] areaValueItems;
	int curTypeIndex=-1;
	int curAreaIndex=-1;
	String areaId="";
	
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_business);
		appContext = (AppContext)getApplication();
		Intent intent = getIntent();
		
		try {
			// The extra must be present, because URLEncoder.encode throws NullPointerException on
			// null. If encoding fails, condition stays "", which selects filter mode.
			condition = URLEncoder.encode(intent.getStringExtra("condition"),"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		module_top_left=(Button)findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PoiBusiness.this.finish();
			}
		});	
		module_top_title =(TextView)findViewById(R.id.module_top_title);
		module_top_title.setText("购物");
		module_top_right =(Button)findViewById(R.id.title_right_button);
		// The filter button is made visible only in filter mode, that is, when no condition was
		// passed.
		if(condition.equals("")){
			module_top_right.setVisibility(View.VISIBLE);
		}
		module_top_right.setText("筛选");
		module_top_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// curAreaIndex -1 means nothing was picked, so the previous areaId is kept. Index
				// 0 maps to "", which means all areas.
				if(curAreaIndex>-1){
					areaId = areaValueItems[curAreaIndex];
				}
				// 2: 刷新
				loadLvBusinessGuideData(1, lvBusinessGuideHandler, 2);
			}
		});
		tv_area = (TextView)findViewById(R.id.tv_area);
		tv_area.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				
				// areaItems stays null until the region thread delivers. curTypeIndex=0 marks the
				// popup as showing areas, which the item-click listener checks.
				if(areaItems!=null && areaItems.length>0){
					tv_area.setTextColor(Color.RED);
					curTypeIndex=0;
					mtitlePopupWindow.changeData(Arrays.asList(areaItems));
					mtitlePopupWindow.showAsDropDown(v);
				}else{
					UIHelper.ToastMessage(PoiBusiness.this, "正在加载数据，请稍后...");
				}
			}
		});	
		// This Handler must exist before loadRegionData starts, because that thread posts to it.
		// It is created on the UI thread, so handleMessage runs there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// 8: 区域数据加载完成
				if(msg.what==8 && msg.obj!=null){
					RegionList regions = (RegionList)msg.obj;
					int regionCount = regions.getRegionList().size();
					if(regionCount>0){
						// Example: 3 regions give arrays of length 4, with "全部"/"" at index 0 and
						// the regions at 1 to 3. With 0 regions the arrays stay null, and a tap
						// keeps showing the loading toast.
						areaItems=new String[regionCount+1];
						areaItems[0]="全部";
						areaValueItems=new String[regionCount+1];
						areaValueItems[0]="";
						for(int i=0;i<regionCount;i++){
							areaItems[i+1]=regions.getRegionList().get(i).getName();
							areaValueItems[i+1]=regions.getRegionList().get(i).getId();
						}					

					}
				}else if(msg.what==-1){
					((AppException)msg.obj).makeToast(PoiBusiness.this);
				}
			}
		};		
		// initBusinessGuideListView must come before initBusinessGuideListViewData, which passes
		// its views and adapter to getLvHandler.
		loadRegionData();
		initBusinessGuideListView();
		initBusinessGuideListViewData();
		initPopupView();	

	}
	
	private void initPopupView() {
		mtitlePopupWindow = new MtitlePopupWindow(this);
		mtitlePopupWindow
				.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
					@Override
					public void onPopupWindowItemClick(int position) {
						// Picking an item only stores the index and updates the label. The filter
						// is applied when the right button is pressed.
						if(curTypeIndex==0){
							curAreaIndex=position;
							if(curAreaIndex==0){
								tv_area.setText("所在区域");
							}else{
								tv_area.setText(areaItems[curAreaIndex]);
							}
						}
					}
				});		
		mtitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				tv_area.setTextColor(getResources().getColor(R.color.black_gray));
				
			}
		});
		
	}	
	private void initBusinessGuideListView() {
		lvBusinessGuideAdapter = new ListViewBusinessAdapter(this, lvBusinessGuideData,R.layout.poi_business_listitem);		
		lvBusinessGuide_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBusinessGuide_foot_more = (TextView)lvBusinessGuide_footer.findViewById(R.id.listview_foot_more);
		lvBusinessGuide_foot_progress = (ProgressBar)lvBusinessGuide_footer.findViewById(R.id.listview_foot_progress);
		
		lvBusinessGuide = (PullToRefreshListView)findViewById(R.id.listview_business_guide);
		lvBusinessGuide.addFooterView(lvBusinessGuide_footer);//添加底部视图  必须在setAdapter前
		lvBusinessGuide.setAdapter(lvBusinessGuideAdapter);	
		lvBusinessGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	// 点击头部、底部栏无效
	if (position == 0|| view == lvBusinessGuide_footer)return;			
	// Position 0 is the pull-to-refresh header. The Business is read from the tag of the row or of
	// its name TextView, and nothing opens when no tag is set.
	Business business = null;						
	//判断是否是TextView
	if(view instanceof TextView){
		business = (Business)view.getTag();
	}else{
		TextView tv = (TextView)view.findViewById(R.id.tv_business_name);  
		business = (Business)tv.getTag();
	}		
	if(business != null){
		UIHelper.showPoiBusinessDetail(view.getContext(),business.getId(), business.getName(), business.getGeography());
	}
}
		});
		lvBusinessGuide.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {			
				lvBusinessGuide.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}	
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvBusinessGuide.onScrollStateChanged(view, scrollState);
				//数据为空--不用继续下面代码了
				if(lvBusinessGuideData.isEmpty()) return;			
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// If the footer is not attached, the lookup can fail, and the catch treats
					// that as not at the end.
					if(view.getPositionForView(lvBusinessGuide_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}			
				// Paging starts only at the bottom while the state is 1. The state moves to 2
				// right away, so repeated scroll events don't start duplicate loads.
				int lvDataState = StringUtils.toInt(lvBusinessGuide.getTag());
				// 1: 还有更多数据
				if(scrollEnd && lvDataState==1)
				{
					// 2: 加载中
					lvBusinessGuide.setTag(2);
					// The next page comes from the row count received so far. For example, 20 rows
					// give pageIndex 2 and a request for page 3.
					lvBusinessGuide_foot_more.setText(R.string.load_ing);
					lvBusinessGuide_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvBusinessGuideSumData/10;	
					// 3: 滚动加载
					loadLvBusinessGuideData(pageIndex+1, lvBusinessGuideHandler, 3);
				}
			}
		});
		lvBusinessGuide.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() { 
			@Override
			public void onRefresh() {
				loadLvBusinessGuideData(1, lvBusinessGuideHandler, 2);	
			}
		});
	}

	/**
	 * what is the page's row count, objtype 2 means a BusinessList, and actiontype is the load
	 * action. Actions 1, 2 and 4 replace the list and reset the row count. Action 3 appends only
	 * rows whose id is not already shown.
	 */
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		switch (actiontype) {
		case 1:
		case 2:
			case 4:
				int newdata = 0;
				switch (objtype) {
				case 2:
					BusinessList plist = (BusinessList)obj;					
					lvBusinessGuideSumData = what;
					if(actiontype == 2){
						if(lvBusinessGuideData.size() > 0){							
							for(Business post1 : plist.getBusinessList()){
								boolean b = false;
								for(Business post2 : lvBusinessGuideData){
									if(post1.getId().equals(post2.getId())){
										b = true;								
										break;
									}
								}
								if(!b) newdata++;
							}
						}
					}
					lvBusinessGuideData.clear();//先清除原有数据
					lvBusinessGuideData.addAll(plist.getBusinessList());
					break;
				}
			break;
		case 3:
			switch (objtype) {
			case 2:
				BusinessList plist = (BusinessList)obj;
				// The count grows by the full page size even when some rows were skipped as
				// duplicates, so paging keeps moving forward.
				lvBusinessGuideSumData+= what;
				if(lvBusinessGuideData.size() > 0){							
					for(Business post1 : plist.getBusinessList()){
						boolean b = false;
						for(Business post2 : lvBusinessGuideData){
							if(post1.getId().equals(post2.getId())){
								b = true;								
								break;
							}
						}
						if(!b) lvBusinessGuideData.add(post1);
					}
				}else{
					lvBusinessGuideData.addAll(plist.getBusinessList());
				}
				break;
			}
			break;
		}		
	}
	
	/**
	 * Both refresh (2) and scroll paging (3) pass isRefresh=true to the app context. The message's
	 * what carries the row count, or -1 with the AppException as obj.
	 */
	private void loadLvBusinessGuideData(final int pageIndex,final Handler handler,final int action){
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					if(!condition.equals("")){
						BusinessList list = appContext.getBusinessList( pageIndex,condition,isRefresh);
						msg.what = list.getBusinessList().size();
						msg.obj = list;
					}else{
						BusinessList list = appContext.getBusinessListByFilter(pageIndex,areaId,isRefresh);
						msg.what = list.getBusinessList().size();
						msg.obj = list;
					}
	            } catch (AppException e) {
	            	e.printStackTrace();
	                msg.what = -1;
	                msg.obj = e;
	            }
				msg.arg1 = action;//告知handler当前action
				msg.arg2 = 2;//告知handler 列表数据类型			
				handler.sendMessage(msg);
			}
		}.start();
	}
	private void initBusinessGuideListViewData() {
		lvBusinessGuideHandler = this.getLvHandler(lvBusinessGuide, lvBusinessGuideAdapter, lvBusinessGuide_foot_more, lvBusinessGuide_foot_progress, 10);
		//加载列表	
		if(lvBusinessGuideData.isEmpty()){
			// 1: 初始加载
			loadLvBusinessGuideData(1, lvBusinessGuideHandler, 1);
		}
	}
	/**
	 * Sorts each result against the page size. For example, 7 rows out of 10 set state 3 (all
	 * loaded), and exactly 10 set state 1 (more). An error also sets state 1, so scrolling can
	 * retry. An empty adapter then overrides all of these with state 4.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what >= 0){
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if(msg.what < pageSize){
						// 3: 数据已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){//当前pageIndex可能有新数据
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what==-1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(PoiBusiness.this);
				}
				if(adapter.getCount()==0){
					// 4: 无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A refresh (arg1 2) closes the pull header with an update label and the current
				// time. Action 4 closes it without a label.
				if(msg.arg1==2){
					lv.onRefreshComplete(PoiBusiness.this.getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);	
				}else if(msg.arg1==4){
					lv.onRefreshComplete();
					lv.setSelection(0);		
				}
				
			}
		};
		
	}	
	
/**
 * Loads the regions for the area popup on a background thread and sends them to handler as what 8,
 * or as -1 with the exception.
 */
private void loadRegionData() {
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					RegionList regions = appContext.getRegionList();
					msg.what = 8;
					msg.obj = regions;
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
		
		// urlList is a static list on the adapter class. Each URL in it is used as a key to free a
		// cached bitmap before the activity is destroyed.
		for(String url:ListViewBusinessAdapter.urlList){
			BitmapManager.FreeBitmapByKey(url);
		}
		super.onDestroy();
	}
}
