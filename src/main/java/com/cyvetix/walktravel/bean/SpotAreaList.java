/*
 * Parses a JSON array of area records into SpotArea objects kept in array order, copying twelve
 * string fields per element. getSpotAreaById then finds one entry by its ID string with a linear
 * scan. Parsing follows the read-whole-stream-then-parse pattern of the sibling list classes.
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

public class SpotAreaList extends Entity {
    private static final long serialVersionUID = 1L;
    private List<SpotArea> spotAreaList = new ArrayList<SpotArea>();

    public List<SpotArea> getSpotAreaList() {
        return spotAreaList;
    }

    /**
     * Returns the first entry whose getId() equals id, or null when none matches or the list is
     * empty; cost grows with list size. For example, with ids A, B, A, a lookup for A returns the
     * first entry.
     */
    public SpotArea getSpotAreaById(String id) {
        for (SpotArea spotArea : spotAreaList) {
            if (spotArea.getId().equals(id)) {
                return spotArea;
            }
        }
        return null;
    }

    public static SpotAreaList parse(InputStream inputStream) throws IOException,
        JSONException {
        StringBuilder builder = new StringBuilder();
        SpotAreaList spotAreaList = new SpotAreaList();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // Lines are concatenated without separators before the text is parsed as one array.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            builder.append(line);
        }

        JSONArray jsonArray = new JSONArray(builder.toString());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject spotAreaInfo = jsonArray.getJSONObject(i);

            SpotArea spotArea = new SpotArea();
            // Any missing key throws JSONException, dropping every element parsed so far.
            spotArea.setId(spotAreaInfo.getString("ID"));
            spotArea.setSpotsID(spotAreaInfo.getString("SpotsID"));
            spotArea.setSpotName(spotAreaInfo.getString("SpotName"));
            spotArea.setRecommend(spotAreaInfo.getString("Recommend"));
            spotArea.setIntroduction(spotAreaInfo.getString("Introduction"));
            spotArea.setPreview(spotAreaInfo.getString("Preview"));
            spotArea.setGeography(spotAreaInfo.getString("Geography"));
            spotArea.setAreaName(spotAreaInfo.getString("AreaName"));
            spotArea.setTouringAreaGrade(spotAreaInfo.getString("TouringAreaGrade"));
            spotArea.setTelephone(spotAreaInfo.getString("Telephone"));
            spotArea.setAddress(spotAreaInfo.getString("Address"));
            spotArea.setPrice(spotAreaInfo.getString("Price"));

            spotAreaList.getSpotAreaList().add(spotArea);
        }
        return spotAreaList;
    }
}
