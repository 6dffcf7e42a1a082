/*
 * Binds Area records to rows inflated from a layout the caller chooses. Each row shows a
 * thumbnail, name, grade text, price, address and up to five recommendation stars. The thumbnail
 * URL comes from URLs.THUMBNAIL_ADDRESS and the record's preview name with "_list" placed before
 * the extension. The URL goes to a BitmapManager seeded with the widget_dface bitmap and is also
 * added to a static urlList that all instances share. The grade field maps codes "5A" to "1A" onto
 * a fixed label, and a ListItemView stored as the row's tag keeps its child views between reuses.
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
import com.cyvetix.walktravel.bean.Area;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewVoiceGuideAdapter extends BaseAdapter {
    /**
     * Every instance writes to this one static list. Each getView call that builds a thumbnail URL
     * appends that URL, so repeats pile up as the list scrolls, and this class does not clear it.
     */
    public static ArrayList<String> urlList = new ArrayList<String>();
    private Context context;
    private LayoutInflater listContainer;
    private List<Area> listItems;
    /**
     * This is the caller's row layout. It must include every id looked up in getView, or the
     * matching holder field is null and binding it fails.
     */
    private int itemViewResource;
    public BitmapManager bmpManager;

    public ListViewVoiceGuideAdapter(Context context, List<Area> data, int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
        // The manager's default bitmap is decoded from widget_dface, which is also the placeholder
        // shown when a preview is missing or fails to load.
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
        // The holder is created and tagged only when a row is first inflated, and a recycled row
        // reads it back from the tag. Every field is rebound below because a recycled row still
        // shows its old Area.
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.preview = (ImageView) convertView.findViewById(R.id.voice_guide_listitem_preview);
            listItemView.name = (TextView) convertView.findViewById(R.id.voice_guide_listitem_name);
            listItemView.grade = (TextView) convertView.findViewById(R.id.voice_guide_listitem_grade);
            listItemView.price = (TextView) convertView.findViewById(R.id.voice_guide_listitem_price);
            listItemView.image1 = (ImageView) convertView.findViewById(R.id.place_recommend_image1);
            listItemView.image2 = (ImageView) convertView.findViewById(R.id.place_recommend_image2);
            listItemView.image3 = (ImageView) convertView.findViewById(R.id.place_recommend_image3);
            listItemView.image4 = (ImageView) convertView.findViewById(R.id.place_recommend_image4);
            listItemView.image5 = (ImageView) convertView.findViewById(R.id.place_recommend_image5);
            listItemView.address = (TextView) convertView.findViewById(R.id.voice_guide_listitem_address);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Area area = listItems.get(position);
        String imgURL = area.getPreview();
        try {
            // When StringUtils.isEmpty reports no preview name, the placeholder is shown and
            // nothing is loaded or recorded.
            if (StringUtils.isEmpty(imgURL)) {
                listItemView.preview.setImageResource(R.drawable.widget_dface);
            } else {
                // Example: "area/c.jpg" splits at its last dot into "area/c" and ".jpg", which
                // gives THUMBNAIL_ADDRESS + "/area/c_list.jpg". A name without a dot makes
                // lastIndexOf return -1, substring throws, and the catch sets the placeholder.
                String imgURLPre = imgURL.substring(0, imgURL.lastIndexOf('.'));
                String imgURLNex = imgURL.substring(imgURL.lastIndexOf('.'), imgURL.length());
                bmpManager.loadBitmap(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre + "_list" + imgURLNex, listItemView.preview);
                // The URL is recorded only when loadBitmap returned without throwing.
                urlList.add(URLs.THUMBNAIL_ADDRESS + "/" + imgURLPre + "_list" + imgURLNex);
            }
        } catch (Exception e) {
            // Any exception while building the URL or loading the image leaves the placeholder in
            // place of whatever the reused row showed before.
            e.printStackTrace();
            listItemView.preview.setImageResource(R.drawable.widget_dface);
        }
        listItemView.preview.setOnClickListener(previewClickListener);
        // The preview and the name view each carry the Area itself as their tag. This is separate
        // from the holder, which is the tag of the row view.
        listItemView.preview.setTag(area);
        listItemView.name.setText(area.getName());
        listItemView.name.setTag(area);
        // Only "5A" through "1A" set text. Any other grade, including an empty one, leaves the
        // grade view empty, so a reused row keeps no earlier area's grade.
        listItemView.grade.setText("");
        if (!area.getGrade().equals("")) {
            // The checks are exact, case-sensitive string matches, so "4A" picks the four-A label,
            // while "4a" or " 4A" matches nothing and the grade stays empty.
            if (area.getGrade().equals("5A")) {
                listItemView.grade.setText("国家AAAAA级旅游景区");
            } else if (area.getGrade().equals("4A")) {
                listItemView.grade.setText("国家AAAA级旅游景区");
            } else if (area.getGrade().equals("3A")) {
                listItemView.grade.setText("国家AAA级旅游景区");
            } else if (area.getGrade().equals("2A")) {
                listItemView.grade.setText("国家AA级旅游景区");
            } else if (area.getGrade().equals("1A")) {
                listItemView.grade.setText("国家A级旅游景区");
            }
        }
        listItemView.price.setText(area.getPrice());
        // Every star is hidden first, so a reused row keeps none of its earlier record's.
        for (ImageView star : new ImageView[] { listItemView.image1, listItemView.image2, listItemView.image3, listItemView.image4, listItemView.image5 }) {
            star.setVisibility(View.GONE);
        }
        // An empty recommend value hides all stars, and so does a number outside 1 to 5. A
        // non-numeric value makes parseInt throw outside the try block, and this method does not
        // catch it. Example: "4" shows image1 through image4.
        if (!area.getRecommend().equals("")) {
            switch (Integer.parseInt(area.getRecommend())) {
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
        listItemView.address.setText(area.getAddress());
        return convertView;
    }

    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Holds the child views of one inflated row, so each is found once, when the row is created.
     */
    class ListItemView {
        public ImageView preview;
        public TextView name;
        public TextView grade;
        public TextView price;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView image5;
        public TextView address;
    }
}
