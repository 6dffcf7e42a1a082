/*
 * Binds Restaurant records to rows inflated from a layout the caller chooses, filling in a
 * thumbnail, name, price, telephone, address and up to five recommendation stars. A thumbnail URL
 * is built from URLs.THUMBNAIL_ADDRESS and the record's preview name, with "_list" inserted before
 * the extension. The URL goes to a BitmapManager seeded with the widget_dface drawable and is also
 * appended to a static urlList that all instances share. Each row's child views are cached in a
 * ListItemView held as the row's tag, so a reused row skips the findViewById lookups.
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
import com.cyvetix.walktravel.bean.Restaurant;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewRestaurantAdapter extends BaseAdapter {
    /**
     * This list is shared by every instance of the adapter and grows by one entry on each getView
     * call that builds a thumbnail URL. Scrolling back over a row adds its URL again, and nothing
     * in this class clears the list.
     */
    public static ArrayList<String> urlList = new ArrayList<String>();
    private Context context;
    private LayoutInflater listContainer;
    private List<Restaurant> listItems;
    /**
     * This is the layout id passed by the caller. It must contain every view id looked up in
     * getView, or the matching holder field is null and setting its content fails.
     */
    private int itemViewResource;
    public BitmapManager bmpManager;

    public ListViewRestaurantAdapter(Context context, List<Restaurant> data, int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
        // The manager is built with a bitmap decoded from the same widget_dface drawable that
        // getView uses as the fallback preview.
        this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface));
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
        // A new row fills the holder once and stores it as the tag, and a recycled row reads it
        // back. Every field below is then set again, because the row still shows its earlier
        // record.
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.preview = (ImageView) convertView.findViewById(R.id.iv_restaurant_image);
            listItemView.name = (TextView) convertView.findViewById(R.id.tv_restaurant_name);
            listItemView.price = (TextView) convertView.findViewById(R.id.tv_restaurant_price);
            listItemView.telephone = (TextView) convertView.findViewById(R.id.tv_restaurant_telephone);
            listItemView.image1 = (ImageView) convertView.findViewById(R.id.place_recommend_image1);
            listItemView.image2 = (ImageView) convertView.findViewById(R.id.place_recommend_image2);
            listItemView.image3 = (ImageView) convertView.findViewById(R.id.place_recommend_image3);
            listItemView.image4 = (ImageView) convertView.findViewById(R.id.place_recommend_image4);
            listItemView.image5 = (ImageView) convertView.findViewById(R.id.place_recommend_image5);
            listItemView.address = (TextView) convertView.findViewById(R.id.restaurant_listitem_address);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Restaurant restaurant = listItems.get(position);
        String imgURL = restaurant.getPreview();
        try {
            // When StringUtils.isEmpty reports no preview name, the placeholder is shown and no
            // URL is built or recorded.
            if (StringUtils.isEmpty(imgURL)) {
                listItemView.preview.setImageResource(R.drawable.widget_dface);
            } else {
                // Example: "pics/a.jpg" splits at its last dot into "pics/a" and ".jpg", which
                // gives THUMBNAIL_ADDRESS + "/pics/a_list.jpg". A name with no dot makes
                // lastIndexOf return -1, and substring then throws, which the catch turns into the
                // placeholder.
                String imgURLPre = imgURL.substring(0, imgURL.lastIndexOf('.'));
                String imgURLNex = imgURL.substring(imgURL.lastIndexOf('.'), imgURL.length());
                bmpManager.loadBitmap(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre + "_list" + imgURLNex, listItemView.preview);
                // The URL is added only after loadBitmap returns. If loading throws, the URL is
                // not recorded.
                urlList.add(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre + "_list" + imgURLNex);
            }
        } catch (Exception e) {
            // Any exception from building the URL or loading the image falls back to the
            // placeholder, so the row never shows an earlier record's picture.
            e.printStackTrace();
            listItemView.preview.setImageResource(R.drawable.widget_dface);
        }
        // Both the preview and the name view carry the Restaurant itself as their tag. This is
        // separate from the holder, which is the tag of the row view.
        listItemView.preview.setTag(restaurant);
        listItemView.name.setText(restaurant.getName());
        listItemView.name.setTag(restaurant);
        listItemView.price.setText(restaurant.getPrice());
        listItemView.telephone.setText(restaurant.getTelephone());
        // Every star is hidden first, so a reused row keeps none of its earlier record's.
        for (ImageView star : new ImageView[] { listItemView.image1, listItemView.image2, listItemView.image3, listItemView.image4, listItemView.image5 }) {
            star.setVisibility(View.GONE);
        }
        // An empty level skips the stars. A value outside 1 to 5 matches no case and leaves all
        // five hidden. A non-numeric value makes parseInt throw outside the try block, and nothing
        // in this method catches it. Example: "3" shows image1 through image3.
        if (!restaurant.getRecommendLevel().equals("")) {
            switch (Integer.parseInt(restaurant.getRecommendLevel())) {
                case 1:
                    listItemView.image1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    listItemView.image1.setVisibility(View.VISIBLE);
                    listItemView.image2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    listItemView.image1.setVisibility(View.VISIBLE);
                    listItemView.image2.setVisibility(View.VISIBLE);
                    listItemView.image3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    listItemView.image1.setVisibility(View.VISIBLE);
                    listItemView.image2.setVisibility(View.VISIBLE);
                    listItemView.image3.setVisibility(View.VISIBLE);
                    listItemView.image4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    listItemView.image1.setVisibility(View.VISIBLE);
                    listItemView.image2.setVisibility(View.VISIBLE);
                    listItemView.image3.setVisibility(View.VISIBLE);
                    listItemView.image4.setVisibility(View.VISIBLE);
                    listItemView.image5.setVisibility(View.VISIBLE);
                    break;
            }
        }
        listItemView.address.setText(restaurant.getAddress());
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so they are looked up only when the row is first
     * created.
     */
    class ListItemView {
        public ImageView preview;
        public TextView name;
        public TextView price;
        public TextView telephone;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView image5;
        public TextView address;
    }
}
