/*
 * Binds a list of Business records to ListView rows that show a preview image, name, telephone and
 * address. getView reuses recycled rows through a ListItemView holder stored in the view's tag. It
 * derives a thumbnail URL from each record's preview path, hands that URL to a BitmapManager for
 * the image, and tags the preview and name views with the record. Every thumbnail URL requested is
 * also appended to a static list shared by all instances.
 */
package com.cyvetix.walktravel.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.Business;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewBusinessAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<Business> listItems; // 商家信息集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * 商家信息记录页每一个item项
	 */
	class ListItemView {
		public TextView name;
		public TextView telephone;
		public TextView address;
		public ImageView preview;
	}

	/**
	 * The list is kept by reference, not copied, so later changes to it show once the adapter is
	 * notified. The BitmapManager gets the widget_dface drawable, which is the same default image
	 * set when a preview is missing or has no dot.
	 */
	public ListViewBusinessAdapter(Context context, List<Business> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器
		this.itemViewResource = resource;
		this.listItems = data;

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface));  
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView businessListItemView = null;

		// Rows are inflated only when the ListView has none to recycle. A recycled row already
		// carries its holder as a tag, so findViewById runs once per row view.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			businessListItemView = new ListItemView();
			// 获取控件对象
			businessListItemView.preview = (ImageView) convertView
					.findViewById(R.id.iv_business_image);
			businessListItemView.name = (TextView) convertView
					.findViewById(R.id.tv_business_name);
			businessListItemView.telephone = (TextView) convertView
					.findViewById(R.id.tv_business_telephone);
			businessListItemView.address = (TextView) convertView
					.findViewById(R.id.business_listitem_address);
			// 设置控件集到convertView
			convertView.setTag(businessListItemView);
		} else {
			// This relies on every recycled view having come from this adapter, so that its tag is
			// a ListItemView.
			businessListItemView = (ListItemView) convertView.getTag();
		}

		Business business = listItems.get(position);
		String imgURL = business.getPreview();
		try {
			if (StringUtils.isEmpty(imgURL)) {
				businessListItemView.preview
						.setImageResource(R.drawable.widget_dface);
			}
			// 网格节点的背景图片处理
			else {
				// Inserts "_list" before the last dot, so "pic/a.jpg" becomes
				// Thumbnail/pic/a_list.jpg. Without a dot, substring throws and the catch logs it
				// and shows the default image.
				String imgURLPre = imgURL
						.substring(0, imgURL.lastIndexOf('.'));
				String imgURLNex = imgURL.substring(imgURL.lastIndexOf('.'),
						imgURL.length());
				bmpManager.loadBitmap(URLs.THUMBNAIL_ADDRESS + "/"
						+ imgURLPre + "_list" + imgURLNex,
						businessListItemView.preview);
				// Added on every bind, so a row scrolled back into view adds its URL again; this
				// class never removes entries.
				urlList.add(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre
						+ "_list" + imgURLNex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			businessListItemView.preview.setImageResource(R.drawable.widget_dface);
		}
		// Tagging the record on the preview and name views lets code that holds only one of those
		// views read the Business back with getTag(), since getItem returns null.
		businessListItemView.preview.setTag(business);

		// 设置商家名称
		businessListItemView.name.setText(business.getName());
		businessListItemView.name.setTag(business);
		businessListItemView.telephone.setText(business.getTelephone());
		businessListItemView.address.setText(business.getAddress());

		return convertView;
	}

	/****************** 图片缓存 *****************/
	public BitmapManager bmpManager;

	/******************* 已加载的图片地址 ******/
	public static ArrayList<String> urlList = new ArrayList<String>();
}
