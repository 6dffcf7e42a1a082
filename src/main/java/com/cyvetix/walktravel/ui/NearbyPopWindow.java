/*
 * Shows a dropdown list of nearby places, each given as one comma-separated string. Tapping a row
 * parses its string, opens the detail screen for its type, and then closes the popup.
 * showPopupWindow toggles the popup open and shut over an anchor view.
 */
package com.cyvetix.walktravel.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.ListViewNearbyAdapter;
import com.cyvetix.walktravel.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class NearbyPopWindow extends PopupWindow {

	private View conentView;
    ListView list;
    ListViewNearbyAdapter adapter;

    Context context;
    List<String> items=new ArrayList<String>();
    int flag=0;
    public NearbyPopWindow(final Activity context,List<String> items,int flag) {
    	this.items=items;
    	this.context=context;
    	this.flag=flag;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.nearby_popup_dialog, null);

        // Popup width is half the screen plus 100 px; for example, a 720 px screen gives 460.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w/2 +100);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        // A colour with zero alpha makes the background transparent. A non-null background is what
        // lets a focusable, outside-touchable PopupWindow close on outside touches and on back.
        ColorDrawable dw = new ColorDrawable(0x000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwindow_animation);
        
       list=(ListView)conentView.findViewById(R.id.mListView);
        // The adapter gets the popup itself and the flag as well as the strings.
        adapter=new ListViewNearbyAdapter(context,items,NearbyPopWindow.this, flag);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		String obj = items.get(position);
        		// Rows are laid out as type,id,geoWkt,preview,name, for example "spot,7,POINT(1
        		// 2),a.jpg,Lake". The -1 limit keeps trailing empty fields, so "hotel,3,POINT(1
        		// 2),," still has index 4. A string with fewer than five fields throws
        		// ArrayIndexOutOfBoundsException.
        		String []detailInfo=obj.split(",",-1);
        		String type = detailInfo[0];
        		String id2 = detailInfo[1];
        		String geoWkt =detailInfo[2];
        		String preview = detailInfo[3];
				String name = detailInfo[4];
				// Only spots use the preview field. An unknown type opens nothing, but the popup
				// is still dismissed below.
				if(type.equals("spot")){
					
					UIHelper.showPoiSpotAreaDetail(context,id2,name,geoWkt,preview);
				}else if(type.equals("hotel")){
					UIHelper.showPoiHotelDetail(
							context,id2,
							name,geoWkt);
				}else if(type.equals("restaurant")){
					UIHelper.showPoiRestaurantDetail(context,id2,
							name,geoWkt);
				}else if(type.equals("business")){
					
					UIHelper.showPoiBusinessDetail(context,id2,
							name,geoWkt);
				}else if(type.equals("infrastructure")){
					UIHelper.showPoiInfrastructureDetail(context,id2,
							name,geoWkt);
				}
				NearbyPopWindow.this.dismiss();
        	}
        	

        });
        

    }
	public void showPopupWindow(View parent) {
		if(!this.isShowing()){
			// The x offset is half the anchor's layout-params width. If that width is MATCH_PARENT
			// (-1) or WRAP_CONTENT (-2), integer division gives 0 or -1.
			this.showAsDropDown(parent, parent.getLayoutParams().width/2, 5);
		}else{
			this.dismiss();
		}
	}
}
