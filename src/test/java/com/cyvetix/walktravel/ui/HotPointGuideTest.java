/*
 * Drives the hot-point guide screens under Robolectric. Home's DIY entry opens the hub, and beacon
 * input reaches the app in two ways. One path writes raw iBeacon scan records into the LE scan
 * callbacks registered on the shadow adapter and then runs the main looper (advertise, then
 * scanCycle). The other posts region messages straight to the handlers in AppBeaconNotifier
 * (hearBeacon). Static state on HotPointGuideDetail, AppContext and AppBeaconNotifier lives as
 * long as the JVM, so freshProcess resets it before each test. Dialog steps go through answer, and
 * screens the app starts by itself are picked up with autoOpened or next.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.service.AppBeaconNotifier;
import com.elvinor.sdk.model.DBBeaconRegion;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.model.MapObject;
import com.torrerio.realspace.FlyManager;
import com.torrerio.realspace.SceneControl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The hot-point guide hub, its beacon list, the hot-point detail, the 2D map and the 3D scene. */
public class HotPointGuideTest extends WithServers {

	/**
	 * The proximity UUID written into every advertised record and every region hearBeacon builds;
	 * its dashes are dropped before it is packed as 16 bytes.
	 */
	static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

	/** A fresh process: the screens' static state and the beacon SDK's registered handlers. */
	@Before
	public void freshProcess() {
		// These fields are static, so their values carry over from one test to the next in the
		// same JVM; each test starts with autoPopupAllowed true, the state listKeeps expects while
		// no popup has begun.
		HotPointGuideDetail.autoPopupAllowed = true;
		AppContext.times.clear();
		// Handlers registered by activities of earlier tests stay in this static list; without
		// clearing it, hearBeacon would also post to those stale handlers.
		AppBeaconNotifier.handlers.clear();
		// With Bluetooth on, the list can range at once;
		// bluetoothEnabledAtTheListsRequestStartsRanging turns it off first to see the enable
		// request instead.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Main, Home's ivTravelDIY, then the hub the app started. */
	HotPointGuideMain openHub() throws Exception {
		Main main = startMain();
		// The DIY entry on the Home tab starts the hub, and next then takes that started screen as
		// HotPointGuideMain.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ivTravelDIY).performClick();
		return next(HotPointGuideMain.class);
	}

	/** The host's radio hears an iBeacon advertisement of major 10001 (measured power -59 dBm at 1 m). */
	void advertise(int minor, int rssi) {
		// The 30 bytes are laid out as: the fixed head at 0–8, the UUID at 9–24, major big-endian
		// at 25–26, minor at 27–28 and measured power at 29.
		byte[] record = new byte[30];
		byte[] head = { 2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15 };
		System.arraycopy(head, 0, record, 0, head.length);
		String hex = UUID.replace("-", "");
		// Each pair of hex digits becomes one byte, so the 32 digits fill the 16 UUID bytes in
		// order.
		for (int i = 0; i < 16; i++)
			record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		// 10001 = 39 × 256 + 17, so byte 25 gets 0x27 and byte 26 gets 0x11.
		record[25] = (byte) (10001 >> 8);
		record[26] = (byte) (10001 & 0xff);
		// Only the low byte of minor is written and byte 27 stays 0, so a minor above 255 would be
		// advertised modulo 256; the tests use 1 to 3.
		record[28] = (byte) minor;
		// at() starts from this same -59, so at(1) gives exactly the advertised power.
		record[29] = -59;
		// The loop walks a copy of the shadow's callbacks, so a callback that starts or stops a
		// scan while it handles the record cannot disturb the iteration; the device argument is
		// passed as null.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			callback.onLeScan(null, rssi, record);
	}

	/** rssi of a beacon this many metres away (path-loss exponent 2). */
	static int at(double metres) {
		// Free-space loss of 20 dB per tenfold distance: at(2) = round(-59 - 6.02) = -65, at(3.5)
		// = -70, at(4.5) = -72, at(6) = round(-74.56) = -75.
		return (int) Math.round(-59 - 20 * Math.log10(metres));
	}

	/** One ranging cycle of the AprilBrother stand-in ends. */
	void scanCycle() {
		// Advances the main looper's virtual clock by one second and runs every task that falls
		// due, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Builds the row view afresh from the adapter instead of reading the ListView's children, so
	 * it works whether or not the list has been laid out; position is 0-based.
	 */
	static String rowName(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.tv_beacon_list_item_fragment_name)).getText().toString();
	}

	@Test
	public void hubButtonsSwitchItsThreeTabs() throws Exception {
		// The beacon list is the tab the hub shows first.
		HotPointGuideMain hub = openHub();
		assertTrue(hub.getLocalActivityManager().getCurrentActivity() instanceof HotPointGuideList);
		hub.findViewById(R.id.ll_tab_map).performClick();
		assertTrue(hub.getLocalActivityManager().getCurrentActivity() instanceof HotPointGuide2DMap);
		hub.findViewById(R.id.ll_tab_scene).performClick();
		assertTrue(hub.getLocalActivityManager().getCurrentActivity() instanceof HotPointGuide3DScene);
		hub.findViewById(R.id.ll_tab_beacons).performClick();
		assertTrue(hub.getLocalActivityManager().getCurrentActivity() instanceof HotPointGuideList);
		// tabHost is static on HotPointGuideMain; its tag confirms that the last button switched
		// the host itself, not only the child activity.
		assertEquals("hotPointGuideList", HotPointGuideMain.tabHost.getCurrentTabTag());
	}

	/** Waits for the list to open a hot point's detail by itself, then shows it. */
	HotPointGuideDetail autoOpened() throws Exception {
		// The list starts the detail from its own code, so this polls for a started intent before
		// next takes it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(HotPointGuideDetail.class);
	}

	@Test
	public void nearbyBeaconBecomesARowAndTheNearestOpensItsDetail() throws Exception {
		HotPointGuideList list = (HotPointGuideList) openHub().getLocalActivityManager().getCurrentActivity();
		ListView rows = list.findViewById(R.id.lv_beacons);
		// 2 m gives rssi -65, close enough both to be listed and to open the detail by itself.
		advertise(1, at(2));
		scanCycle();
		// The row appears asynchronously after the cycle, so it is polled for, not checked once.
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("会址大门", rowName(rows, 0));
		HotPointGuideDetail detail = autoOpened();
		assertEquals("1", detail.getIntent().getStringExtra("hotPointId"));
		assertTrue(detail.getIntent().getBooleanExtra("flag", false));
	}

	@Test
	public void bluetoothEnabledAtTheListsRequestStartsRanging() throws Exception {
		// Bluetooth is off before the hub opens, so the list asks for it to be enabled instead of
		// ranging.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		HotPointGuideList list = (HotPointGuideList) openHub().getLocalActivityManager().getCurrentActivity();
		Intent ask = nextStarted();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// The adapter is turned on before RESULT_OK is delivered, the order in which the system
		// reports a user's consent.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(list).receiveResult(ask, Activity.RESULT_OK, null);
		ListView rows = list.findViewById(R.id.lv_beacons);
		// 4.5 m gives -72, which is within list range, so one row shows that ranging began after
		// the result.
		advertise(2, at(4.5));
		scanCycle();
		waitUntil(() -> rows.getAdapter().getCount() == 1);
	}

	@Test
	public void listKeepsBeaconsWithinFiveMetresByDistanceOpensTheNearestOnceAndRefreshClears() throws Exception {
		HotPointGuideList list = (HotPointGuideList) openHub().getLocalActivityManager().getCurrentActivity();
		ListView rows = list.findViewById(R.id.lv_beacons);
		// Beacon 2 at 4.5 m (-72) and beacon 3 at 6 m (-75): only beacon 2 falls within the
		// five-metre range.
		advertise(2, at(4.5));
		advertise(3, at(6));
		scanCycle();
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("会议大厅", rowName(rows, 0));

		// a nearer beacon's row comes last, and the next cycle sorts the rows by distance
		advertise(1, at(3.5));
		scanCycle();
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("会址大门", rowName(rows, 1));
		// The same reading on the following cycle sorts the existing rows, moving the 3.5 m beacon
		// (-70) ahead of the 4.5 m one (-72).
		advertise(1, at(3.5));
		scanCycle();
		assertEquals("会址大门", rowName(rows, 0));
		assertEquals("会议大厅", rowName(rows, 1));
		assertTrue(HotPointGuideDetail.autoPopupAllowed); // none under 3 m: no popup begun

		// under 3 m: its detail opens once, and not again within a minute after it is closed
		advertise(2, at(2));
		scanCycle();
		HotPointGuideDetail detail = autoOpened();
		assertEquals("2", detail.getIntent().getStringExtra("hotPointId"));
		// Closing the detail with its top-left button is the close after which the one-minute
		// hold-off is checked.
		detail.findViewById(R.id.module_top_left).performClick();
		advertise(2, at(2));
		scanCycle();
		assertTrue(HotPointGuideDetail.autoPopupAllowed); // no popup was begun
		// No new intent is started: the same beacon at the same 2 m does not reopen its detail,
		// although the virtual clock moved one second.
		assertNull(nextStarted());

		assertEquals(2, rows.getAdapter().getCount()); // never the one beyond 5 m
		list.findViewById(R.id.title_right_button).performClick();
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void detailShowsTheTextDownloadsTheAudioAndPlaysIt() throws Exception {
		openHub();
		advertise(1, at(2));
		scanCycle();
		HotPointGuideDetail detail = autoOpened();
		// The text arrives from the server after the screen opens, so the title is polled.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.place_intro_title)).getText().toString().equals("会址大门"));
		assertEquals("会址大门上方悬挂“古田会议永放光芒”匾额，是游客合影留念的地方。",
				((TextView) detail.findViewById(R.id.tv_hotpoint_introduction)).getText().toString());

		// asked to play: the audio is downloaded at once, and 语音 plays it
		File audio = new File(UIHelper.audioPath + "hp1.wav");
		// The file is polled for because the download is still running when the screen opens.
		waitUntil(audio::exists);
		// Robolectric's media player only handles data sources given media info; this gives the
		// file a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new MediaInfo(3000, 0));
		detail.findViewById(R.id.title_right_button).performClick();
		// Runs the posted start so that isPlaying reflects it.
		idle();
		assertTrue(detail.mediaCommon.mediaPlayer.isPlaying());
		// The player's view is added to media_id only once, as its only child.
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.media_id)).getChildCount());

		// with the audio on the device, the detail asked to play plays it by itself
		HotPointGuideDetail again = Robolectric.buildActivity(HotPointGuideDetail.class, detail.getIntent()).setup().get();
		waitUntil(() -> again.mediaCommon != null && again.mediaCommon.mediaPlayer.isPlaying());
	}

	/** The beacon SDK reports the nearest registered beacon (major 10001) to its handlers, as AppBeaconNotifier does. */
	void hearBeacon(int minor) {
		// The region is built by reflection and its fields are set directly, without going through
		// any of its constructors or setters.
		DBBeaconRegion region = ReflectionHelpers.callConstructor(DBBeaconRegion.class);
		ReflectionHelpers.setField(region, "uuid", UUID);
		ReflectionHelpers.setField(region, "major", 10001);
		ReflectionHelpers.setField(region, "minor", minor);
		// Every registered handler gets a message with what=1, arg1=0, arg2=15 and the region as
		// obj; the receiving handlers read these exact values.
		for (Handler handler : AppBeaconNotifier.handlers)
			handler.obtainMessage(1, 0, 15, region).sendToTarget();
	}

	/** Waits for the latest dialog to say this, then presses its button. */
	void answer(String message, int button) throws Exception {
		// Polls until a showing dialog carries exactly this message, so an older dialog that is
		// still the latest does not satisfy the wait.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs what the button posted before the caller checks anything.
		idle();
	}

	@Test
	public void mapTabDownloadsTheBeaconsMapAndShowsItsHotPoints() throws Exception {
		HotPointGuideMain hub = openHub();
		hub.findViewById(R.id.ll_tab_map).performClick();
		HotPointGuide2DMap tab = (HotPointGuide2DMap) hub.getLocalActivityManager().getCurrentActivity();
		// The first beacon finds no map package, so the tab offers a download.
		hearBeacon(1);
		answer("地图数据包未下载，确定下载？", DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_fragment_map_download).getVisibility());
		// The test polls for the zip under UIHelper.mapPath before sending the next beacon, which
		// then loads the map.
		waitUntil(() -> new File(UIHelper.mapPath + "GuTian2D.zip").exists());
		hearBeacon(1);
		// hotPointLayer stays null until the map loads, so it is checked for null before its three
		// pins are counted.
		waitUntil(() -> tab.hotPointLayer != null && tab.hotPointLayer.getMapObjects().size() == 3);
		assertTrue(((FrameLayout) tab.findViewById(R.id.fl_map_root)).getChildAt(0) instanceof MapWidget);
		// Every pin must lie strictly inside 0–1200 by 0–1000.
		for (MapObject pin : tab.hotPointLayer.getMapObjects())
			assertTrue(pin.getX() > 0 && pin.getX() < 1200 && pin.getY() > 0 && pin.getY() < 1000);
		assertEquals(View.GONE, tab.findViewById(R.id.ll_fragment_map_download).getVisibility());

		// a beacon of a hot point on this map: the own position there, and an offer to listen
		hearBeacon(2);
		answer("附近有语音讲解热点，是否收听？", DialogInterface.BUTTON_POSITIVE);
		// Beacon 2 puts the own-position object on the hot point whose id is "2".
		assertEquals("2", tab.ibeaconLayer.getMapObjects().get(0).getId());
		assertEquals("2", next(HotPointGuideDetail.class).getIntent().getStringExtra("hotPointId"));
	}

	@Test
	public void sceneTabDownloadsTheBeaconsSceneFliesItsRoutesAndShowsVoiceMarkers() throws Exception {
		HotPointGuideMain hub = openHub();
		hub.findViewById(R.id.ll_tab_scene).performClick();
		HotPointGuide3DScene tab = (HotPointGuide3DScene) hub.getLocalActivityManager().getCurrentActivity();
		// The scene follows the same pattern as the map: the first beacon brings a download offer,
		// the zip lands under scenePath, and the second beacon unpacks the scene and opens it.
		hearBeacon(1);
		answer("场景包未下载，确定下载？", DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> new File(UIHelper.scenePath + "MinXiScene.zip").exists());
		hearBeacon(1);
		waitUntil(() -> tab.scene != null); // unzipped, then opened after the app's 2 s delay
		assertEquals(View.GONE, tab.findViewById(R.id.ll_fragment_scene_progress).getVisibility());

		tab.findViewById(R.id.btn_open).performClick();
		// Waits for the routes dialog, which is a list dialog rather than a message dialog; its
		// item 1 is the route chosen next.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog routes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("古田会址飞行", routes.getListView().getAdapter().getItem(1));
		shadowOf(routes).clickOnItem(1);
		// Choosing the route starts the fly manager, and the pause button then moves it to PAUSE.
		assertEquals(FlyManager.Status.PLAY, tab.flyManager.getStatus());
		tab.findViewById(R.id.btn_pause).performClick();
		assertEquals(FlyManager.Status.PAUSE, tab.flyManager.getStatus());

		// a touch on a voice marker pops up its text
		SceneControl control = tab.findViewById(R.id.SceneControl);
		// A down and an up at the same point and time make a tap on the scene control; the popup
		// it opens is found through the application's shadow.
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 242, 158, 0));
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 242, 158, 0));
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertEquals("古田会议会址：1929年古田会议在此召开。", ((TextView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.tv_voiceword)).getText().toString());

		// the default scene, now on the device, opens without a beacon
		HotPointGuideMain hub2 = openHub();
		hub2.findViewById(R.id.ll_tab_scene).performClick();
		HotPointGuide3DScene tab2 = (HotPointGuide3DScene) hub2.getLocalActivityManager().getCurrentActivity();
		waitUntil(() -> tab2.scene != null);
	}

	@Test
	public void aSceneZipThatWillNotUnpackLetsGoOfItsSpinner() throws Exception {
		new File(UIHelper.scenePath).mkdirs();
		// A three-byte file under the zip's name cannot be unpacked, so the scene tab has to fail
		// without leaving its progress dialog up.
		Files.write(new File(UIHelper.scenePath + "MinXiScene.zip").toPath(), new byte[] { 1, 2, 3 }); // cut short
		HotPointGuideMain hub = openHub();
		hub.findViewById(R.id.ll_tab_scene).performClick();
		HotPointGuide3DScene tab = (HotPointGuide3DScene) hub.getLocalActivityManager().getCurrentActivity();
		hearBeacon(1);
		// pBar exists only once the beacon has started the unpack, so only then can its showing
		// state be polled.
		waitUntil(() -> tab.pBar != null);
		waitUntil(() -> !tab.pBar.isShowing());
	}
}
