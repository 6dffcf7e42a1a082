/*
 * Exercises the launcher under Robolectric. startMain builds Main, tab switches its tab host by
 * radio button, and nextStarted or next pick up the screens a click starts. The update check is
 * steered by rewriting the installed versionCode in the shadow package manager before Main starts,
 * so the same served version reads either as newer or as current.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvetix.walktravel.CodeActivity;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, its tabs, exit, update check, and the Home, Search, More and forum tabs. */
public class MainTest extends WithServers {

	@Test
	public void eachRadioButtonShowsItsTab() {
		Main main = startMain();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Home);
		// Home is shown at start; each line switches to another radio tab and checks its activity,
		// ending back on Home.
		assertTrue(tab(main, R.id.main_tab_nearby) instanceof Nearby);
		assertTrue(tab(main, R.id.main_tab_map) instanceof Map);
		assertTrue(tab(main, R.id.main_tab_search) instanceof Search);
		assertTrue(tab(main, R.id.main_tab_forum) instanceof Tweet);
		assertTrue(tab(main, R.id.main_tab_more) instanceof More);
		assertTrue(tab(main, R.id.main_tab_home) instanceof Home);
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishesEveryActivity() {
		Main main = startMain();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		// The first back key only shows the toast and leaves Main running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		// The second back comes straight after, with no virtual time passing, and finishes both
		// Main and the Home child captured earlier.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndSaysWhenCurrent() throws Exception {
		// installed 0 < served 1: the check at start offers the download
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		startMain();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the offer replaces it with a download dialog that holds a progress bar.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(download.findViewById(R.id.update_progress) != null);
		// The download dialog closes by itself, and by then the app has started an install intent
		// with the package-archive MIME type.
		waitUntil(() -> !download.isShowing());
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());

		// installed 1 = served 1: More's row says the app is current
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 1;
		Main main = startMain();
		More more = tab(main, R.id.main_tab_more);
		more.findViewById(R.id.tr_update).performClick();
		// The comparison is by identity with the earlier download dialog, so the wait ends only on
		// a dialog created by this click.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != download);
		assertEquals("您当前已经是最新版本",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void homeEntriesOpenTheirScreens() throws Exception {
		Main main = startMain();
		Home home = (Home) main.getLocalActivityManager().getCurrentActivity();
		// entries and screens are parallel arrays, so entry i must open screens[i]; a change to
		// one needs the same change at the same index in the other.
		int[] entries = { R.id.ivTravelStrategy, R.id.ivScene, R.id.ivTravelDIY, R.id.ivHotel, R.id.ivRestaurant,
				R.id.ivShop, R.id.ivInfrastructure, R.id.ivTraffic, R.id.ivWeather, R.id.rlRecomment };
		Class<?>[] screens = { TravelStrategy.class, VoiceGuide.class, HotPointGuideMain.class, PoiHotel.class,
				PoiRestaurant.class, PoiBusiness.class, PoiInfrastructure.class, Traffic.class, WeatherForest.class,
				PoiSpotArea.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Intent intent = nextStarted();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Every Home entry passes an empty condition extra, while Search passes its keyword.
			assertEquals("", intent.getStringExtra("condition"));
		}
	}

	@Test
	public void searchOpensTheTypesListWithTheKeyword() throws Exception {
		Main main = startMain();
		Search search = tab(main, R.id.main_tab_search);
		// An empty keyword only shows a toast and starts nothing.
		search.findViewById(R.id.sousuo).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		((EditText) search.findViewById(R.id.attractionsticketsedit)).setText("古田");
		((Spinner) search.findViewById(R.id.searchContent)).setSelection(1);
		// With spinner position 1 the search goes to PoiHotel, with the keyword as its condition.
		search.findViewById(R.id.sousuo).performClick();
		Intent intent = nextStarted();
		assertEquals(PoiHotel.class.getName(), intent.getComponent().getClassName());
		assertEquals("古田", intent.getStringExtra("condition"));

		// The periphery button starts Nearby whatever the keyword is.
		search.findViewById(R.id.sunperipherysousuo).performClick();
		assertEquals(Nearby.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void moreOpensTheCodeAndExits() throws Exception {
		Main main = startMain();
		More more = tab(main, R.id.main_tab_more);
		// tr_code opens CodeActivity, and its top-left button finishes it.
		more.findViewById(R.id.tr_code).performClick();
		CodeActivity code = next(CodeActivity.class);
		assertEquals("二维码", ((TextView) code.findViewById(R.id.module_top_title)).getText().toString());
		code.findViewById(R.id.module_top_left).performClick();
		assertTrue(code.isFinishing());

		// Exit finishes both Main and the More tab it hosts.
		more.findViewById(R.id.tr_exit).performClick();
		assertTrue(main.isFinishing());
		assertTrue(more.isFinishing());
	}
}
