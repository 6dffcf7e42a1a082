/*
 * Opens each POI detail, either through a UIHelper.show… call with an id, name and WKT or by
 * tapping a list row. It then waits for a field the server fills, as the sign that the record has
 * loaded, and checks the fields, the star images and the intents the detail starts. assertLinks
 * covers the call, map-and-route and nearby links the details share. download and opened cover how
 * a spot's 2D map and 3D scene go from the offer through download and unzip to opening, with files
 * under UIHelper's map and scene paths. The last two tests cover blank numbers, empty positions
 * and ids the server does not hold.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;
import com.cyvetix.walktravel.common.UIHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The POI details as the lists open them, and a shop's goods. */
public class PoiDetailTest extends WithServers {

	/**
	 * The spot's WKT; assertLinks expects it passed unchanged to the map screen and split into
	 * 117.0001 and 25.1002 for Nearby.
	 */
	private static final String GUTIAN = "POINT (117.0001 25.1002)";

	@Test
	public void spotDetailFromTheListShowsItsFieldsPhotosAndLinks() throws Exception {
		Home home = (Home) startMain().getLocalActivityManager().getCurrentActivity();
		// The recommended entry on Home opens the spot list.
		home.findViewById(R.id.rlRecomment).performClick();
		PoiSpotArea list = next(PoiSpotArea.class);
		ListView rows = list.findViewById(R.id.listview_spot_guide);
		// Polls until the rows have loaded; the row at adapter position 1 is then opened with its
		// freshly built view and that position.
		waitUntil(() -> rows.getAdapter().getCount() > 2);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		PoiSpotAreaDetail detail = next(PoiSpotAreaDetail.class);
		ViewPager photos = detail.findViewById(R.id.place_images);
		// The text assertions below run only after this wait for the pager's adapter.
		waitUntil(() -> photos.getAdapter() != null);

		assertEquals("古田会议会址", text(detail, R.id.module_top_title));
		assertStars(detail, 5);
		assertEquals("古田景区", text(detail, R.id.spots));
		assertEquals("国家AAAAA级旅游景区", text(detail, R.id.spots_grade));
		assertEquals("免费", text(detail, R.id.ticket));
		assertEquals("上杭县古田镇溪背村", text(detail, R.id.spot_detail_address));
		assertEquals("1929年古田会议召开地，原为廖氏宗祠。", text(detail, R.id.spot_introduction));
		// one served photo (320x240) in the pager, one dot
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.place_images_group)).getChildCount());
		ImageView photo = (ImageView) photos.getChildAt(0);
		// The photo's bitmap loads after the pager is shown, so its width is polled until it
		// reaches the served 320.
		waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 320);
		assertLinks(detail, R.id.rl_spot_nearby, "古田会议会址", GUTIAN, "0597-4550011", 117.0001, 25.1002);
	}

	@Test
	public void spotAudioIsDownloadedThenPlayed() throws Exception {
		PoiSpotAreaDetail detail = spot();
		waitUntil(() -> detail.iv_voice_play.getVisibility() == View.VISIBLE);
		// The first tap, while there is no file yet, shows the toast and starts the download.
		detail.iv_voice_play.performClick();
		assertEquals("正在连接下载音频，请稍后...", ShadowToast.getTextOfLatestToast());
		File audio = new File(UIHelper.audioPath + "spot1.wav");
		waitUntil(audio::exists);
		// The saved file's length must equal the served file's, so a truncated download fails
		// here.
		assertEquals(new File("stubs/replacement/upload/spot1.wav").length(), audio.length());

		// Robolectric's media player handles only data sources that have media info; this one gets
		// a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The second tap finds the file present and plays it.
		detail.iv_voice_play.performClick();
		idle();
		LinearLayout player = detail.findViewById(R.id.media_id);
		assertEquals(View.VISIBLE, player.getVisibility());
		// The player's view must be the first child of media_id, compared by identity with
		// mediaCommon's view.
		assertTrue(player.getChildAt(0) == detail.mediaCommon.getView());
		assertTrue(detail.mediaCommon.mediaPlayer.isPlaying());
	}

	/** Neither zip nor folder: offer the download; zip only: unzip, then open; folder: open at once. */
	@Test
	public void spot2DMapIsDownloadedUnzippedAndOpened() throws Exception {
		PoiSpotAreaDetail detail = spot();
		waitUntil(() -> detail.iv_2d_map.getVisibility() == View.VISIBLE);
		// Neither the zip nor the folder exists yet, so the tap offers the download.
		download(detail.iv_2d_map, "二维地图下载", new File(UIHelper.mapPath + "GuTian2D.zip"));
		// With only the zip present, this tap unzips on a thread and then opens the map, and
		// opened polls for that start.
		detail.iv_2d_map.performClick();
		Intent map = opened(PoiSpotAreaDetail2DMap.class);
		assertEquals("1", map.getStringExtra("spot_id"));
		assertEquals("古田会议会址", map.getStringExtra("spot_name"));
		assertEquals("GuTian2D", map.getStringExtra("mapPath"));
		// The unzip creates GuTian2D/map.properties next to the zip.
		assertTrue(new File(UIHelper.mapPath + "GuTian2D/map.properties").isFile());

		// The folder now exists, so the map opens at once and nextStarted is read without waiting.
		detail.iv_2d_map.performClick();
		assertEquals("GuTian2D", nextStarted().getStringExtra("mapPath"));
	}

	@Test
	public void spot3DSceneIsDownloadedUnzippedAndOpened() throws Exception {
		PoiSpotAreaDetail detail = spot();
		waitUntil(() -> detail.iv_3d_map.getVisibility() == View.VISIBLE);
		// after the 2D map's download on the same screen
		download(detail.iv_2d_map, "二维地图下载", new File(UIHelper.mapPath + "GuTian2D.zip"));
		download(detail.iv_3d_map, "三维场景下载", new File(UIHelper.scenePath + "MinXiScene.zip"));
		detail.iv_3d_map.performClick();
		Intent scene = opened(PoiSpotAreaDetail3DMap.class);
		assertEquals("1", scene.getStringExtra("spot_id"));
		assertEquals("MinXiScene", scene.getStringExtra("scenePath"));
		// The scene unpacks into a nested MinXiScene/MinXiScene folder that holds the .sxwu file.
		assertTrue(new File(UIHelper.scenePath + "MinXiScene/MinXiScene/MinXiScene.sxwu").isFile());
	}

	@Test
	public void hotelDetailShowsItsFieldsAndLinks() throws Exception {
		// Opens the hotel detail from Main with id 2; the ticket field filling in shows that the
		// record has loaded.
		UIHelper.showPoiHotelDetail(startMain(), "2", "古田山庄", "POINT (117.002 25.1015)");
		PoiHotelDetail detail = next(PoiHotelDetail.class);
		waitUntil(() -> text(detail, R.id.ticket).length() > 0);
		assertEquals("古田山庄", text(detail, R.id.module_top_title));
		assertStars(detail, 4);
		assertEquals("三星级舒适酒店", text(detail, R.id.hotel_grade));
		assertEquals("238元起", text(detail, R.id.ticket));
		assertEquals("无线网络、餐厅", text(detail, R.id.facility));
		assertEquals("紧邻古田会议会址。", text(detail, R.id.hotel_introduction));
		assertLinks(detail, R.id.rl_hotel_nearby, "古田山庄", "POINT (117.002 25.1015)", "0597-4550101", 117.002, 25.1015);
	}

	@Test
	public void restaurantDetailShowsItsFieldsAndLinks() throws Exception {
		UIHelper.showPoiRestaurantDetail(startMain(), "1", "古田红军饭庄", "POINT (117.001 25.1005)");
		PoiRestaurantDetail detail = next(PoiRestaurantDetail.class);
		waitUntil(() -> text(detail, R.id.price).length() > 0);
		assertStars(detail, 5);
		assertEquals("上杭县", text(detail, R.id.area));
		assertEquals("客家菜", text(detail, R.id.style));
		assertEquals("红军饭、芋子包", text(detail, R.id.special));
		assertEquals("人均50元", text(detail, R.id.price));
		assertLinks(detail, R.id.rl_restaurant_nearby, "古田红军饭庄", "POINT (117.001 25.1005)", "0597-4550201", 117.001, 25.1005);
	}

	@Test
	public void shopDetailShowsItsFieldsLinksAndGoods() throws Exception {
		UIHelper.showPoiBusinessDetail(startMain(), "1", "古田土特产店", "POINT (117.0015 25.1008)");
		PoiBusinessDetail detail = next(PoiBusinessDetail.class);
		waitUntil(() -> text(detail, R.id.area).length() > 0);
		assertEquals("上杭县", text(detail, R.id.area));
		assertEquals("上杭县古田镇", text(detail, R.id.spot_detail_address));
		assertLinks(detail, R.id.rl_business_nearby, "古田土特产店", "POINT (117.0015 25.1008)", "0597-4550301", 117.0015, 25.1008);

		// The goods row opens PoiCommodity, titled with the shop's name.
		detail.findViewById(R.id.rl_business_commodity).performClick();
		PoiCommodity goods = next(PoiCommodity.class);
		assertEquals("古田土特产店", text(goods, R.id.module_top_title));
		ListView rows = goods.findViewById(R.id.listview_commodity);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("连城地瓜干", text(row, R.id.tv_commodity_name));
		assertEquals("25元/袋", text(row, R.id.tv_commodity_price));
		assertEquals("红心地瓜蒸晒而成，软糯香甜。", text(row, R.id.tv_commodity_introduce));
		assertEquals(View.VISIBLE, row.findViewById(R.id.place_recommend_image5).getVisibility());
		// Passing the first row's view as convertView checks that the adapter resets visibility:
		// the fifth star shown for the first item must be hidden for the second.
		row = rows.getAdapter().getView(1, row, rows); // the first row's view, reused as a scrolling list does
		assertEquals("咸酥花生", text(row, R.id.tv_commodity_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.place_recommend_image4).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.place_recommend_image5).getVisibility());
		goods.findViewById(R.id.module_top_left).performClick();
		assertTrue(goods.isFinishing());
	}

	@Test
	public void facilityDetailShowsItsAreasFieldsAndLinks() throws Exception {
		UIHelper.showPoiInfrastructureDetail(startMain(), "2", "古田景区游客中心", "POINT (117.0012 25.1)");
		PoiInfrastructureDetail detail = next(PoiInfrastructureDetail.class);
		waitUntil(() -> text(detail, R.id.type).length() > 0);
		assertEquals("古田景区", text(detail, R.id.spots));
		assertEquals("国家AAAAA级旅游景区", text(detail, R.id.spots_grade));
		assertEquals("游客中心", text(detail, R.id.type));
		assertEquals("上杭县古田镇", text(detail, R.id.spot_detail_address));
		assertLinks(detail, R.id.rl_infrastructure_nearby, "古田景区游客中心", "POINT (117.0012 25.1)", "0597-4550001", 117.0012, 25.1);
	}

	/** A blank number starts no call; an empty position (WKT "") opens no nearby. */
	@Test
	public void blankNumberCallsNothingAndEmptyPositionOpensNoNearby() throws Exception {
		Main main = startMain();
		UIHelper.showPoiSpotAreaDetail(main, "1", "古田会议会址", "", "");
		UIHelper.showPoiHotelDetail(main, "2", "古田山庄", "");
		UIHelper.showPoiRestaurantDetail(main, "1", "古田红军饭庄", "");
		UIHelper.showPoiBusinessDetail(main, "1", "古田土特产店", "");
		UIHelper.showPoiInfrastructureDetail(main, "2", "古田景区游客中心", "");
		// screens lists the details in the reverse of the start order above, and nearbyRows
		// follows screens index by index.
		Class<?>[] screens = { PoiInfrastructureDetail.class, PoiBusinessDetail.class, PoiRestaurantDetail.class,
				PoiHotelDetail.class, PoiSpotAreaDetail.class };
		int[] nearbyRows = { R.id.rl_infrastructure_nearby, R.id.rl_business_nearby, R.id.rl_restaurant_nearby,
				R.id.rl_hotel_nearby, R.id.rl_spot_nearby };
		Activity[] details = new Activity[5];
		for (int i = 0; i < 5; i++)
			details[i] = next(screens[i].asSubclass(Activity.class));
		for (int i = 0; i < 5; i++) {
			TextView phone = details[i].findViewById(R.id.spot_phone_num);
			// The test waits for the loaded number first, so the blank set next cannot be
			// overwritten by the load.
			waitUntil(() -> phone.length() > 0);
			phone.setText(" "); // as for a POI whose number is blank
			// Neither the call nor the nearby row may start anything; the class name labels a
			// failing assertion.
			details[i].findViewById(R.id.phone_call).performClick();
			details[i].findViewById(nearbyRows[i]).performClick();
			assertNull(screens[i].getName(), nextStarted());
		}
	}

	/** A detail whose record is gone (an id the server doesn't hold) closes its spinner. */
	@Test
	public void aDetailWithoutItsRecordClosesItsSpinner() throws Exception {
		Main main = startMain();
		UIHelper.showPoiSpotAreaDetail(main, "99", "", "", "");
		UIHelper.showPoiHotelDetail(main, "99", "", "");
		UIHelper.showPoiRestaurantDetail(main, "99", "", "");
		UIHelper.showPoiBusinessDetail(main, "99", "", "");
		UIHelper.showPoiInfrastructureDetail(main, "99", "", "");
		UIHelper.showVoiceGuideDetail(main, "99", "", "", "");
		UIHelper.showHotPointDetail(main, "99", false);
		// The list runs in the reverse of the start order above, as in the blank-number test.
		Class<?>[] screens = { HotPointGuideDetail.class, VoiceGuideDetail.class, PoiInfrastructureDetail.class,
				PoiBusinessDetail.class, PoiRestaurantDetail.class, PoiHotelDetail.class, PoiSpotAreaDetail.class };
		for (Class<?> screen : screens) {
			next(screen.asSubclass(Activity.class));
			// The latest dialog right after next is taken as that detail's spinner, and the test
			// waits for it to close.
			Dialog spinner = ShadowDialog.getLatestDialog();
			waitUntil(() -> !spinner.isShowing());
		}
	}

	private PoiSpotAreaDetail spot() throws Exception {
		UIHelper.showPoiSpotAreaDetail(startMain(), "1", "古田会议会址", GUTIAN, "gutian.jpg");
		return next(PoiSpotAreaDetail.class);
	}

	/** Taps a package's icon, accepts the offered download and waits for the zip. */
	private void download(View icon, String title, File zip) throws Exception {
		icon.performClick();
		// The click shows the offer synchronously, so it is the latest dialog.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The zip is polled for as a file while the download runs.
		waitUntil(zip::isFile);
	}

	/** The screen the app opens after its work on a thread. */
	private Intent opened(Class<?> screen) throws Exception {
		// A one-element array lets the lambda keep the intent it pulled, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = nextStarted()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Call, map & route (address and title button) and nearby, as the detail starts them. */
	private void assertLinks(Activity detail, int nearbyRow, String name, String wkt, String tel, double lon,
			double lat) {
		detail.findViewById(R.id.phone_call).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is dialled as "tel:" followed by the number, e.g. tel:0597-4550011 for the
		// spot.
		assertEquals("tel:" + tel, call.getDataString());
		assertEquals(tel, text(detail, R.id.spot_phone_num));
		// Both the address row and the title button start PoiMapNavi with the POI's name, its WKT
		// and an empty centerGeoWkt.
		for (int button : new int[] { R.id.address_map_view, R.id.title_right_button }) {
			detail.findViewById(button).performClick();
			Intent map = nextStarted();
			assertEquals(PoiMapNavi.class.getName(), map.getComponent().getClassName());
			assertEquals(name, map.getStringExtra("name"));
			assertEquals(wkt, map.getStringExtra("geoWkt"));
			assertEquals("", map.getStringExtra("centerGeoWkt"));
		}
		detail.findViewById(nearbyRow).performClick();
		Intent nearby = nextStarted();
		assertEquals(Nearby.class.getName(), nearby.getComponent().getClassName());
		assertEquals(name, nearby.getStringExtra("name"));
		// Coordinates are compared exactly, with delta 0, so they must be the WKT's numbers, e.g.
		// 117.0001 and 25.1002 from GUTIAN; a missing extra reads as 0 and fails.
		assertEquals(lon, nearby.getDoubleExtra("longitude", 0), 0);
		assertEquals(lat, nearby.getDoubleExtra("latitude", 0), 0);
	}

	private void assertStars(Activity detail, int on) {
		int[] stars = { R.id.place_detail_recommend_image1, R.id.place_detail_recommend_image2,
				R.id.place_detail_recommend_image3, R.id.place_detail_recommend_image4, R.id.place_detail_recommend_image5 };
		for (int i = 0; i < 5; i++) {
			ImageView star = detail.findViewById(stars[i]);
			// Star i is lit exactly when i < on: with on = 4, stars 0–3 come from pj_mz_on and
			// star 4 does not.
			assertEquals(i < on, shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.pj_mz_on);
		}
	}

	private static String text(Activity activity, int id) {
		// Searches from the window's decor view, so the activity form and the row form share one
		// lookup.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
