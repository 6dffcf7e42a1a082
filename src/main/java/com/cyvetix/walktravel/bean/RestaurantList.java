/*
 * Builds a RestaurantList from a stream carrying a JSON array, copying thirteen string fields of
 * each element into a new Restaurant and appending it, so list order matches array order. It
 * follows the same read-all-then-parse steps as the other list beans.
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

public class RestaurantList extends Entity {
    private static final long serialVersionUID = 1L;
    private List<Restaurant> restaurantList = new ArrayList<Restaurant>();

    /**
     * Returns the backing list itself, so changes the caller makes show up in this object.
     */
    public List<Restaurant> getRestaurantList() {
        return restaurantList;
    }

    public static RestaurantList parse(InputStream inputStream) throws IOException,
        JSONException {
        StringBuilder builder = new StringBuilder();
        RestaurantList restaurantList = new RestaurantList();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // Lines are joined with no separator; the text as a whole must be a JSON array, or the
        // JSONArray constructor throws JSONException.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            builder.append(line);
        }

        JSONArray jsonArray = new JSONArray(builder.toString());

        // An empty array yields a RestaurantList whose list is empty, not null.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject restaurantInfo = jsonArray.getJSONObject(i);

            Restaurant restaurant = new Restaurant();
            // Each key is read with getString, so an element lacking any one of them throws
            // JSONException and the whole parse fails.
            restaurant.setPreview(restaurantInfo.getString("Preview"));
            restaurant.setId(restaurantInfo.getString("ID"));
            restaurant.setAreaID(restaurantInfo.getString("AreaID"));
            restaurant.setAreaName(restaurantInfo.getString("AreaName"));
            restaurant.setName(restaurantInfo.getString("Name"));
            restaurant.setIntroduction(restaurantInfo.getString("Introduction"));
            restaurant.setStyleOfCooking(restaurantInfo.getString("StyleOfCooking"));
            restaurant.setSpecialCooking(restaurantInfo.getString("SpecialCooking"));
            restaurant.setPrice(restaurantInfo.getString("Price"));
            restaurant.setTelephone(restaurantInfo.getString("Telephone"));
            restaurant.setRecommendLevel(restaurantInfo.getString("RecommendLevel"));
            restaurant.setAddress(restaurantInfo.getString("Address"));
            restaurant.setGeography(restaurantInfo.getString("Geography"));

            restaurantList.getRestaurantList().add(restaurant);
        }
        return restaurantList;
    }
}
