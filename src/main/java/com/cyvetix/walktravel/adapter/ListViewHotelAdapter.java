/*
 * Binds Hotel records to ListView rows that show a preview image, name, price, a grade label, up
 * to five recommendation stars and an address. Recycled rows are reused through a ListItemView
 * holder stored as the view's tag. Each bind builds a list-size thumbnail URL from the record's
 * preview path, passes it to a BitmapManager and appends it to a static list shared by all
 * instances. The grade code picks one of five fixed labels, and the recommend level sets how many
 * stars show.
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
import com.cyvetix.walktravel.bean.Hotel;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewHotelAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	/**
	 * Kept by reference from the constructor. It must be non-null, and getView needs every Hotel
	 * to have non-null grade and recommend-level strings.
	 */
	private List<Hotel> listItems; // 酒店信息集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * 酒店信息记录页每一个item项
	 */
	class ListItemView {
		/**
		 * Holds one row's child views, looked up once at inflate time; image1 through image5 are
		 * the stars, turned on in that order.
		 */
		public TextView name;
		public TextView price;
		public TextView grade;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public ImageView image5;
		public TextView address;
		public ImageView preview;
	}

	// 实例化构造器
	public ListViewHotelAdapter(Context context, List<Hotel> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器
		this.itemViewResource = resource;
		this.listItems = data;

		// The widget_dface drawable is decoded for each adapter and given to the BitmapManager; it
		// is also the image set directly for empty or dotless previews.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface));  
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, and getItemId always returns 0; the Hotel for a row is read back
		// from the tags on its preview and name views.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView hotelListItemView = null;

		// A new row is inflated only when there is nothing to recycle. Otherwise the holder comes
		// back from the tag, which every row from this adapter carries.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			hotelListItemView = new ListItemView();
			// 获取控件对象
			hotelListItemView.preview = (ImageView) convertView.findViewById(R.id.iv_hotel_image);
			hotelListItemView.name = (TextView) convertView.findViewById(R.id.tv_hotel_name);
			hotelListItemView.price = (TextView) convertView.findViewById(R.id.tv_hotel_price);
			hotelListItemView.grade = (TextView) convertView.findViewById(R.id.tv_hotel_grade);
			hotelListItemView.image1 = (ImageView) convertView.findViewById(R.id.place_recommend_image1);
			hotelListItemView.image2 = (ImageView) convertView.findViewById(R.id.place_recommend_image2);
			hotelListItemView.image3 = (ImageView) convertView.findViewById(R.id.place_recommend_image3);
			hotelListItemView.image4 = (ImageView) convertView.findViewById(R.id.place_recommend_image4);
			hotelListItemView.image5 = (ImageView) convertView.findViewById(R.id.place_recommend_image5);
			hotelListItemView.address = (TextView) convertView.findViewById(R.id.spot_guide_listitem_address);
			// 设置控件集到convertView
			convertView.setTag(hotelListItemView);
		} else {
			hotelListItemView = (ListItemView) convertView.getTag();
		}

		Hotel hotel = listItems.get(position);
		String imgURL = hotel.getPreview();
		try {
			if (StringUtils.isEmpty(imgURL)) {
				hotelListItemView.preview.setImageResource(R.drawable.widget_dface);
			}
			// 网格节点的背景图片处理
			else {
				// Inserts "_list" before the last dot, so "pic/a.jpg" becomes
				// Thumbnail/pic/a_list.jpg. Without a dot, substring throws and the catch logs it
				// and shows the default image.
				String imgURLPre = imgURL.substring(0, imgURL.lastIndexOf('.'));
				String imgURLNex = imgURL.substring(imgURL.lastIndexOf('.'), imgURL.length());
				bmpManager.loadBitmap(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre + "_list" + imgURLNex, hotelListItemView.preview);
				// Added on every bind, so a row scrolled back into view adds its URL again;
				// nothing in this class removes entries.
				urlList.add(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre + "_list" + imgURLNex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hotelListItemView.preview.setImageResource(R.drawable.widget_dface);
		}
		// Tagging the preview and name views with the Hotel lets code that has only one of these
		// views get the record.
		hotelListItemView.preview.setTag(hotel);

		// 设置酒店名称
		hotelListItemView.name.setText(hotel.getName());
		hotelListItemView.name.setTag(hotel);
		hotelListItemView.price.setText(hotel.getPrice());
		
		// getGrade() must be non-null. Codes "0" to "4" map to labels from economy up to
		// five-star; any other value leaves the grade text empty.
		hotelListItemView.grade.setText("");
		if(!hotel.getGrade().equals("")){
			if(hotel.getGrade().equals("4")){
				hotelListItemView.grade.setText("五星级豪华酒店");
			}else if(hotel.getGrade().equals("3")){
				hotelListItemView.grade.setText("四星级高档酒店");
			}else if(hotel.getGrade().equals("2")){
				hotelListItemView.grade.setText("三星级舒适酒店");
			}
			else if(hotel.getGrade().equals("1")){
				hotelListItemView.grade.setText("二星级酒店");
			}else if(hotel.getGrade().equals("0")){
				hotelListItemView.grade.setText("经济型酒店");
			}
		}
		
		// 设置推荐等级
		// Every star is hidden first, so a reused row keeps none of its earlier record's.
		for (ImageView star : new ImageView[] { hotelListItemView.image1, hotelListItemView.image2, hotelListItemView.image3, hotelListItemView.image4, hotelListItemView.image5 }) {
			star.setVisibility(View.GONE);
		}
		// An empty level skips parsing and leaves all five stars hidden by the loop above.
		if (!hotel.getRecommendLevel().equals("")) {
			// getRecommendLevel() must be non-null and, when not empty, a decimal integer, or
			// parseInt throws outside the try above. Level n shows image1 through imageN; values
			// outside 1 to 5 show none.
			switch (Integer.parseInt(hotel.getRecommendLevel())) {
			case 1:
				hotelListItemView.image1.setVisibility(View.VISIBLE);
				break;
			case 2:
				hotelListItemView.image1.setVisibility(View.VISIBLE);
				hotelListItemView.image2.setVisibility(View.VISIBLE);
				break;
			case 3:
				hotelListItemView.image1.setVisibility(View.VISIBLE);
				hotelListItemView.image2.setVisibility(View.VISIBLE);
				hotelListItemView.image3.setVisibility(View.VISIBLE);
				break;
			case 4:
				hotelListItemView.image1.setVisibility(View.VISIBLE);
				hotelListItemView.image2.setVisibility(View.VISIBLE);
				hotelListItemView.image3.setVisibility(View.VISIBLE);
				hotelListItemView.image4.setVisibility(View.VISIBLE);
				break;
			case 5:
				hotelListItemView.image1.setVisibility(View.VISIBLE);
				hotelListItemView.image2.setVisibility(View.VISIBLE);
				hotelListItemView.image3.setVisibility(View.VISIBLE);
				hotelListItemView.image4.setVisibility(View.VISIBLE);
				hotelListItemView.image5.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

		// 设置地址
		hotelListItemView.address.setText(hotel.getAddress());

		// Returns the same view, inflated or recycled, now filled with this position's hotel.
		return convertView;
	}

	/****************** 图片缓存 *****************/
	public BitmapManager bmpManager;

	/******************* 已加载的图片地址 ******/
	public static ArrayList<String> urlList = new ArrayList<String>();
}
