/*
 * Feeds a ListView with rows built from a public list of string-keyed maps, one map per row, each
 * row inflated from the layout id given to the constructor. Callers fill or change lvBeaconsData
 * and then notify the adapter. getCount reads the list's size, and getView reads the map at the
 * given position. Each row exposes its map through the tag on its name view.
 */
package com.cyvetix.walktravel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvetix.walktravel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotPointListAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * Callers own and change this list. It starts empty, so the list shows no rows until entries
	 * are added. Each map needs non-null ItemName, ItemDistance and ItemContent values, or getView
	 * throws when it calls toString.
	 */
	public List<Map<String, Object>> lvBeaconsData;

	public final class ViewHolder {
		// 自定义控件集合
		public TextView tv_beacon_list_item_fragment_name;
		public TextView tv_beacon_list_item_fragment_distance;
		public TextView tv_beacon_list_item_fragment_content;
	}

	public HotPointListAdapter(Context context, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.lvBeaconsData = new ArrayList<Map<String, Object>>();
	}

	@Override
	public int getCount() {
		return lvBeaconsData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId always returns 0, so a row's data is
		// reached through the map tagged on its name view.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and any recycled convertView passed in is replaced,
		// so each bind builds fresh child views.
		convertView = listContainer.inflate(this.itemViewResource, null);

		holder.tv_beacon_list_item_fragment_name = (TextView) convertView
				.findViewById(R.id.tv_beacon_list_item_fragment_name);
		holder.tv_beacon_list_item_fragment_distance = (TextView) convertView
				.findViewById(R.id.tv_beacon_list_item_fragment_distance);
		holder.tv_beacon_list_item_fragment_content = (TextView) convertView
				.findViewById(R.id.tv_beacon_list_item_fragment_content);

		// 设置控件集到convertView
		convertView.setTag(holder);

		Map<String, Object> map = lvBeaconsData.get(position);
		holder.tv_beacon_list_item_fragment_name
				.setText(lvBeaconsData.get(position).get("ItemName")
						.toString());
		holder.tv_beacon_list_item_fragment_name.setTag(map);
		holder.tv_beacon_list_item_fragment_distance
				.setText(lvBeaconsData.get(position).get("ItemDistance")
						.toString());
		holder.tv_beacon_list_item_fragment_content
				.setText(lvBeaconsData.get(position).get("ItemContent")
						.toString());
		return convertView;
	}

}
