// Stands in for the AprilBrother beacon SDK's BeaconManager: ranges iBeacons with the host's Bluetooth LE scan.
package com.aprilbrother.aprilbrothersdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * While a region is ranged, the LE scan runs and every scan cycle hands the beacons of that
 * region seen during the cycle (the latest advertisement of each) to the ranging listener, on
 * the main looper.
 */
public class BeaconManager {
	private static final long SCAN_CYCLE = 1000;

	public interface RangingListener {
		void onBeaconsDiscovered(Region region, List<Beacon> beacons);
	}

	public interface ServiceReadyCallback {
		void onServiceReady();
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Beacon> seen = new LinkedHashMap<String, Beacon>();
	private RangingListener rangingListener;
	private Region region;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Beacon beacon = Beacon.fromScanRecord(scanRecord, rssi);
			if (beacon != null) {
				synchronized (seen) {
					seen.put(beacon.getProximityUUID() + "_" + beacon.getMajor() + "_" + beacon.getMinor(), beacon);
				}
			}
		}
	};

	private final Runnable endCycle = new Runnable() {
		@Override
		public void run() {
			List<Beacon> beacons = new ArrayList<Beacon>();
			synchronized (seen) {
				for (Beacon beacon : seen.values()) {
					if (region.contains(beacon)) {
						beacons.add(beacon);
					}
				}
				seen.clear();
			}
			if (rangingListener != null) {
				rangingListener.onBeaconsDiscovered(region, beacons);
			}
			handler.postDelayed(this, SCAN_CYCLE);
		}
	};

	public BeaconManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setRangingListener(RangingListener listener) {
		rangingListener = listener;
	}

	/** There is no service to bind: ready at once. */
	public void connect(ServiceReadyCallback callback) {
		callback.onServiceReady();
	}

	public boolean hasBluetooth() {
		return getAdapter() != null;
	}

	public boolean isBluetoothEnabled() {
		return hasBluetooth() && getAdapter().isEnabled();
	}

	public void startRanging(Region region) throws RemoteException {
		if (this.region == null) {
			getAdapter().startLeScan(scanCallback);
		}
		this.region = region;
		handler.removeCallbacks(endCycle);
		handler.postDelayed(endCycle, SCAN_CYCLE);
	}

	public void stopRanging(Region region) throws RemoteException {
		if (this.region != null) {
			handler.removeCallbacks(endCycle);
			getAdapter().stopLeScan(scanCallback);
			this.region = null;
			synchronized (seen) {
				seen.clear();
			}
		}
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}
}
