/*
 * Binds Infrastructure records to ListView rows that show a preview image, name, type name and the
 * name of its scenic region. getView reuses recycled rows through a ListItemView holder kept in
 * the view's tag. It builds a list-size thumbnail URL from the preview path for a BitmapManager,
 * records that URL in a static list shared by all instances, and tags the preview and name views
 * with the record.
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
import com.cyvetix.walktravel.bean.Infrastructure;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewInfrastructureAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<Infrastructure> listItems; // 基础设施信息集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * 基础设施信息记录页每一个item项
	 */
	class ListItemView {
		public TextView name;
		public TextView type;
		public TextView spotAreaName;
		public ImageView preview;
	}

	/**
	 * Keeps the given list by reference and gives the BitmapManager the widget_dface drawable,
	 * which is also the fallback image for empty or dotless preview paths.
	 */
	public ListViewInfrastructureAdapter(Context context,
			List<Infrastructure> data, int resource) {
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
		// Always returns null, and getItemId always returns 0; the record is read back from the
		// tags on a row's preview and name views.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView infrastructureListItemView = null;

		// Inflates the row and looks up its four child views only when there is no recycled row; a
		// recycled row returns its holder from the tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			infrastructureListItemView = new ListItemView();
			// 获取控件对象
			infrastructureListItemView.preview = (ImageView) convertView
					.findViewById(R.id.iv_infrastructure_image);
			infrastructureListItemView.name = (TextView) convertView
					.findViewById(R.id.tv_infrastructure_name);
			infrastructureListItemView.type = (TextView) convertView
					.findViewById(R.id.tv_infrastructure_type);
			infrastructureListItemView.spotAreaName = (TextView) convertView
					.findViewById(R.id.spot_area_name);

			// 设置控件集到convertView
			convertView.setTag(infrastructureListItemView);
		} else {
			infrastructureListItemView = (ListItemView) convertView.getTag();
		}

		Infrastructure infrastructure = listItems.get(position);
		String imgURL = infrastructure.getPreview();
		try {
			if (StringUtils.isEmpty(imgURL)) {
				infrastructureListItemView.preview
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
						infrastructureListItemView.preview);
				// Appended on every bind, repeats included. This class never removes entries, and
				// the list is shared by every instance.
				urlList.add(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre
						+ "_list" + imgURLNex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			infrastructureListItemView.preview.setImageResource(R.drawable.widget_dface);
		}
		infrastructureListItemView.preview.setTag(infrastructure);

		// 设置设施名称
		infrastructureListItemView.name.setText(infrastructure.getName());
		infrastructureListItemView.name.setTag(infrastructure);
		// Type and region are shown by the names the record provides; no lookup or formatting
		// happens here.
		infrastructureListItemView.type.setText(infrastructure.getTypeName());
		infrastructureListItemView.spotAreaName.setText(infrastructure
				.getScenicRegionName());

		// Returns the filled row, whether it was newly inflated or recycled.
		return convertView;
	}

	/****************** 图片缓存 *****************/
	public BitmapManager bmpManager;

	/******************* 已加载的图片地址 ******/
	public static ArrayList<String> urlList = new ArrayList<String>();
}
