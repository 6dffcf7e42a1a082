/*
 * Shows a feature's attribute name/value pairs as a list in a popup at a screen position. Callers
 * add rows with additem and then call show, which binds every row collected so far and opens the
 * popup. Rows are only ever added, so calling show twice also repeats the earlier rows.
 */
package com.cyvetix.walktravel.supermap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cyvetix.walktravel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 点击要素弹出的属性列表
 */
public class QueryInfoBubble {
	Context mContext;
	View mView;
	ListView lst_queryinfo;
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	@SuppressLint("InflateParams")
	public QueryInfoBubble(Context context) {
		mContext = context;
		// Inflated without a parent because the view becomes the content of the popup.
		mView = LayoutInflater.from(mContext).inflate(R.layout.ctr_queryinfolist, null);
		lst_queryinfo = (ListView) mView.findViewById(R.id.lst_queryinfo);
	}

	public void additem(String name, String value) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("name", name);
		item.put("value", value);
		items.add(item);
	}

	public void show(View targetView, float x, float y) {
		lst_queryinfo.setAdapter(new SimpleAdapter(mContext, items, R.layout.ctr_queryinfolistitem,
				new String[] { "name", "value" }, new int[] { R.id.txt_queryinfoname, R.id.txt_queryinfovalue }));
		// The final true makes the popup focusable, so it receives key events such as Back.
		PopupWindow popup = new PopupWindow(mView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside close the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// x and y are pixel offsets from the top-left of the window that holds targetView,
		// truncated to int.
		popup.showAtLocation(targetView, Gravity.LEFT | Gravity.TOP, (int) x, (int) y);
	}
}
