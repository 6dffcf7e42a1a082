// Stand-in for the Baidu geocoder (a server): hands on to android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

/** Answers on the main looper with the first address line Android's geocoder gives. */
public class GeoCoder {

	private final Geocoder geocoder = new Geocoder(ActivityThread.currentApplication());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng location = option.location;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(
							addressLine(location)));
			}
		});
	}

	private String addressLine(LatLng location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(location.latitude,
					location.longitude, 1);
			if (addresses != null && !addresses.isEmpty())
				return addresses.get(0).getAddressLine(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** For tests: the Android geocoder that answers, whose addresses a test sets. */
	public Geocoder getGeocoder() {
		return geocoder;
	}

	public void destroy() {
		listener = null;
	}
}
