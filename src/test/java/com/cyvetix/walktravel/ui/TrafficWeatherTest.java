/*
 * Robolectric tests of Home's traffic, travel strategy and weather entries. fromHome asks the main
 * screen's local activity manager for the tab activity now shown, taps an entry there and returns
 * the screen it starts. The traffic test is table-driven: each row's dialog items pair a screen
 * with the URL or asset it must show. The weather test checks the default city, then feeds the
 * city search's result back by hand and checks the new forecast.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's traffic, travel strategy and weather entries. */
public class TrafficWeatherTest extends WithServers {

	/** Taps a Home entry and shows the screen it opens. */
	private <T extends Activity> T fromHome(int entry, Class<T> screen) throws Exception {
		// getCurrentActivity returns the tab's child activity that is shown, which holds the Home
		// entries.
		Activity home = startMain().getLocalActivityManager().getCurrentActivity();
		home.findViewById(entry).performClick();
		return next(screen);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void eachTrafficItemOpensItsTimetableOrText() throws Exception {
		Traffic traffic = fromHome(R.id.ivTraffic, Traffic.class);
		// row, its dialog's items: the screen and the URL it loads or the asset it shows
		Object[][] rows = {
				{ R.id.more_page_row1, TrafficFlight.class, "http://flight.qunar.com/", TrafficFlightDetail.class, "flight.txt" },
				{ R.id.more_page_row2, TrafficRailway.class, "http://train.qunar.com/", TrafficRailwayDetail.class,
						"railwayIntroduced.txt", TrafficRailwayDetail.class, "railway.txt" },
				{ R.id.more_page_row3, TrafficCoach.class, "http://longyan.trip8080.com/", TrafficCoachDetail.class, "coach.txt" },
				{ R.id.more_page_row4, TrafficBus.class, "http://longyan.8684.cn/", TrafficBusDetail.class, "bus.txt",
						TrafficBusDetail.class, "jingdianbus.txt" } };
		// A row holds its view id followed by (screen, URL or asset) pairs, so row.length / 2
		// items are expected. A row of 5 gives 2 items and a row of 7 gives 3, using row[1 + 2 *
		// item] and row[2 + 2 * item].
		for (Object[] row : rows) {
			for (int item = 0; item < row.length / 2; item++) {
				// The row is clicked again for each item, since picking an item closes the dialog
				// and starts a screen.
				traffic.findViewById((Integer) row[0]).performClick();
				assertEquals(row.length / 2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
				@SuppressWarnings("unchecked")
				Activity screen = next((Class<Activity>) row[1 + 2 * item]);
				String shown = (String) row[2 + 2 * item];
				// Item 0 always opens a WebView with a site; each later item shows the UTF-8 text
				// of a file under assets.
				if (item == 0)
					assertEquals(shown, shadowOf((WebView) screen.findViewById(R.id.wv)).getLastLoadedUrl());
				else
					assertEquals(new String(Files.readAllBytes(Paths.get("assets", shown)), StandardCharsets.UTF_8),
							text(screen, R.id.traffic));
			}
		}
	}

	@Test
	public void travelStrategyOpensWithItsTitleAndBack() throws Exception {
		TravelStrategy strategy = fromHome(R.id.ivTravelStrategy, TravelStrategy.class);
		assertEquals("旅游攻略", text(strategy, R.id.module_top_title));
		strategy.findViewById(R.id.module_top_left).performClick();
		assertTrue(strategy.isFinishing());
	}

	/** Each day's weather text, and the icon its type shows: today, tomorrow, the day after, the third day. */
	private void assertDays(WeatherForest forest, Object... days) {
		// Each pair holds a day's text view and its icon view. days holds the matching text and
		// drawable id at 2 * i and 2 * i + 1, so eight values are needed.
		int[][] views = { { R.id.today_weather, R.id.imageView1 }, { R.id.tomorrow_tianqi, R.id.tomorrow_image },
				{ R.id.afterday_tianqi, R.id.afterday_image }, { R.id.nextday_tianqi, R.id.nextday_image } };
		for (int i = 0; i < views.length; i++) {
			assertEquals(days[2 * i], text(forest, views[i][0]));
			ImageView icon = forest.findViewById(views[i][1]);
			// The icon is checked by the resource id its drawable was created from.
			assertEquals(days[2 * i + 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	private void search(EditText field, String city) {
		field.setText(city);
		// Only a key-down Enter is sent; the search runs on that.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void weatherShowsTheDefaultCityThenTheSearchedAndPickedOne() throws Exception {
		WeatherForest forest = fromHome(R.id.ivWeather, WeatherForest.class);
		// The forecast loads asynchronously; the city text becoming 龙岩 marks it as loaded.
		waitUntil(() -> text(forest, R.id.city_text).equals("龙岩"));
		assertEquals("18℃/26℃", text(forest, R.id.qiweng));
		assertDays(forest, "多云", R.drawable.a_1, "小雨", R.drawable.a_7, "阵雨", R.drawable.a_12, "晴", R.drawable.a_0);

		// touching the city field opens the city search
		View field = forest.findViewById(R.id.query);
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		WeatherActivity cities = next(WeatherActivity.class);
		EditText query = cities.findViewById(R.id.query_content);
		// The query field is given focus so that the key event is handled as typed there.
		shadowOf(cities).setCurrentFocus(query);
		search(query, "北京");
		waitUntil(() -> "没有找到城市：北京".equals(ShadowToast.getTextOfLatestToast()));
		// A city that is not found shows a toast and empties the field.
		assertEquals("", query.getText().toString());

		search(query, "永定");
		ListView list = cities.findViewById(R.id.mListView);
		// The match list fills asynchronously, so the test polls until it holds exactly one city.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("福建 龙岩 永定", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertTrue(cities.isFinishing());
		// The result of the finished search is handed to the forecast by hand, as Robolectric does
		// not deliver it by itself.
		shadowOf(forest).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		// The title changes as soon as the result arrives, while the forecast for 永定 loads
		// afterwards.
		assertEquals("永定(天气预报)", text(forest, R.id.module_top_title));
		waitUntil(() -> text(forest, R.id.city_text).equals("永定"));
		assertDays(forest, "晴", R.drawable.a_0, "多云", R.drawable.a_1, "小雨", R.drawable.a_7, "阴", R.drawable.a_2);
	}
}
