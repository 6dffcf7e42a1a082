/*
 * Reads a JSON array from a stream and turns each element into a Region holding its ID, Name,
 * ParentID and Geography strings. The Regions are collected in array order in a list owned by the
 * returned RegionList.
 */
package com.cyvetix.walktravel.bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionList extends Entity {
    private static final long serialVersionUID = 1L;
    private List<Region> regionList = new ArrayList<Region>();

    public List<Region> getRegionList() {
        return regionList;
    }

    public static RegionList parse(InputStream inputStream) throws IOException,
        JSONException {
        StringBuilder builder = new StringBuilder();
        RegionList regionList = new RegionList();

        // Every line is read until end of stream and joined without separators, which is harmless
        // between JSON tokens; decoding uses the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            builder.append(line);
        }

        JSONArray jsonArray = new JSONArray(builder.toString());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject regionInfo = jsonArray.getJSONObject(i);

            Region region = new Region();
            // All four keys are required: a missing one throws JSONException, and no partial list
            // is returned.
            region.setId(regionInfo.getString("ID"));
            region.setName(regionInfo.getString("Name"));
            region.setParentId(regionInfo.getString("ParentID"));
            region.setGeography(regionInfo.getString("Geography"));

            regionList.getRegionList().add(region);
        }
        return regionList;
    }
}
