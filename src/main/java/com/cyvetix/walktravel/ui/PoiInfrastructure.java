/*
 * Shows a paged list of public-service infrastructure points, either for a search condition passed
 * in the Intent or filtered by an area the user picks. Background threads fetch the area list and
 * each page, then post the result to main-thread Handlers. The list Handler hands each page to
 * handleLvData, which fills the shared list behind the adapter, and then updates the footer text
 * and the list's tag: 1 = more pages, 2 = loading, 3 = all loaded, 4 = empty.
 * initInfrastructureGuideListView must run before initInfrastructureGuideListViewData, because
 * getLvHandler captures the list, adapter and footer views it creates.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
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
import com.cyvetix.walktravel.adapter.ListViewInfrastructureAdapter;
import com.cyvetix.walktravel.bean.AreaList;
import com.cyvetix.walktravel.bean.Infrastructure;
import com.cyvetix.walktravel.bean.InfrastructureList;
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

public class PoiInfrastructure extends BaseActivity{
	private AppContext appContext;
	
	private PullToRefreshListView lvInfrastructureGuide;
	private ListViewInfrastructureAdapter lvInfrastructureGuideAdapter;
	/**
	 * Backing list shared with the adapter; only handleLvData changes it, on the main thread, and
	 * each change is followed by notifyDataSetChanged in the list Handler.
	 */
	private List<Infrastructure> lvInfrastructureGuideData=new ArrayList<Infrastructure>();
	
	Handler handler;
	private Handler lvInfrastructureGuideHandler;
	/**
	 * Rows fetched so far, counting duplicates; the next page index is derived from it assuming 10
	 * rows per page.
	 */
	private int lvInfrastructureGuideSumData;
	private TextView lvInfrastructureGuide_foot_more;
	private ProgressBar lvInfrastructureGuide_foot_progress;
	private View lvInfrastructureGuide_footer;

	String condition="";
	
	/**
	    * title
	    */
	Button module_top_left;
	TextView module_top_title;
	TextView tv_spots;
	LinearLayout quick_filter_container;
	Button module_top_right;
	MtitlePopupWindow mtitlePopupWindow;
	/**
	 * Parallel arrays: a label at index i matches the area id at the same index, and index 0 is
	 * the "all" entry with an empty id.
	 */
	String[] spotsItems;
	String[] spotsValueItems;
	/**
	 * Set to 0 when the popup is opened with the area list, so item clicks are read as area
	 * choices.
	 */
	int curTypeIndex=-1;
	int curspotsIndex=-1;
	String spotsId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_infrastructure);
		appContext=(AppContext) getApplication();
		Intent intent=this.getIntent();
		try {
			// On failure condition stays empty. An empty condition selects filter mode here and in
			// loadLvInfrastructureGuideData.
			condition=URLEncoder.encode(intent.getStringExtra("condition"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		module_top_left=(Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		module_top_title=(TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("公共服务");

		module_top_right= (Button) findViewById(R.id.title_right_button);
		// The filter button is shown only in filter mode; with a condition, pages are fetched by
		// that condition and spotsId is ignored.
		if(condition.equals("")){
			module_top_right.setVisibility(View.VISIBLE);
		}

		module_top_right.setText("筛选");
		module_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no area was picked, curspotsIndex is still -1 and spotsId keeps its previous
				// value. Picking "全部" gives an empty id. The filtered load restarts at page 1 as a
				// refresh.
				if(curspotsIndex>-1){
					spotsId=spotsValueItems[curspotsIndex];
				}
				loadLvInfrastructureGuideData(1, lvInfrastructureGuideHandler, 2);
			}
		});

		tv_spots=(TextView) findViewById(R.id.tv_spots);
		tv_spots.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// spotsItems stays null until the area list arrives with at least one area, so
				// until then a wait message is shown instead of the popup.
				if(spotsItems!=null&&spotsItems.length>0){
					tv_spots.setTextColor(android.graphics.Color.RED);
					curTypeIndex=0;
					mtitlePopupWindow.changeData(Arrays.asList(spotsItems));
					mtitlePopupWindow.showAsDropDown(v);
				}else{
					UIHelper.ToastMessage(PoiInfrastructure.this, "正在加载数据，请稍后...");
				}
			}
		});

		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Failures arrive with what -1 and are shown, leaving spotsItems null.
				case 9:
					if(msg.obj!=null){
						AreaList spots = (AreaList)msg.obj;
						int size=spots.getAreaList().size();
						if(size>0){
							spotsItems=new String[size+1];
							spotsItems[0]="全部";
							spotsValueItems=new String[size+1];
							spotsValueItems[0]="";
							for(int i=0;i<size;i++){
								spotsItems[i+1]=spots.getAreaList().get(i).getName();
								spotsValueItems[i+1]=spots.getAreaList().get(i).getId();
							}
						}
					}
					break;
				case -1:
					((AppException)msg.obj).makeToast(PoiInfrastructure.this);
					break;
				default:
					break;
				}
			}
		};
		loadSpotsData();

		initInfrastructureGuideListView();
		initInfrastructureGuideListViewData();


		initPopupView();
	}

	private void initPopupView() {
		mtitlePopupWindow=new MtitlePopupWindow(this);
		mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
			@Override
			public void onPopupWindowItemClick(int position) {
				// position indexes spotsItems directly because the popup was filled from that
				// array; choosing 0 restores the default label.
				if(curTypeIndex==0){
					curspotsIndex=position;
					if(curspotsIndex==0){
						tv_spots.setText("所在区域");
					}else{
						tv_spots.setText(spotsItems[curspotsIndex]);
					}
				}
			}
		});
		mtitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the red highlight set when the popup opened.
				tv_spots.setTextColor(getResources().getColor(R.color.black_gray));
			}
		});
	}

	private void initInfrastructureGuideListView(){
		lvInfrastructureGuideAdapter=new ListViewInfrastructureAdapter(this, lvInfrastructureGuideData, R.layout.poi_infrastructure_listitem);
		lvInfrastructureGuide_footer=getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvInfrastructureGuide_foot_more=(TextView) lvInfrastructureGuide_footer.findViewById(R.id.listview_foot_more);
		lvInfrastructureGuide_foot_progress=(ProgressBar) lvInfrastructureGuide_footer.findViewById(R.id.listview_foot_progress);
		lvInfrastructureGuide=(PullToRefreshListView) findViewById(R.id.listview_infrastructure_guide);
		lvInfrastructureGuide.addFooterView(lvInfrastructureGuide_footer);
		lvInfrastructureGuide.setAdapter(lvInfrastructureGuideAdapter);
		lvInfrastructureGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer row are ignored. The item is read from the tag of the
				// row itself when the row is a TextView, otherwise from the tag of its name
				// TextView.
				if(position==0||view==lvInfrastructureGuide_footer) return;
				Infrastructure infrastructure=null;
				if(view instanceof TextView){
					infrastructure=(Infrastructure)view.getTag();
				}else{
					TextView tv=(TextView)view.findViewById(R.id.tv_infrastructure_name);
					infrastructure=(Infrastructure)tv.getTag();
				}
				if(infrastructure==null) return;
				UIHelper.showPoiInfrastructureDetail(view.getContext(), infrastructure.getId(),infrastructure.getName(),infrastructure.getGeography());
			}
		});
		lvInfrastructureGuide.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvInfrastructureGuide.onScrollStateChanged(view, scrollState);
				if(lvInfrastructureGuideData.isEmpty()) return;
				boolean scrollEnd = false;
				try {
					// getPositionForView may throw; the exception is swallowed, so scrollEnd stays
					// false and no page loads.
					if(view.getPositionForView(lvInfrastructureGuide_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {}
				// Loading only starts in state 1. Setting 2 first stops later scroll events from
				// starting a second load of the same page. With 20 rows fetched, the next page is
				// 20/10+1 = 3.
				int lvDataState = StringUtils.toInt(lvInfrastructureGuide.getTag());
				if(scrollEnd && lvDataState == 1)
				{
					lvInfrastructureGuide.setTag(2);
					lvInfrastructureGuide_foot_more.setText(R.string.load_ing);
					lvInfrastructureGuide_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvInfrastructureGuideSumData/10+1;
					loadLvInfrastructureGuideData(pageIndex, lvInfrastructureGuideHandler, 3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvInfrastructureGuide.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvInfrastructureGuide.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLvInfrastructureGuideData(1, lvInfrastructureGuideHandler, 2);
			}
		});
	}
	/**
	 * what is the page's row count and objtype 4 is the only handled type. Actions 1, 2 and 4
	 * replace the list and reset the count to this page. Action 3 appends only rows whose id is
	 * not already listed, but adds the full page size to the count. For example, 10 listed rows
	 * and a page of 10 with 2 known ids give 18 rows, a count of 20 and next page 3.
	 */
	private void handleLvData(int what,Object obj,int objtype,int actiontype){
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 4:
				InfrastructureList plist = (InfrastructureList)obj;
				lvInfrastructureGuideSumData = what;
				if(actiontype == 2){
					if(lvInfrastructureGuideData.size() > 0){
						for(Infrastructure post1 : plist.getInfrastructureList()){
							boolean b = false;
							for(Infrastructure post2 : lvInfrastructureGuideData){
								if(post1.getId().equals(post2.getId())){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}
				}
				lvInfrastructureGuideData.clear();//先清除原有数据
				lvInfrastructureGuideData.addAll(plist.getInfrastructureList());
				break;
			}
			break;
		case 3:
			switch (objtype) {
			case 4:
				InfrastructureList plist = (InfrastructureList)obj;
				lvInfrastructureGuideSumData+= what;
				if(lvInfrastructureGuideData.size() > 0){
					for(Infrastructure post1 : plist.getInfrastructureList()){
						boolean b = false;
						for(Infrastructure post2 : lvInfrastructureGuideData){
							if(post1.getId().equals(post2.getId())){
								b = true;
								break;
							}
						}
						if(!b) lvInfrastructureGuideData.add(post1);
					}
				}else{
					lvInfrastructureGuideData.addAll(plist.getInfrastructureList());
				}
				break;
			}
			break;
		}
	}
	/**
	 * Runs off the main thread. Actions 2 and 3 ask for fresh data. The message carries the row
	 * count (or -1 with the AppException) in what, the action in arg1 and object type 4 in arg2.
	 */
	private void loadLvInfrastructureGuideData(final int pageIndex,final Handler handler,final int action){
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					if(!condition.equals("")){
						InfrastructureList infrastructureList = appContext.getInfrastructureList(pageIndex, condition, isRefresh);
						msg.what = infrastructureList.getInfrastructureList().size();
						msg.obj = infrastructureList;
					}else{
						InfrastructureList infrastructureList=appContext.getInfrastructureListByFilter(pageIndex,spotsId,isRefresh);
						msg.what = infrastructureList.getInfrastructureList().size();
						msg.obj = infrastructureList;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//通知handler当前操作状态
				msg.arg2 = 4;
				handler.sendMessage(msg);//结束后调用数据处理
			}
		}.start();
	}
	/**
	 * Page size 10 here must match the /10 used for page numbers on scroll. Page 1 is loaded as
	 * action 1 only while the list is empty.
	 */
	private void initInfrastructureGuideListViewData(){
		lvInfrastructureGuideHandler = this.getLvHandler(lvInfrastructureGuide, lvInfrastructureGuideAdapter, lvInfrastructureGuide_foot_more, lvInfrastructureGuide_foot_progress, 10);

		if(lvInfrastructureGuideData.isEmpty()){
			loadLvInfrastructureGuideData(1, lvInfrastructureGuideHandler, 1);
		}
	}
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				// A page shorter than pageSize means the end was reached (state 3); a full page
				// allows more (state 1). After an error the state returns to 1 so the next scroll
				// to the end retries.
				if(msg.what >= 0){
					handleLvData(msg.what,msg.obj, msg.arg2, msg.arg1);//传入执行动作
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
					((AppException)msg.obj).makeToast(PoiInfrastructure.this);
				}
				// An empty adapter overrides the other states with 4 and the empty text, including
				// after an error.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Only refreshes (action 2) and action 4 end the pull-to-refresh header and scroll
				// back to the top; refreshes also show the update time.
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

	/**
	 * Fetches every area off the main thread and posts what 9 with the AreaList, or -1 with the
	 * exception, to handler, which must already be assigned.
	 */
	private void loadSpotsData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AreaList spots = appContext.getAllAreaList();
					msg.what = 9;
					msg.obj = spots;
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
		// Frees the cached bitmaps for every URL recorded in the adapter's static urlList before
		// the activity goes away.
		for(String url:ListViewInfrastructureAdapter.urlList){
			BitmapManager.FreeBitmapByKey(url);
		}
		System.gc();
		super.onDestroy();
	}
}
