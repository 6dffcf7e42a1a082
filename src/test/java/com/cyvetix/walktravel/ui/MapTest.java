/*
 * Checks the map tab by reading the markers off its BaiduMap overlays. Each marker's title packs
 * type, id, WKT, preview and name, so titles and types turn the overlay list into lists and sets
 * that compare as strings. The map's listeners are called directly through mBaiduMap's getters
 * instead of by touch. mapTab sets the device location and waits for the ten-marker first load,
 * and three of the four tests start from it.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The map tab's markers around the device or a pressed point, their categories, bubbles and label. */
public class MapTest extends WithServers {

	/** The map tab with the device at 古田, once the markers of all five categories are on it. */
	private Map mapTab() throws Exception {
		// setLocation gets longitude then latitude here, the same order as the WKT points in the
		// titles.
		setLocation(117.001, 25.1005);
		Map map = tab(startMain(), R.id.main_tab_map);
		// Ten markers is the full first load; waiting for that count keeps the tests from reading
		// a half-drawn map.
		waitUntil(() -> titles(map).size() == 10);
		return map;
	}

	/** The titles ("type,id,wkt,preview,name") of the markers on the map; untitled markers as null. */
	static List<String> titles(BaiduMap map) {
		List<String> titles = new ArrayList<String>();
		for (Overlay overlay : map.getOverlays())
			if (overlay instanceof Marker)
				titles.add(((Marker) overlay).getTitle());
		return titles;
	}

	static List<String> titles(Map map) {
		return titles(map.mBaiduMap);
	}

	static TreeSet<String> types(List<String> titles) {
		TreeSet<String> types = new TreeSet<String>();
		for (String title : titles)
			types.add(title == null ? "" : title.split(",")[0]);
		return types;
	}

	/**
	 * Returns the first marker, in overlay order, whose title begins with the prefix; a prefix
	 * such as "restaurant,1," keeps its trailing comma so that id 10 or 11 cannot match.
	 */
	static Marker marker(BaiduMap map, String titleStart) {
		for (Overlay overlay : map.getOverlays())
			if (((Marker) overlay).getTitle().startsWith(titleStart))
				return (Marker) overlay;
		// With no match the test fails, and the message names the prefix.
		throw new AssertionError("no marker " + titleStart);
	}

	@Test
	public void mapTabMarksEachSwitchedOnCategoryAroundTheDeviceAndABubbleOpensTheDetail() throws Exception {
		Map map = mapTab();
		assertEquals("[business, hotel, infrastructure, restaurant, spot]", types(titles(map)).toString());
		assertTrue(titles(map).contains("spot,1,POINT (117.0001 25.1002),gutian.jpg,古田会议会址"));

		// Switching hotels off and then reloading around the device leaves 9 markers and no hotel
		// type.
		map.findViewById(R.id.btn_hotel).performClick();
		map.findViewById(R.id.title_right_button).performClick(); // 我的位置: loads again around the device
		waitUntil(() -> titles(map).size() == 9);
		assertEquals("[business, infrastructure, restaurant, spot]", types(titles(map)).toString());

		// Calls the map's listener directly with the restaurant's marker; the bubble title shows
		// the name, the title's last field.
		map.mBaiduMap.getOnMarkerClickListener().onMarkerClick(marker(map.mBaiduMap, "restaurant,1,"));
		assertEquals("古田红军饭庄", map.map_bubbleTitle.getText().toString());
		// Tapping the info window removes it and starts the restaurant detail with the marker's id
		// and name.
		map.mBaiduMap.getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		assertNull(map.mBaiduMap.getInfoWindow());
		PoiRestaurantDetail detail = next(PoiRestaurantDetail.class);
		assertEquals("1", detail.getIntent().getStringExtra("restaurant_id"));
		assertEquals("古田红军饭庄", detail.getIntent().getStringExtra("restaurant_name"));
	}

	@Test
	public void aLongPressQueriesAroundThatPointAndPagesGoForwardFromTheFirst() throws Exception {
		Map map = mapTab();
		// LatLng takes latitude first, so this presses at longitude 117.05, latitude 25.15, the
		// WKT point of spot 8.
		map.mBaiduMap.getOnMapLongClickListener().onMapLongClick(new LatLng(25.15, 117.05));
		waitUntil(() -> titles(map).contains("hotel,4,POINT (117.048 25.148),,龙崆洞度假酒店"));
		// Five markers: the pressed point's untitled marker at index 0 and four titled ones.
		waitUntil(() -> titles(map).size() == 5);
		assertEquals("[, hotel, infrastructure, spot]", types(titles(map)).toString());
		assertNull(titles(map).get(0)); // the pressed point's own marker
		assertTrue(titles(map).contains("spot,8,POINT (117.05 25.15),longkong.jpg,龙崆洞"));

		// On page 1 the previous button only shows a toast.
		map.findViewById(R.id.pre).performClick();
		assertEquals("已是第一页！", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.next).performClick(); // page 2 around the pressed point: nothing more there
		assertEquals("2", ((TextView) map.findViewById(R.id.num)).getText().toString());
		waitUntil(() -> map.text.getVisibility() == View.VISIBLE); // the spots' page has come
		assertEquals("附近:", map.text.getText().toString().trim());
		// The empty page clears every category marker, and only the pressed point's untitled
		// marker remains.
		assertEquals(1, titles(map).size());
		assertNull(titles(map).get(0));
	}

	@Test
	public void theNearbyLabelListsSpotsAndRestaurantsWhoseRowsOpenTheirDetails() throws Exception {
		Map map = mapTab();
		// The label is filled by the first load and names the nearby restaurant among its entries.
		assertEquals(View.VISIBLE, map.text.getVisibility());
		assertTrue(map.text.getText().toString().startsWith("附近:"));
		assertTrue(map.text.getText().toString().contains("古田红军饭庄"));
		map.text.performClick();
		assertTrue(map.nearbyPopWindow.isShowing());
		ListView rows = map.nearbyPopWindow.list;
		// idle lets the popup's list lay out, so getChildCount counts real row views.
		idle();
		assertEquals(6, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// No row in this popup shows its go icon.
			assertEquals(View.INVISIBLE, row.findViewById(R.id.go).getVisibility());
			// The restaurant's row is clicked with its own position i, as a touch on it would
			// report.
			if (((TextView) row.findViewById(R.id.name)).getText().toString().equals("古田红军饭庄"))
				rows.performItemClick(row, i, 0);
		}
		// Picking a row closes the popup before the detail starts.
		assertFalse(map.nearbyPopWindow.isShowing());
		assertEquals("1", next(PoiRestaurantDetail.class).getIntent().getStringExtra("restaurant_id"));
	}

	@Test
	public void thePressedPointsUntitledMarkerTakesATapAndTheLocationPollingEndsWithTheScreen() throws Exception {
		setLocation(117.001, 25.1005);
		// Map is built by itself, outside Main, so its lifecycle can be driven all the way to
		// destroy.
		ActivityController<Map> screen = Robolectric.buildActivity(Map.class).setup();
		Map map = screen.get();
		waitUntil(() -> titles(map).size() == 10);
		map.mBaiduMap.getOnMapLongClickListener().onMapLongClick(new LatLng(25.15, 117.05));
		// Overlay 0 is the pressed point's untitled marker, and tapping it opens no bubble.
		map.mBaiduMap.getOnMarkerClickListener().onMarkerClick((Marker) map.mBaiduMap.getOverlays().get(0));
		assertNull(map.mBaiduMap.getInfoWindow());
		// Destroying the screen must end the polling thread thr; join waits up to 5 s before
		// isAlive is checked.
		screen.pause().stop().destroy();
		map.thr.join(5000);
		assertFalse(map.thr.isAlive());
	}
}
