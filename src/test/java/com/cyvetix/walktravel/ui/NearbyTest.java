package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The nearby tab around the device or around a POI, its five lists and their paging. */
public class NearbyTest extends WithServers {

	private Main main;

	/** Opens the nearby tab with the device at 古田 and the geocoder knowing its address; waits for the spots. */
	private Nearby nearbyTab() throws Exception {
		setLocation(117.001, 25.1005);
		main = startMain();
		main.findViewById(R.id.main_tab_nearby).performClick();
		Nearby nearby = (Nearby) main.getLocalActivityManager().getCurrentActivity();
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "福建省龙岩市上杭县古田镇");
		shadowOf(nearby.mSearch.getGeocoder()).setFromLocation(Arrays.asList(address));
		ListView spots = nearby.findViewById(R.id.listview_spot_area_list);
		waitUntil(() -> rows(spots) > 0);
		return nearby;
	}

	/** Rows of a nearby list, its pull header and footer left out. */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The name the row at position (1 = first row) shows. */
	private static String name(ListView list, int position, int nameId) {
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position - 1, null, list);
		return ((TextView) row.findViewById(nameId)).getText().toString();
	}

	private static String footer(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) footer.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** Scrolls the list to its footer, as the user's fling ends there. */
	private void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void nearbyTabListsEachCategoryAroundTheDeviceAndAroundADetailsPoi() throws Exception {
		Nearby nearby = nearbyTab();
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.ll_location_content).getVisibility());
		assertEquals("福建省龙岩市上杭县古田镇", ((TextView) nearby.findViewById(R.id.tv_location)).getText().toString());
		ListView spots = nearby.findViewById(R.id.listview_spot_area_list);
		assertEquals(10, rows(spots));
		assertEquals("古田会议会址", name(spots, 1, R.id.tv_spot_area_name));
		scrollToEnd(spots);
		waitUntil(() -> rows(spots) == 12);
		assertEquals("已加载全部", footer(spots));

		int[] buttons = { R.id.place_restaurant, R.id.place_shopping, R.id.place_infrastructure, R.id.place_hotel };
		int[] lists = { R.id.listview_restaurant_list, R.id.listview_business_list, R.id.listview_infrastructure_list,
				R.id.listview_hotel_list };
		int[] names = { R.id.tv_restaurant_name, R.id.tv_business_name, R.id.tv_infrastructure_name, R.id.tv_hotel_name };
		String[] nearest = { "古田红军饭庄", "古田土特产店", "古田景区游客中心", "古田山庄" };
		for (int i = 0; i < buttons.length; i++) {
			nearby.findViewById(buttons[i]).performClick();
			ListView list = nearby.findViewById(lists[i]);
			waitUntil(() -> rows(list) > 0);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(View.GONE, spots.getVisibility());
			assertEquals(nearest[i], name(list, 1, names[i]));
		}
		// the user leaves the tab and comes back: the new fix shows the spot list again
		tab(main, R.id.main_tab_search);
		tab(main, R.id.main_tab_nearby);
		waitUntil(() -> spots.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, nearby.findViewById(R.id.listview_hotel_list).getVisibility());

		ListView hotels = nearby.findViewById(R.id.listview_hotel_list);
		idle();
		hotels.performItemClick(hotels.getChildAt(1 - hotels.getFirstVisiblePosition()), 1, 0);
		PoiHotelDetail hotel = next(PoiHotelDetail.class);
		hotel.findViewById(R.id.rl_hotel_nearby).performClick();
		ActivityController<Nearby> aroundHotelScreen = Robolectric.buildActivity(Nearby.class, nextStarted()).setup();
		Nearby aroundHotel = aroundHotelScreen.get();
		assertEquals("周边推荐(古田山庄)", ((TextView) aroundHotel.findViewById(R.id.module_top_title)).getText().toString());
		assertEquals(View.VISIBLE, aroundHotel.findViewById(R.id.module_top_left).getVisibility());
		ListView spotsAroundHotel = aroundHotel.findViewById(R.id.listview_spot_area_list);
		waitUntil(() -> rows(spotsAroundHotel) > 0);
		assertEquals("古田会议纪念馆", name(spotsAroundHotel, 1, R.id.tv_spot_area_name));
		// another tab, a detail opened from it and back: the spot tab and its list are shown again
		aroundHotel.findViewById(R.id.place_hotel).performClick();
		aroundHotelScreen.pause().resume();
		assertEquals(View.VISIBLE, spotsAroundHotel.getVisibility());
		assertEquals(View.GONE, aroundHotel.findViewById(R.id.listview_hotel_list).getVisibility());
	}

	@Test
	public void aShortPageEndsPagingAndPullingStartsAgainFromPageOne() throws Exception {
		Nearby nearby = nearbyTab();
		ListView spots = nearby.findViewById(R.id.listview_spot_area_list);
		assertEquals("更多", footer(spots));
		scrollToEnd(spots);
		waitUntil(() -> rows(spots) == 12);
		assertEquals("已加载全部", footer(spots));
		scrollToEnd(spots); // no further page is asked for
		assertEquals("已加载全部", footer(spots));

		// the user drags the list down: it scrolls up to the pull header, then pulls it
		spots.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		spots.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 60)
			spots.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		spots.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		waitUntil(() -> rows(spots) == 10);
		assertEquals("更多", footer(spots));
		assertTrue(((TextView) spots.findViewById(R.id.head_lastUpdatedTextView)).getText().toString()
				.startsWith("最近更新："));
	}
}
