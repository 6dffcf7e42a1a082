// Stand-in for the Baidu location client (a device): reports Android's last GPS position.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * While started, each start() or requestLocation() reports the last known GPS position to the
 * registered listeners once, on the main looper; requests made before that report runs share it.
 * No position known, no report.
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized void start() {
		started = true;
		requestLocation();
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized void requestLocation() {
		if (!started || pending)
			return;
		pending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				report();
			}
		});
	}

	private void report() {
		synchronized (this) {
			pending = false;
			if (!started)
				return;
		}
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			return;
		BDLocation bdLocation = new BDLocation(location.getLatitude(),
				location.getLongitude(), location.getAccuracy());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
