/*
 * Binds Commodity records to ListView rows that show a preview image, name, price, up to five
 * recommendation stars and an introduction. Recycled rows are reused through a ListItemView holder
 * kept in the view's tag. Each bind derives a list-size thumbnail URL from the record's preview
 * path, passes it to a BitmapManager and records it in a static list shared by every instance of
 * this adapter. The recommend string decides how many star images are visible.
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
import com.cyvetix.walktravel.bean.Commodity;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewCommodityAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	/**
	 * Held by reference from the constructor. getCount and getView read it directly, so it must be
	 * non-null and positions must stay within its size.
	 */
	private List<Commodity> listItems; // 商品信息集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * 商品信息记录页每一个item项
	 */
	class ListItemView {
		/**
		 * Holds one row's child views so that a recycled row skips findViewById; image1 through
		 * image5 are the five recommendation stars, shown in that order.
		 */
		public TextView name;
		public TextView price;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public ImageView image5;
		public TextView introduce;
		public ImageView preview;
	}

	/**
	 * Decodes the widget_dface drawable once per adapter and gives it to the BitmapManager; the
	 * same drawable is set directly when a preview is empty or has no dot.
	 */
	public ListViewCommodityAdapter(Context context, List<Commodity> data,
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
		ListItemView commodityListItemView = null;

		// Only a fresh inflate looks up the nine child views. A recycled row returns them from its
		// tag, which works because every row this adapter hands out carries a ListItemView.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			commodityListItemView = new ListItemView();
			// 获取控件对象
			commodityListItemView.preview = (ImageView) convertView
					.findViewById(R.id.iv_commodity_image);
			commodityListItemView.name = (TextView) convertView
					.findViewById(R.id.tv_commodity_name);
			commodityListItemView.price = (TextView) convertView
					.findViewById(R.id.tv_commodity_price);
			commodityListItemView.image1 = (ImageView) convertView
					.findViewById(R.id.place_recommend_image1);
			commodityListItemView.image2 = (ImageView) convertView
					.findViewById(R.id.place_recommend_image2);
			commodityListItemView.image3 = (ImageView) convertView
					.findViewById(R.id.place_recommend_image3);
			commodityListItemView.image4 = (ImageView) convertView
					.findViewById(R.id.place_recommend_image4);
			commodityListItemView.image5 = (ImageView) convertView
					.findViewById(R.id.place_recommend_image5);
			commodityListItemView.introduce = (TextView) convertView
					.findViewById(R.id.tv_commodity_introduce);
			// 设置控件集到convertView
			convertView.setTag(commodityListItemView);
		} else {
			commodityListItemView = (ListItemView) convertView.getTag();
		}

		Commodity commodity = listItems.get(position);
		String imgURL = commodity.getPreview();
		try {
			if (StringUtils.isEmpty(imgURL)) {
				commodityListItemView.preview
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
						commodityListItemView.preview);
				// Added on every bind, so scrolling a row back into view adds its URL again; this
				// class never removes entries.
				urlList.add(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre
						+ "_list" + imgURLNex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			commodityListItemView.preview.setImageResource(R.drawable.widget_dface);
		}
		// The preview and name views both carry the Commodity, so code holding either view can get
		// the record back with getTag().
		commodityListItemView.preview.setTag(commodity);

		// 设置商品名称
		commodityListItemView.name.setText(commodity.getName());
		commodityListItemView.name.setTag(commodity);
		// 设置价格和推荐等级
		commodityListItemView.price.setText(commodity.getPrice());
		// getRecommend() must be non-null and, when not empty, a decimal integer, or parseInt
		// throws outside the try above.
		// Every star is hidden first, so a reused row keeps none of its earlier record's.
		for (ImageView star : new ImageView[] { commodityListItemView.image1, commodityListItemView.image2, commodityListItemView.image3, commodityListItemView.image4, commodityListItemView.image5 }) {
			star.setVisibility(View.GONE);
		}
		// An empty recommend string skips parsing and leaves all five stars hidden by the loop
		// above.
		if (!commodity.getRecommend().equals("")) {
			// Level n makes image1 through imageN visible; for example, 3 shows three stars.
			// Values outside 1 to 5 show none.
			switch (Integer.parseInt(commodity.getRecommend())) {
			case 1:
				commodityListItemView.image1.setVisibility(View.VISIBLE);
				break;
			case 2:
				commodityListItemView.image1.setVisibility(View.VISIBLE);
				commodityListItemView.image2.setVisibility(View.VISIBLE);
				break;
			case 3:
				commodityListItemView.image1.setVisibility(View.VISIBLE);
				commodityListItemView.image2.setVisibility(View.VISIBLE);
				commodityListItemView.image3.setVisibility(View.VISIBLE);
				break;
			case 4:
				commodityListItemView.image1.setVisibility(View.VISIBLE);
				commodityListItemView.image2.setVisibility(View.VISIBLE);
				commodityListItemView.image3.setVisibility(View.VISIBLE);
				commodityListItemView.image4.setVisibility(View.VISIBLE);
				break;
			case 5:
				commodityListItemView.image1.setVisibility(View.VISIBLE);
				commodityListItemView.image2.setVisibility(View.VISIBLE);
				commodityListItemView.image3.setVisibility(View.VISIBLE);
				commodityListItemView.image4.setVisibility(View.VISIBLE);
				commodityListItemView.image5.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

		// 设置简介
		commodityListItemView.introduce.setText(commodity.getIntroduce());

		// The same row view is returned whether it was inflated or recycled, now filled for this
		// position.
		return convertView;
	}

	/****************** 图片缓存 *****************/
	public BitmapManager bmpManager;

	/******************* 已加载的图片地址 ******/
	public static ArrayList<String> urlList = new ArrayList<String>();
}
