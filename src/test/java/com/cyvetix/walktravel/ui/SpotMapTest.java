/*
 * Robolectric tests that take the spot detail of one scenic spot into its 2D map and 3D scene
 * screens, and that run the beacon SDK's service on an application that reports Bluetooth LE. Each
 * screen test first calls spotDetail, which opens the detail from the main screen. It then calls
 * open, which puts the served map or scene zip into its folder when the unpacked folder is
 * missing, taps the detail's entry and returns the started screen. The tap, playable and text
 * helpers send touches, register audio with Robolectric's media player shadow and read TextViews.
 * Asynchronous loading is awaited with the base class's waitUntil polling.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.service.AppBeaconNotifier;
import com.elvinor.sdk.model.BeaconRulesTest;
import com.elvinor.sdk.model.ElviNorService;
import com.elvinor.sdk.model.Utils;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.model.MapObject;
import com.torrerio.realspace.FlyManager;
import com.torrerio.realspace.SceneControl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import replacement.ReplacementServers;

/** The spot's 2D map and 3D scene, and the beacon SDK that reports to them. */
public class SpotMapTest extends WithServers {

	@Test
	public void map2DShowsTheHotPointPinsAndAPinsTextAndAudio() throws Exception {
		// The 2D map is fetched as GuTian2D.zip into UIHelper.mapPath only when no GuTian2D folder
		// is there yet.
		PoiSpotAreaDetail2DMap map = open(spotDetail(), R.id.iv_2d_map, UIHelper.mapPath, "GuTian2D",
				PoiSpotAreaDetail2DMap.class);
		assertEquals("古田会议会址二维地图", text(map, R.id.module_top_title));
		// The map widget is looked up by the numeric id 23, not by an R constant.
		MapWidget widget = map.findViewById(23);
		Layer pins = widget.getLayerById(0);
		// Pins load after the screen opens, so the test polls until layer 0 holds exactly three.
		waitUntil(() -> pins.getMapObjects().size() == 3);
		for (MapObject pin : pins.getMapObjects()) // within the map's 1200 x 1000 pixels
			assertTrue(pin.getX() > 0 && pin.getX() < 1200 && pin.getY() > 0 && pin.getY() < 1000);

		MapObject pin = pins.getMapObject("2");
		// Pin positions are map coordinates, while touches are view coordinates: the scroll offset
		// is subtracted, so a pin at x 500 with the map scrolled to 300 is tapped at 200.
		tap(widget, pin.getX() - widget.getScrollX(), pin.getY() - widget.getScrollY());
		assertEquals("会议大厅\n1929年12月，红四军第九次党代表大会在此召开。", text(map, R.id.tv_map_point_detail));
		// The audio must be registered before play is pressed, because Robolectric's media player
		// shadow does not accept a data source that has no media info.
		playable("hp2.wav");
		map.findViewById(R.id.map_point_play).performClick();
		// The pause button becoming visible is the sign that playback has started.
		waitUntil(() -> map.findViewById(R.id.map_point_pause).getVisibility() == View.VISIBLE);
		// Playing also leaves a non-empty hp2.wav in the audio folder.
		assertTrue(new File(UIHelper.audioPath + "hp2.wav").length() > 0);
	}

	@Test
	public void scene3DFliesTheChosenRouteAndPlaysATouchedVoiceMarker() throws Exception {
		PoiSpotAreaDetail3DMap screen = open(spotDetail(), R.id.iv_3d_map, UIHelper.scenePath, "MinXiScene",
				PoiSpotAreaDetail3DMap.class);
		assertEquals("古田会议会址三维场景", text(screen, R.id.module_top_title));
		// The scene is created some time after the screen opens, so nothing is tapped until it is
		// set.
		waitUntil(() -> screen.scene != null);

		screen.findViewById(R.id.btn_open).performClick();
		// the loading spinner is an AlertDialog too: wait for the route list that replaces it
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog routes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "闽西全景飞行", "古田会址飞行" }, routes.getItems());
		// The second item is chosen; the fly manager's status then shows that the flight started.
		routes.clickOnItem(1);
		FlyManager fly = screen.scene.getFlyManager();
		assertEquals(FlyManager.Status.PLAY, fly.getStatus());
		Button pause = screen.findViewById(R.id.btn_pause);
		// The pause button toggles: the first click pauses and relabels it, the second click
		// resumes.
		pause.performClick();
		assertEquals(FlyManager.Status.PAUSE, fly.getStatus());
		assertEquals("继续飞行", pause.getText().toString());
		pause.performClick();
		assertEquals(FlyManager.Status.PLAY, fly.getStatus());
		// Closing stops the flight whether it is playing or paused.
		screen.findViewById(R.id.btn_close).performClick();
		assertEquals(FlyManager.Status.STOP, fly.getStatus());

		SceneControl control = screen.findViewById(R.id.SceneControl);
		// The touch at 240, 160 lands on a voice marker, which opens a popup window with its text.
		tap(control, 240, 160);
		waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
		View bubble = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("古田会议会址：1929年古田会议在此召开。", text(bubble, R.id.tv_voiceword));
		playable("hp2.wav");
		// the bubble's window belongs to the thread that showed it: tap there once it is attached
		waitUntil(() -> bubble.getHandler() != null);
		// The click is posted to the bubble's own handler, so it runs on the thread that owns the
		// popup's window.
		bubble.getHandler().post(() -> bubble.findViewById(R.id.bt_openVoice).performClick());
		waitUntil(() -> bubble.findViewById(R.id.playBt) != null
				&& "暂停".equals(((Button) bubble.findViewById(R.id.playBt)).getText().toString()));
	}

	/** A device with Bluetooth LE: the app starts the beacon SDK there. */
	public static class BleDevice extends AppContext {
		@Override
		public void onCreate() {
			// The feature is set before super.onCreate, because the app checks for BLE in onCreate
			// to decide whether to start the SDK's service.
			shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
			super.onCreate();
		}
	}

	@Test
	@Config(application = BleDevice.class)
	public void beaconSdkReportsTheNearestRegisteredBeaconToTheScreensAndUploadsItsBattery() throws Exception {
		// the platform runs the service the app started; Bluetooth is on
		Robolectric.buildService(ElviNorService.class, shadowOf(app).getNextStartedService()).create();
		// Bluetooth is switched on after the service exists, so the SDK first starts while waiting
		// for it.
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		PoiSpotAreaDetail detail = spotDetail();
		PoiSpotAreaDetail2DMap map = open(detail, R.id.iv_2d_map, UIHelper.mapPath, "GuTian2D",
				PoiSpotAreaDetail2DMap.class);
		PoiSpotAreaDetail3DMap scene = open(detail, R.id.iv_3d_map, UIHelper.scenePath, "MinXiScene",
				PoiSpotAreaDetail3DMap.class);
		// Both screens must have their hot point lists before a beacon is fed, or a report could
		// arrive before a screen can match it.
		waitUntil(() -> map.spotHotPointList != null && scene.spotHotPointList != null);

		// beacon 10001/1 at 1 m, registered in the beacon cloud for hot point 1, reaches both screens
		byte[] beacon1 = BeaconRulesTest.advertisement(10001, 1);
		waitUntil(() -> {
			// The advertisement is fed at rssi -62 to every registered scan callback on each poll,
			// since the SDK registers callbacks on its own thread and reports once per scan cycle.
			// toArray iterates a snapshot, so the SDK can change its callbacks during the loop.
			for (Object scan : shadowOf(bluetooth).getLeScanCallbacks().toArray())
				((BluetoothAdapter.LeScanCallback) scan).onLeScan(null, -62, beacon1);
			return map.dialog != null && scene.dialog != null;
		});
		assertTrue(scene.dialog.isShowing());
		MapWidget widget = map.findViewById(23);
		// The self-location layer (1) holds one pin, whose id is the matched hot point's id.
		assertEquals("1", widget.getLayerById(1).getMapObjects().get(0).getId());
		int x = widget.getScrollX(), y = widget.getScrollY(); // the self pin centred
		// The map is scrolled away, and the self-location button must bring the scroll back to the
		// centred position read just before.
		widget.scrollBy(200, 100);
		map.findViewById(R.id.map_self_location).performClick();
		assertEquals(x, widget.getScrollX());
		assertEquals(y, widget.getScrollY());
		((AlertDialog) map.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent listen = nextStarted();
		assertEquals(HotPointGuideDetail.class.getName(), listen.getComponent().getClassName());
		assertEquals("1", listen.getStringExtra("hotPointId"));

		// its battery reading goes up on the fourth round
		batteryRounds(4);
		// The udid is the MD5 of "UUID-major-minor", the same form in which BeaconRulesTest
		// registers beacons.
		String udid = Utils.md5("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0-10001-1");
		// The replacement server records battery uploads; 80 is the level that advertisement
		// writes at byte 45.
		waitUntil(() -> ReplacementServers.battery.contains("battery=80") && ReplacementServers.battery.contains(udid));
	}

	@Test
	@Config(application = BleDevice.class)
	public void beaconSdkEndsItsScanAndUploadThreadsWhenItsServiceIsDestroyed() throws Exception {
		// Threads alive before the service exists are excluded, so only threads the SDK started
		// are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<ElviNorService> service = Robolectric.buildService(ElviNorService.class,
				shadowOf(app).getNextStartedService()).create();
		List<Thread> sdk = new ArrayList<>(); // its scan and battery-upload threads
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith("com.elvinor.sdk"))
				sdk.add(t);
		// Exactly two SDK threads are expected: the scan thread and the battery-upload thread.
		assertEquals(2, sdk.size());
		service.destroy(); // while it waits for Bluetooth to be turned on
		// The test passes only when both threads end after destroy, even though one is still
		// waiting for Bluetooth.
		waitUntil(() -> !sdk.get(0).isAlive() && !sdk.get(1).isAlive());
	}

	/** The SDK uploads batteries every tenth minute: wakes its upload thread from that sleep, round by round. */
	private void batteryRounds(int rounds) throws Exception {
		// The upload thread is found by a stack frame that mentions DropBeaconBattery, not by its
		// name.
		Thread upload = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (Arrays.toString(t.getStackTrace()).contains("DropBeaconBattery"))
				upload = t;
		Thread sleeper = upload;
		for (int i = 0; i < rounds; i++) {
			// Each round waits until the thread sleeps again and has taken the previous interrupt.
			// Without the isInterrupted check, two interrupts could land in one sleep and count as
			// a single round.
			waitUntil(() -> sleeper.getState() == Thread.State.TIMED_WAITING && !sleeper.isInterrupted());
			sleeper.interrupt();
		}
	}

	/** The detail of 古田会议会址, as a row of the spot list opens it, with its media loaded. */
	private PoiSpotAreaDetail spotDetail() throws Exception {
		// The spot is opened as a list row would open it: id "1", name, a WKT point and an image
		// name.
		UIHelper.showPoiSpotAreaDetail(startMain(), "1", "古田会议会址", "POINT (117.0001 25.1002)", "gutian.jpg");
		PoiSpotAreaDetail detail = next(PoiSpotAreaDetail.class);
		// The 3D entry becomes visible only once the spot's media has loaded, so its visibility
		// serves as the ready signal.
		waitUntil(() -> detail.findViewById(R.id.iv_3d_map).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Opens the detail's 2D map or 3D scene; the served zip lies in its folder, as the download leaves it. */
	private <T extends Activity> T open(PoiSpotAreaDetail detail, int entry, String dir, String name,
			Class<T> screen) throws Exception {
		// The download step is skipped when the unpacked folder exists. Otherwise the zip replaces
		// any earlier copy, leaving the screen to unzip it.
		if (!new File(dir + name).exists()) {
			new File(dir).mkdirs();
			try (InputStream in = new URL(URLs.BACK_WEBSITE_ADDRESS + "/" + name + ".zip").openStream()) {
				Files.copy(in, Paths.get(dir + name + ".zip"), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		detail.findViewById(entry).performClick();
		// The click starts the screen asynchronously; next is called only after an activity has
		// been started.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(screen);
	}

	private static void tap(View view, float x, float y) {
		// Both events have time 0 and the same point, so the view sees a tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void playable(String audio) {
		// MediaInfo(1000, 0) gives a one-second duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UIHelper.audioPath + audio),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static String text(Object in, int id) {
		// A View or an Activity is accepted; any other type fails the cast.
		View view = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	@Test
	public void scene3DLeftAtOnceLoadsNothingAndLeftLaterClosesItsScene() throws Exception {
		Intent intent = open(spotDetail(), R.id.iv_3d_map, UIHelper.scenePath, "MinXiScene",
				PoiSpotAreaDetail3DMap.class).getIntent();
		// Two fresh screens are built from the same intent: one is left at once, the other is left
		// after its scene loads.
		ActivityController<PoiSpotAreaDetail3DMap> early = Robolectric.buildActivity(PoiSpotAreaDetail3DMap.class, intent).setup();
		early.pause().stop().destroy(); // before the scene's 2 s delay is over
		ActivityController<PoiSpotAreaDetail3DMap> later = Robolectric.buildActivity(PoiSpotAreaDetail3DMap.class, intent).setup();
		// Once its scene has loaded, the later screen's handler is in AppBeaconNotifier.handlers.
		waitUntil(() -> AppBeaconNotifier.handlers.contains(later.get().handler));
		// The early screen, destroyed before the delay ran out, never set a scene or registered
		// its handler.
		assertNull(early.get().scene);
		assertFalse(AppBeaconNotifier.handlers.contains(early.get().handler));
		later.pause().stop().destroy();
		// Destroying the later screen removes MinXiScene from its workspace, so indexOf gives -1.
		assertEquals(-1, later.get().workspace.getScenes().indexOf("MinXiScene"));
	}

	@Test
	public void aLiftedFingerOnTheSceneShowsItsMarkerAfterTheSystemReusesTheEvent() throws Exception {
		PoiSpotAreaDetail3DMap screen = open(spotDetail(), R.id.iv_3d_map, UIHelper.scenePath, "MinXiScene",
				PoiSpotAreaDetail3DMap.class);
		waitUntil(() -> screen.scene != null);
		View control = screen.findViewById(R.id.SceneControl);
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 160, 0));
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 160, 0);
		control.dispatchTouchEvent(up);
		// After recycle, obtain takes the same pooled event and rewrites it as a move to 0, 0. The
		// popup must still appear, so the scene must not read the lifted event once it is
		// recycled.
		up.recycle(); // as the system does once the event is dispatched; the next event reuses it
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
		waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
	}

	@Test
	public void aRecreated3DSceneEndsTheOldRenderThread() throws Exception {
		PoiSpotAreaDetail3DMap shown = open(spotDetail(), R.id.iv_3d_map, UIHelper.scenePath, "MinXiScene",
				PoiSpotAreaDetail3DMap.class);
		ActivityController<PoiSpotAreaDetail3DMap> screen = Robolectric
				.buildActivity(PoiSpotAreaDetail3DMap.class, shown.getIntent()).setup();
		// The private render thread is read before recreate, because recreate replaces the scene
		// control.
		Thread render = ReflectionHelpers.getField(screen.get().findViewById(R.id.SceneControl), "renderThread");
		screen.recreate();
		// both screens still live load their scene after 2 s: let that be done within this test
		waitUntil(() -> !render.isAlive() && shown.scene != null && screen.get().scene != null);
	}
}
