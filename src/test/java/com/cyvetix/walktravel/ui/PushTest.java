/*
 * Checks the geofence push path: Main records a start of PushService, the test creates that
 * service, sets the device position and watches what is posted to the notification manager. One
 * test follows the notification's content intent into PushNearby and checks its message list. The
 * other moves the position between points. It checks that nothing is posted outside a geofence,
 * that a second point inside the same geofence keeps the same notification, and that entering
 * another geofence replaces it under id 1.
 */
package com.cyvetix.walktravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.WithServers;
import com.cyvetix.walktravel.bean.GeoPushMessageList;
import com.cyvetix.walktravel.service.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The geofence push that Main starts. */
public class PushTest extends WithServers {

	/** The host creates the service that Main started (Robolectric only records the start). */
	private void createStartedService() {
		// This consumes the recorded start, so each start of Main allows one call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		// Only onCreate runs; no start command is delivered.
		Robolectric.buildService(PushService.class, intent).create();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void positionInAGeofenceNotifiesAndTheNotificationListsItsMessages() throws Exception {
		setLocation(117.0, 25.1);
		// Create alone is enough to record the service start consumed on the next line.
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).create();
		createStartedService();
		main.start().postCreate(null).resume().visible();
		waitUntil(() -> notifications().size() == 1);
		// The notification is posted under id 1.
		Notification notification = notifications().getNotification(1);
		assertEquals("您有新的行程提醒，请点击查看...", shadowOf(notification).getContentText());

		// Sending the PendingIntent starts PushNearby, picked up by next.
		notification.contentIntent.send();
		PushNearby nearby = next(PushNearby.class);
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.module_top_left).getVisibility());
		ListView list = nearby.findViewById(R.id.mListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("您已到达古田会议会址，开放时间 8:00-17:30。", list.getAdapter().getItem(0));
		assertEquals("会址内请勿吸烟，保持安静。", list.getAdapter().getItem(1));
	}

	/** The device reports its position again; waits for the service's lookup and what it posts. */
	private void fixAt(Main main, double lon, double lat) throws Exception {
		setLocation(lon, lat);
		main.mLocationClient.requestLocation();
		idle();
		// Joins the service's worker thread by name, so its lookup is over before the second idle
		// runs what it posted.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("PushService Thread"))
				thread.join();
		idle();
	}

	@Test
	public void nothingOutsideGeofencesAndOneNotificationPerGeofence() throws Exception {
		Main main = startMain();
		createStartedService();
		fixAt(main, 117.2, 25.3);
		assertEquals(0, notifications().size());

		fixAt(main, 117.0, 25.1);
		Notification first = notifications().getNotification(1);
		assertTrue(first != null);
		// A nearby point in the same geofence: the same Notification object under id 1 shows
		// nothing new was posted.
		fixAt(main, 117.0005, 25.1005);
		assertSame(first, notifications().getNotification(1));

		fixAt(main, 117.05, 25.15);
		Notification second = notifications().getNotification(1);
		assertNotSame(first, second);
		// The content intent carries the geofence's messages as a serializable extra.
		GeoPushMessageList messages = (GeoPushMessageList) shadowOf(second.contentIntent).getSavedIntent()
				.getSerializableExtra("messages");
		assertEquals("欢迎来到龙崆洞，洞内温度较低，请注意保暖。", messages.getPushMessageList().get(0).getMessage());
	}
}
