package com.cyvetix.walktravel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.ui.Main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import replacement.ReplacementServers;

/** Tests run the app under Robolectric against the replacement servers, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServers {

	protected AppContext app;

	@BeforeClass
	public static void startServers() throws Exception {
		ReplacementServers.start();
	}

	@Before
	public void setUpApp() {
		app = AppContext.getInstance();
	}

	/**
	 * A device with no walktravel files, whose external storage is the one UIHelper's paths name
	 * (they are fixed when UIHelper loads; the host gives each test its own directory).
	 */
	@Before
	public void emptyStorage() throws IOException {
		File root = new File(UIHelper.walkTravelRootPath);
		ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
		if (root.exists()) {
			try (Stream<Path> files = Files.walk(root.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** The launcher activity, started and shown. */
	protected Main startMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Clicks a tab's radio button and returns the tab's activity. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab(Main main, int radioId) {
		main.findViewById(radioId).performClick();
		idle();
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The Intent of the activity the app started last (null if none), taken from the queue. */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts and shows the activity the app asked for last, as the platform would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) throws Exception {
		Intent intent = nextStarted();
		assertTrue("no activity started", intent != null);
		assertTrue(intent.getComponent().getClassName(),
				intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs what is due on the main looper. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (the app works on threads), or fails. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.call())
				return;
		}
		throw new AssertionError("condition not met in time");
	}

	/** Puts the device at this position (GPS), as the host's location service reports it. */
	protected void setLocation(double lon, double lat) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}
}
