/*
 * Binds the caller's list of string maps to item_weather rows. The list is held, not copied, so
 * changes show after the caller notifies the adapter.
 */
package com.cyvetix.walktravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvetix.walktravel.R;

import java.util.HashMap;
import java.util.List;

/**
 * 城市查询结果列表的适配器：每行显示省份、地区和城市名
 */
public class WeatherAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<HashMap<String, String>> list;

	public WeatherAdapter(Context context, List<HashMap<String, String>> list) {
		this.listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is offered; attachToRoot false leaves attaching
			// the row to the list.
			convertView = listContainer.inflate(R.layout.item_weather, parent, false);
		}
		HashMap<String, String> map = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// Fields are joined with single spaces; a missing key prints as null, e.g. "A null C" when
		// district_cn is absent.
		name.setText(map.get("province_cn") + " " + map.get("district_cn") + " " + map.get("name_cn"));
		return convertView;
	}
}
