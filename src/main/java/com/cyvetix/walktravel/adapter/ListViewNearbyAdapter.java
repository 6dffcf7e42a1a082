/*
 * Turns a list of comma-separated text records into rows of a popup list, and each row shows the
 * record's field at index 4 as its name. When flag is 1, each row also shows a go image. Tapping
 * it reads field 2 as "POINT (lon lat)" text, passes the two numbers through
 * PoiMapNavi.bd_decrypt, resets the running Baidu navigation's end node to the result and
 * dismisses the NearbyPopWindow given to the constructor.
 */
package com.cyvetix.walktravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.ui.NearbyPopWindow;
import com.cyvetix.walktravel.ui.PoiMapNavi;

import java.util.ArrayList;
import java.util.List;

public class ListViewNearbyAdapter extends BaseAdapter {
    public static ArrayList<String> urlList = new ArrayList<String>();
    NearbyPopWindow near;
    private Context context;
    private LayoutInflater listContainer;
    private List<String> listItems;
    /**
     * A value of 1 makes the go image visible on every row. Any other value hides it with
     * INVISIBLE, so it still takes up its space in the row.
     */
    int flag = 0;

    public ListViewNearbyAdapter(Context context, List<String> data, NearbyPopWindow near, int flag) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        listItems = data;
        this.near = near;
        this.flag = flag;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView name;
        ImageView go;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.nearby_popup_item, null);
            name = (TextView) convertView.findViewById(R.id.name);
            go = (ImageView) convertView.findViewById(R.id.go);
            // Only the name view is stored as the tag, so the go image has to be looked up again
            // each time a row is reused.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
            go = (ImageView) convertView.findViewById(R.id.go);
        }
        // The -1 limit keeps trailing empty fields, so index 4 exists whenever a record has at
        // least five comma-separated fields.
        name.setText(listItems.get(position).split(",", -1)[4]);

        // A new listener replaces the one a reused row held for its earlier position, and the
        // final position ties it to this row's record.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String geoWkt = listItems.get(position).split(",", -1)[2];

                // An empty location field makes the tap do nothing, and the popup stays open.
                if (!geoWkt.equals("")) {
                    // Example: "POINT (116.4 39.9)" loses its prefix and closing bracket and
                    // becomes "116.4 39.9", which splits into Lon 116.4 and Lat 39.9.
                    String[] geoLonLat = geoWkt.replace("POINT (", "").replace(")", "").split(" ", -1);
                    double Lon = Double.parseDouble(geoLonLat[0]);
                    double Lat = Double.parseDouble(geoLonLat[1]);

                    double[] bd = PoiMapNavi.bd_decrypt(Lon, Lat);
                    // The record's index-4 field serves again as the node's name, and the node is
                    // marked as GCJ02 coordinates.
                    BNRoutePlanNode eNode = new BNRoutePlanNode(bd[0], bd[1], listItems.get(position).split(",", -1)[4], null, BNRoutePlanNode.CoordinateType.GCJ02);
                    //  实际导航有启动，有重置终点时调用
                    BNRouteGuideManager.getInstance().resetEndNodeInNavi(eNode);
                    near.dismiss();
                }
            }
        });

        if (flag == 1) {
            go.setVisibility(View.VISIBLE);
        } else {
            go.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
