/*
 * Robolectric tests of the scenic area list that Home's scene entry opens, and of an area's
 * detail. voiceGuide opens the list, and names reads each row's name through the adapter wrapped
 * for the list's header and footer views. choose taps a filter label and picks an item from the
 * popup window it opens; filters take effect only when the title's right button is pressed. The
 * detail test follows an area's voice, call, route, nearby and map actions in order, since the map
 * download changes what later taps do.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;
import com.cyvetix.walktravel.common.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The scenic areas (paged, filtered, the one the device is in) and an area's detail. */
public class VoiceGuideTest extends WithServers {

	VoiceGuide voiceGuide() throws Exception {
		startMain().getLocalActivityManager().getCurrentActivity().findViewById(R.id.ivScene).performClick();
		return next(VoiceGuide.class);
	}

	static List<String> names(ListView lv) {
		// The list's adapter wraps the row adapter; rows are read from the inner one, so header
		// and footer views are not counted.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			names.add(text(rows.getView(i, null, lv), R.id.voice_guide_listitem_name));
		return names;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens a filter's popup and picks its item. */
	void choose(VoiceGuide guide, int label, int item) {
		guide.findViewById(label).performClick();
		// The filter's items are in the latest popup window the application shows, not in the
		// screen's views.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupwindow);
		items.performItemClick(null, item, 0);
	}

	@Test
	public void areasArePagedFilteredAndTheOneHereIsShown() throws Exception {
		// The location is set before the list opens, so the area that contains it is shown above
		// the list.
		setLocation(117.05, 25.15);
		VoiceGuide guide = voiceGuide();
		ListView lv = guide.findViewById(R.id.listview_voice_guide);
		View content = guide.findViewById(R.id.content);
		// The first page holds 10 areas; the banner becomes visible once the current area is
		// found.
		waitUntil(() -> names(lv).size() == 10 && content.getVisibility() == View.VISIBLE);
		assertEquals("龙崆洞景区", text(content, R.id.tv_cur_area));
		assertEquals("[5, 4, 5, 4, 3, 4, 3, 4, 3, 3]", PoiListTest.stars(lv).toString());
		content.performClick();
		// Tapping the banner starts the area with id "2".
		assertEquals("2", nextStarted().getStringExtra("area_id"));

		// scrolled to the footer: page 2 follows
		lv.setSelection(lv.getCount() - 1);
		idle();
		// The scroll listener is called directly with an idle state, as at the end of a real
		// scroll onto the footer, which loads page 2.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> names(lv).size() == 11);
		// Page 2 adds one area, and the footer then shows load_full because no more pages follow.
		assertEquals(guide.getString(R.string.load_full), text(guide.getWindow().getDecorView(), R.id.listview_foot_more));

		// Item 2 of the area filter and item 2 of the grade filter together leave one area.
		choose(guide, R.id.tv_area, 2);
		choose(guide, R.id.tv_grade, 2);
		guide.findViewById(R.id.title_right_button).performClick();
		waitUntil(() -> names(lv).equals(Arrays.asList("初溪土楼群")));
		// Item 0 of the area filter clears it; with the third recommendation item, four areas
		// remain in the order shown.
		choose(guide, R.id.tv_area, 0);
		choose(guide, R.id.tv_recommend, 2);
		guide.findViewById(R.id.title_right_button).performClick();
		waitUntil(() -> names(lv).equals(Arrays.asList("龙崆洞景区", "初溪土楼群", "龙岩洞景区", "才溪景区")));

		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 0);
		VoiceGuideDetail detail = next(VoiceGuideDetail.class);
		assertEquals("龙岩洞景区", text(detail.getWindow().getDecorView(), R.id.module_top_title));
	}

	@Test
	public void outsideEveryAreaItSaysSo() throws Exception {
		// This point lies in no area: a toast says so and the banner stays gone.
		setLocation(117.2, 25.3);
		VoiceGuide guide = voiceGuide();
		waitUntil(() -> ShadowToast.showedToast("当前位置不在任何景区！"));
		assertEquals(View.GONE, guide.findViewById(R.id.content).getVisibility());
	}

	@Test
	public void areaDetailShowsItsTextPhotosVoiceCallRouteNearbyAndMap() throws Exception {
		VoiceGuide guide = voiceGuide();
		ListView lv = guide.findViewById(R.id.listview_voice_guide);
		waitUntil(() -> names(lv).size() == 10);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		VoiceGuideDetail detail = next(VoiceGuideDetail.class);
		View page = detail.getWindow().getDecorView();
		ViewPager photos = detail.findViewById(R.id.place_images);
		// The detail loads asynchronously; photos and ticket text appearing mark it as loaded.
		waitUntil(() -> photos.getAdapter() != null && text(page, R.id.tv_ticket).length() > 0);
		assertEquals("古田景区", text(page, R.id.module_top_title));
		assertEquals("古田会议旧址所在地，红色旅游经典景区。", text(page, R.id.tv_spots_introduction));
		assertEquals("国家AAAAA级旅游景区", text(page, R.id.tv_spots_grade));
		assertEquals(1, photos.getAdapter().getCount());

		// the voice: the first touch downloads it, the next plays it
		File audio = new File(UIHelper.audioPath + "area1.wav");
		// The audio is registered before the file exists, so it can play once it is downloaded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		detail.findViewById(R.id.iv_voice_play).performClick();
		assertEquals("正在连接下载音频，请稍后...", ShadowToast.getTextOfLatestToast());
		waitUntil(audio::isFile);
		detail.findViewById(R.id.iv_voice_play).performClick();
		// idle lets the player's preparation, queued on the main looper, finish before isPlaying
		// is checked.
		idle();
		assertTrue(detail.mediaCommon.mediaPlayer.isPlaying());

		detail.findViewById(R.id.phone_call).performClick();
		Intent call = nextStarted();
		// Action and data are joined into one string so that one assertion shows both.
		assertEquals(Intent.ACTION_CALL + " tel:0597-4550001", call.getAction() + " " + call.getDataString());
		detail.findViewById(R.id.address_map_view).performClick();
		Intent route = nextStarted();
		assertEquals(PoiMapNavi.class.getName(), route.getComponent().getClassName());
		assertTrue(route.getStringExtra("geoWkt").startsWith("POLYGON"));
		detail.findViewById(R.id.rl_voice_guide_nearby).performClick();
		Intent nearby = nextStarted();
		assertEquals(Nearby.class.getName(), nearby.getComponent().getClassName());
		// Missing extras would read as 0; here the area's point gives 117.0 and 25.1.
		assertEquals("古田景区 117.0 25.1", nearby.getStringExtra("name") + " "
				+ nearby.getDoubleExtra("longitude", 0) + " " + nearby.getDoubleExtra("latitude", 0));

		// the area's map: absent, downloaded; then the zip is unzipped and the map opens
		View mapButton = detail.findViewById(R.id.title_right_button);
		mapButton.performClick();
		// With no map on the device, the first tap asks; confirming downloads GuTian2D.zip into
		// the map folder.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new File(UIHelper.mapPath + "GuTian2D.zip")::isFile);
		// The second tap unzips the downloaded zip, then starts the 2D map with the area id and
		// the folder name.
		mapButton.performClick();
		// A one-element array lets the polling lambda keep the intent it took.
		Intent[] map = new Intent[1];
		waitUntil(() -> (map[0] = nextStarted()) != null);
		assertEquals(PoiSpotAreaDetail2DMap.class.getName(), map[0].getComponent().getClassName());
		assertEquals("1 GuTian2D", map[0].getStringExtra("spot_id") + " " + map[0].getStringExtra("mapPath"));
		assertTrue(new File(UIHelper.mapPath + "GuTian2D/map.properties").isFile());
		// With the folder unpacked, a third tap opens the map directly.
		mapButton.performClick();
		assertEquals("GuTian2D", nextStarted().getStringExtra("mapPath"));
	}
}
