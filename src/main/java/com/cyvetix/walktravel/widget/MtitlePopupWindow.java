/*
 * A full-width popup that lists string choices. changeData refills the list in place, and an item
 * click dismisses the popup and then reports the item's position to the registered listener. That
 * position is an index into the list last passed to changeData.
 */
package com.cyvetix.walktravel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvetix.walktravel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件的下拉弹出列表：点击一项后回调其位置并关闭，点击外部也会关闭
 */
public class MtitlePopupWindow extends PopupWindow {

	public interface OnPopupWindowClickListener {
		void onPopupWindowItemClick(int position);
	}

	private List<String> data = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private OnPopupWindowClickListener listener;

	public MtitlePopupWindow(Activity activity) {
		// The final true makes the window focusable, so it takes key events such as back.
		super(activity.getLayoutInflater().inflate(R.layout.filter_popup_container2, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击外部才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);

		// The adapter wraps data itself, so changeData must change this list, not replace it, for
		// notifyDataSetChanged to show the new items.
		adapter = new ArrayAdapter<String>(activity, R.layout.popupwindow_item, R.id.popup_item, data);
		ListView listView = (ListView) getContentView().findViewById(R.id.popupwindow);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the callback, so the listener runs with the popup already
				// closed.
				dismiss();
				// Without a listener, an item click only closes the popup.
				if (listener != null)
					listener.onPopupWindowItemClick(position);
			}
		});
	}

	public void changeData(List<String> list) {
		// The items are copied into data, so later changes to the caller's list do not reach the
		// popup.
		data.clear();
		data.addAll(list);
		adapter.notifyDataSetChanged();
	}

	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
		this.listener = listener;
	}
}
