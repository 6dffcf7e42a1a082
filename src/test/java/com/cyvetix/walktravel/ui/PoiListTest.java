/*
 * Drives the five POI list screens through Home and Search, checking paging, pull-to-refresh, star
 * rendering, popup filters and the intent a tapped row starts. Each test first reaches a list
 * through fromHome or show, which stores the list, the row's name view id and the footer's text
 * view in fields. The helpers rows, after, filter, choose and drag all read those fields, so show
 * must run before any of them. Waiting is keyed on the footer: after blanks it, runs an action and
 * polls until the footer holds a final text. That is how every asserting helper knows the list's
 * answer has been handled.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;
import com.cyvetix.walktravel.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The POI lists from Home and Search: pages, filters, pull-to-refresh, empty, row to detail. */
public class PoiListTest extends WithServers {

	/**
	 * The list of the screen most recently passed to show. Rows, stars and drags all act on it, so
	 * the next show switches every helper to the new screen.
	 */
	private PullToRefreshListView list;
	/**
	 * Id of the text view in a row that holds the record's name, read by rows. It differs per POI
	 * type.
	 */
	private int nameId;
	/**
	 * Footer text view. Its text is asserted as the page state and also polled by after as the
	 * completion signal.
	 */
	private TextView more;

	@Test
	public void spotListPagesFiltersAndOpensTheSpot() throws Exception {
		PoiSpotArea spots = fromHome(R.id.rlRecomment, PoiSpotArea.class, R.id.listview_spot_guide, R.id.tv_spot_area_name);
		// 12 records in all: a first page of 10, then the footer scroll adds the remaining 2.
		pagesAndRefreshes(12);
		// The star counts of the ten first-page rows after the refresh, in row order.
		assertEquals("[5, 5, 4, 3, 4, 2, 1, 5, 4, 3]", stars(list).toString());
		// Each later result is a subset of the one before (5, then 2, then 1), so earlier choices
		// stay applied when a new tab is chosen.
		choose(spots, R.id.tv_spots, 2);
		assertEquals("[龙崆洞, 天子洞, 石门湖, 莲花山栈道, 龙潭瀑布] 已加载全部", filter(spots));
		choose(spots, R.id.tv_grade, 2);
		assertEquals("[龙崆洞, 天子洞] 已加载全部", filter(spots));
		choose(spots, R.id.tv_recommend, 1);
		assertEquals("[龙崆洞] 已加载全部", filter(spots));
		// openFirstRow taps list position 1 because position 0 is the pull-to-refresh header.
		Intent detail = openFirstRow(PoiSpotAreaDetail.class);
		assertEquals("8 龙崆洞 POINT (117.05 25.15) longkong.jpg", detail.getStringExtra("spot_id") + " "
				+ detail.getStringExtra("spot_name") + " " + detail.getStringExtra("spot_wkt") + " " + detail.getStringExtra("spot_preview"));
		// Only the grade choice changes, the others stay, and no record matches, so the empty text
		// replaces the footer.
		choose(spots, R.id.tv_grade, 1);
		assertEquals("[] 暂无数据", filter(spots));
	}

	@Test
	public void hotelListFiltersByHotelGrade() throws Exception {
		PoiHotel hotels = fromHome(R.id.ivHotel, PoiHotel.class, R.id.listview_hotel_guide, R.id.tv_hotel_name);
		// 11 records: 10 on the first page and 1 loaded by the footer.
		pagesAndRefreshes(11);
		assertEquals("[5, 4, 3, 4, 2, 3, 4, 3, 4, 2]", stars(list).toString());
		choose(hotels, R.id.tv_area, 1);
		assertEquals("[龙岩宾馆, 龙崆洞度假酒店, 新罗快捷酒店] 已加载全部", filter(hotels));
		choose(hotels, R.id.tv_grade, 1);
		assertEquals("[龙岩宾馆] 已加载全部", filter(hotels));
		Intent detail = openFirstRow(PoiHotelDetail.class);
		assertEquals("1 龙岩宾馆 POINT (117.025 25.08)", detail.getStringExtra("hotel_Id") + " "
				+ detail.getStringExtra("hotel_name") + " " + detail.getStringExtra("hotel_wkt"));
		choose(hotels, R.id.tv_recommend, 3);
		assertEquals("[] 暂无数据", filter(hotels));
	}

	@Test
	public void restaurantListFiltersByRecommendationAndRegion() throws Exception {
		PoiRestaurant restaurants = fromHome(R.id.ivRestaurant, PoiRestaurant.class, R.id.listview_restaurant_guide,
				R.id.tv_restaurant_name);
		pagesAndRefreshes(11);
		assertEquals("[5, 4, 3, 3, 4, 3, 2, 4, 3, 4]", stars(list).toString());
		choose(restaurants, R.id.tv_recommend, 1);
		assertEquals("[古田红军饭庄] 已加载全部", filter(restaurants));
		Intent detail = openFirstRow(PoiRestaurantDetail.class);
		assertEquals("1 古田红军饭庄 POINT (117.001 25.1005)", detail.getStringExtra("restaurant_id") + " "
				+ detail.getStringExtra("restaurant_name") + " " + detail.getStringExtra("restaurant_wkt"));
		choose(restaurants, R.id.tv_area, 1);
		assertEquals("[] 暂无数据", filter(restaurants));
	}

	@Test
	public void shopListFiltersByRegion() throws Exception {
		PoiBusiness shops = fromHome(R.id.ivShop, PoiBusiness.class, R.id.listview_business_guide, R.id.tv_business_name);
		pagesAndRefreshes(11);
		choose(shops, R.id.tv_area, 3);
		assertEquals("[古田土特产店] 已加载全部", filter(shops));
		Intent detail = openFirstRow(PoiBusinessDetail.class);
		assertEquals("1 古田土特产店 POINT (117.0015 25.1008)", detail.getStringExtra("business_id") + " "
				+ detail.getStringExtra("business_name") + " " + detail.getStringExtra("business_wkt"));
		// Choosing position 0 brings back a full first page of 10 with the "more" footer, so it
		// lifts the region restriction.
		choose(shops, R.id.tv_area, 0);
		// Its string is not needed; the row count and footer are asserted below instead.
		filter(shops);
		assertEquals("10 更多", rows().size() + " " + more.getText());
	}

	@Test
	public void facilityListFiltersByScenicArea() throws Exception {
		PoiInfrastructure facilities = fromHome(R.id.ivInfrastructure, PoiInfrastructure.class,
				R.id.listview_infrastructure_guide, R.id.tv_infrastructure_name);
		pagesAndRefreshes(11);
		choose(facilities, R.id.tv_spots, 1);
		assertEquals("[古田景区停车场, 古田景区游客中心] 已加载全部", filter(facilities));
		Intent detail = openFirstRow(PoiInfrastructureDetail.class);
		assertEquals("1 古田景区停车场 POINT (117.0005 25.0995)", detail.getStringExtra("infrastructure_id") + " "
				+ detail.getStringExtra("infrastructure_name") + " " + detail.getStringExtra("infrastructure_wkt"));
	}

	@Test
	public void searchShowsEachTypesMatchesWithoutFilters() throws Exception {
		Search search = tab(startMain(), R.id.main_tab_search);
		((EditText) search.findViewById(R.id.attractionsticketsedit)).setText("龙崆洞");
		// Ordered as the searchContent spinner's positions, so selecting position i must open
		// types.get(i).
		List<Class<? extends Activity>> types = Arrays.asList(PoiSpotArea.class, PoiHotel.class,
				PoiRestaurant.class, PoiBusiness.class, PoiInfrastructure.class);
		int[] lists = { R.id.listview_spot_guide, R.id.listview_hotel_guide, R.id.listview_restaurant_guide,
				R.id.listview_business_guide, R.id.listview_infrastructure_guide };
		int[] names = { R.id.tv_spot_area_name, R.id.tv_hotel_name, R.id.tv_restaurant_name, R.id.tv_business_name,
				R.id.tv_infrastructure_name };
		String[] found = { "[龙崆洞] 已加载全部", "[龙崆洞度假酒店] 已加载全部", "[] 暂无数据", "[] 暂无数据", "[龙崆洞公共卫生间] 已加载全部" };
		// Every pass starts from the same Search screen. Show then re-points list, nameId and more
		// at the newly opened result screen.
		for (int i = 0; i < types.size(); i++) {
			((Spinner) search.findViewById(R.id.searchContent)).setSelection(i);
			search.findViewById(R.id.sousuo).performClick();
			Activity screen = show(types.get(i), lists[i], names[i]);
			assertEquals(found[i], rows() + " " + more.getText());
			// Lists reached from Search hide the filter button that Home's lists use in filter.
			assertTrue(screen.findViewById(R.id.title_right_button).getVisibility() != View.VISIBLE);
		}
	}

	/** Opens a list from Home's entry, as the app starts it, and waits for its first page. */
	private <T extends Activity> T fromHome(int entry, Class<T> type, int listId, int nameId) throws Exception {
		// Home is the current activity of Main's local activity manager. Clicking its entry starts
		// the list screen that show then picks up.
		startMain().getLocalActivityManager().getCurrentActivity().findViewById(entry).performClick();
		return show(type, listId, nameId);
	}

	private <T extends Activity> T show(Class<T> type, int listId, int nameId) throws Exception {
		T screen = next(type);
		list = screen.findViewById(listId);
		this.nameId = nameId;
		// For a HeaderViewListAdapter, the last position is the footer, and getView returns the
		// footer view itself. So more points at the live footer.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more = footer.findViewById(R.id.listview_foot_more);
		// A non-null tag on the list is taken as the sign that the first page has been handled.
		waitUntil(() -> list.getTag() != null);
		return screen;
	}

	/** First page, scrolling to the footer loads the next (the rest), pulling down loads the first again. */
	private void pagesAndRefreshes(int all) throws Exception {
		assertEquals("10 更多", rows().size() + " " + more.getText());
		after(() -> {
			// Up to 20 upward drags, stopping once the last position (the footer) is visible.
			// Bringing it into view is what requests the next page.
			for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
				drag(list.getHeight() - 10, 10);
		});
		// All records are loaded and the footer switches to its all-loaded text.
		assertEquals(all + " 已加载全部", rows().size() + " " + more.getText());
		after(() -> {
			// Drag down until the first position is visible again. The extra drag after the loop,
			// made at the top, is the pull that refreshes.
			for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++)
				drag(10, list.getHeight() - 10);
			drag(10, list.getHeight() - 10);
		});
		// The refresh replaces the list with the first page of 10 again.
		assertEquals("10 更多", rows().size() + " " + more.getText());
		assertTrue(((TextView) list.findViewById(R.id.head_lastUpdatedTextView)).getText().toString().startsWith("最近更新："));
	}

	/** Taps a filter tab and the popup's item at that position. */
	private void choose(Activity screen, int tabId, int position) throws Exception {
		// A one-element array so the lambda can hand back the popup it found.
		PopupWindow[] popup = new PopupWindow[1];
		// The tab is tapped again on every poll until a popup is showing, since one tap before the
		// choices arrive shows nothing.
		waitUntil(() -> { // the area choices come from the server
			screen.findViewById(tabId).performClick();
			// Robolectric's shadow application records the most recently shown PopupWindow.
			popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup[0] != null && popup[0].isShowing();
		});
		ListView items = popup[0].getContentView().findViewById(R.id.popupwindow);
		// The same position is passed as the item's view, position and id.
		items.performItemClick(items.getChildAt(position), position, position);
		// Picking an item must close the popup before the filter is applied.
		assertTrue(!popup[0].isShowing());
	}

	/** Presses "筛选" and returns the rows and the footer shown then. */
	private String filter(Activity screen) throws Exception {
		// The title's right button applies the chosen filters, and after waits for the reloaded
		// footer.
		after(() -> screen.findViewById(R.id.title_right_button).performClick());
		return rows() + " " + more.getText();
	}

	private Intent openFirstRow(Class<?> detail) {
		// Position 1 is the first record, after the header, with id 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The started intent is only recorded, so the detail screen is checked by its class name
		// and extras without running it.
		Intent intent = nextStarted();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Does the action, then waits until the list's handler took the answer (it always writes the footer). */
	private void after(Runnable action) throws Exception {
		// Blanking first means a footer that already held a final text cannot satisfy the wait
		// before the action's answer comes.
		more.setText("");
		action.run();
		// The loading text is intermediate, so the wait goes on past it.
		waitUntil(() -> more.length() > 0 && !more.getText().toString().equals("加载中…"));
	}

	/** The names the list's rows show. */
	private List<String> rows() {
		// The wrapped adapter excludes header and footer, so its count is the number of records.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		// Each row gets a fresh view (null convertView), so no earlier binding can leak into a
		// name.
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((TextView) adapter.getView(i, null, list).findViewById(nameId)).getText().toString());
		return names;
	}

	/** The stars each row shows when one row view is bound to every record in turn, as a scrolling list reuses it. */
	static List<Integer> stars(ListView list) {
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int[] ids = { R.id.place_recommend_image1, R.id.place_recommend_image2, R.id.place_recommend_image3,
				R.id.place_recommend_image4, R.id.place_recommend_image5 };
		List<Integer> stars = new ArrayList<Integer>();
		// Each pass hands the previous row back as convertView. A binding that only shows stars
		// and never hides them then shows up: a 5-star row followed by a 3-star row would count 5
		// for both.
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			row = adapter.getView(i, row, list);
			int shown = 0;
			// Counts the visible star views among the five.
			for (int id : ids)
				shown += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
			stars.add(shown);
		}
		return stars;
	}

	/** A finger drawn over the list from y to y, then lifted. */
	private void drag(int fromY, int toY) {
		// All events share the down time t. Moves follow at 10 ms steps and the lift at t + 1000
		// ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten evenly spaced moves by integer interpolation; from 10 to 490, step 5 lands at 10 +
		// 480 * 5 / 10 = 250.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
		// Idles so the list can act on the finished gesture before the caller checks it.
		idle();
	}
}
