/*
 * Drives PoiMapNavi, the map screen a POI detail opens, and the guidance screen it starts. It
 * checks the target and nearby markers, walking and driving routes and their step popups, and the
 * start of guidance from both buttons. It also checks the guidance screen's nearby list and the
 * new end its go button sets, a scenic area's polygon outline, and that the guidance polling
 * thread ends with its screen. routeToHotel reaches the route screen of one hotel, and nextStep
 * presses next and reads the step popup's text through reflection.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;
import com.cyvetix.walktravel.common.UIHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A POI's map and route from its detail, and guidance to it. */
public class RouteTest extends WithServers {

	/** Device at 古田 (storage mounted, as the navigation engine needs): map tab → hotel marker → detail → its map & route. */
	private PoiMapNavi routeToHotel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setLocation(117.001, 25.1005);
		Map map = tab(startMain(), R.id.main_tab_map);
		// The map tab is ready once it holds 10 titled markers.
		waitUntil(() -> MapTest.titles(map).size() == 10);
		// The hotel marker is found by its title prefix; tapping it opens an info window whose
		// click starts the hotel's detail.
		map.mBaiduMap.getOnMarkerClickListener().onMarkerClick(MapTest.marker(map.mBaiduMap, "hotel,2,"));
		map.mBaiduMap.getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		next(PoiHotelDetail.class).findViewById(R.id.address_map_view).performClick();
		PoiMapNavi navi = next(PoiMapNavi.class);
		// 11 markers here: the untitled target plus the titled ones.
		waitUntil(() -> MapTest.titles(navi.mBaidumap).size() == 11);
		return navi;
	}

	/** The instruction of the route's next step, as its popup shows it. */
	private static String nextStep(PoiMapNavi navi) {
		navi.mBtnNext.performClick();
		// The info window's text view is held in its "view" field, read by reflection.
		return ((TextView) ReflectionHelpers.getField(navi.mBaidumap.getInfoWindow(), "view")).getText().toString();
	}

	@Test
	public void aDetailsMapShowsThePoiWalkingAndDrivingRoutesAndStartsGuidance() throws Exception {
		PoiMapNavi navi = routeToHotel();
		assertEquals("驾车/步行线路(古田山庄)", navi.module_top_title.getText().toString());
		// The target is the first overlay and has no title.
		assertNull(MapTest.titles(navi.mBaidumap).get(0)); // the target
		assertTrue(MapTest.titles(navi.mBaidumap).contains("spot,2,POINT (117.003 25.101),jinianguan.jpg,古田会议纪念馆"));
		assertEquals(View.INVISIBLE, navi.mBtnNext.getVisibility());

		// Coordinates are printed latitude first: start is the device position, end is the hotel.
		String step = "从起点(25.1005,117.001)到终点(25.1015,117.002)";
		navi.findViewById(R.id.btn_walk).performClick();
		idle();
		assertTrue(navi.route instanceof WalkingRouteLine);
		// Index 11 is the first overlay after the 11 markers, where the route line goes.
		assertTrue(navi.mBaidumap.getOverlays().get(11) instanceof Polyline);
		assertEquals(View.VISIBLE, navi.mBtnNext.getVisibility());
		assertEquals(step, nextStep(navi));

		navi.findViewById(R.id.btn_drive).performClick();
		idle();
		assertTrue(navi.route instanceof DrivingRouteLine);
		assertEquals(step, nextStep(navi));

		// Both guidance buttons start BNDemoGuideActivity with a start node at the device's
		// longitude and hide the progress layout afterwards.
		for (int button : new int[] { R.id.btn_navi, R.id.btn_monavi }) {
			navi.findViewById(button).performClick();
			idle();
			Intent guide = nextStarted();
			assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
			BNRoutePlanNode start = (BNRoutePlanNode) guide.getSerializableExtra("routePlanNode");
			assertEquals(117.001, start.getLongitude(), 1e-9);
			assertEquals(View.GONE, navi.findViewById(R.id.ProgessBar_layout).getVisibility());
		}
	}

	@Test
	public void guidanceShowsItsViewAndNearbyPlacesAndGoSetsANewEnd() throws Exception {
		PoiMapNavi navi = routeToHotel();
		navi.findViewById(R.id.btn_navi).performClick();
		idle();
		BNDemoGuideActivity guide = next(BNDemoGuideActivity.class);
		assertEquals(1, guide.ll.getChildCount());
		// Waits for six nearby places and the label naming the hotel.
		waitUntil(() -> guide.list.size() == 6 && guide.tv.getText().toString().contains("古田山庄"));
		assertTrue(guide.tv.getText().toString().startsWith("附近:"));
		assertTrue(guide.tv.getText().toString().contains("古田会议纪念馆"));

		guide.tv.performClick();
		assertTrue(guide.nearbyPopWindow.isShowing());
		ListView rows = guide.nearbyPopWindow.list;
		idle();
		assertEquals(6, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.go).getVisibility());
			// Only the memorial hall's go button is pressed; every row's must be visible.
			if (((TextView) row.findViewById(R.id.name)).getText().toString().equals("古田会议纪念馆"))
				row.findViewById(R.id.go).performClick();
		}
		// endNode is read by reflection from the guide manager singleton.
		BNRoutePlanNode end = ReflectionHelpers.getField(BNRouteGuideManager.getInstance(), "endNode");
		// The new end holds the memorial hall's point as passed through bd_decrypt, not the raw
		// point.
		double[] gcj = PoiMapNavi.bd_decrypt(117.003, 25.101);
		assertEquals(gcj[0], end.getLongitude(), 1e-9);
		assertEquals(gcj[1], end.getLatitude(), 1e-9);
		assertFalse(guide.nearbyPopWindow.isShowing());

		guide.onBackPressed(); // ends guidance, which closes the screen
		assertTrue(guide.isFinishing());
	}

	@Test
	public void anAreasOutlineIsDrawnAndItsCentreIsTheRoutesEnd() throws Exception {
		setLocation(117.001, 25.1005);
		// as a scenic area's detail asks for it: the area's outline and its centre
		UIHelper.showPoiMapNaviDetail(startMain(), "古田景区",
				"POLYGON ((116.98 25.08, 117.02 25.08, 117.02 25.12, 116.98 25.12, 116.98 25.08))", "POINT (117.0 25.1)");
		PoiMapNavi navi = next(PoiMapNavi.class);
		// The first overlay is the area's outline, and its points are read by reflection.
		List<LatLng> outline = ReflectionHelpers.getField(navi.mBaidumap.getOverlays().get(0), "points");
		assertEquals(5, outline.size()); // closed: back to the first corner
		// The third point is the polygon's third corner, 117.02 25.12.
		assertEquals(117.02, outline.get(2).longitude, 1e-9);
		assertEquals(25.12, outline.get(2).latitude, 1e-9);
		assertEquals(outline.get(0).longitude, outline.get(4).longitude, 1e-9);
		navi.findViewById(R.id.btn_walk).performClick();
		idle();
		// The walking route ends at the centre point passed in, printed latitude first.
		assertEquals("从起点(25.1005,117.001)到终点(25.1,117.0)", nextStep(navi));
	}

	@Test
	public void theUntitledTargetTakesATapANewRouteReplacesTheLastAndGuidancePollingEndsWithItsScreen() throws Exception {
		PoiMapNavi navi = routeToHotel();
		// Taps the untitled target marker, the first overlay, before routing.
		navi.mBaidumap.getOnMarkerClickListener().onMarkerClick((Marker) navi.mBaidumap.getOverlays().get(0));
		navi.findViewById(R.id.btn_drive).performClick();
		idle();
		navi.findViewById(R.id.btn_walk).performClick();
		idle();
		// After a driving and then a walking route, a single Polyline remains, so the new route
		// replaced the old.
		assertEquals(1, navi.mBaidumap.getOverlays().stream().filter(o -> o instanceof Polyline).count());

		navi.findViewById(R.id.btn_navi).performClick();
		idle();
		// Setup runs the guidance screen through resume from the intent the button started.
		ActivityController<BNDemoGuideActivity> guide = Robolectric.buildActivity(BNDemoGuideActivity.class, nextStarted()).setup();
		guide.pause().stop().destroy();
		// The screen's polling thread must have stopped within 5 s of destroy.
		guide.get().thr.join(5000);
		assertFalse(guide.get().thr.isAlive());
	}
}
