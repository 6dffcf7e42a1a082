/*
 * Receives callbacks from the beacon SDK and passes beacon data on to every Handler in the static
 * handlers list. Only two callbacks pass data on. A ranged region list goes out with what 1 and
 * arg2 16, and a single discovered region goes out with what 1 and arg2 15, so receivers tell them
 * apart by arg2. Both lists are static, so every instance shares them, and a handler gets messages
 * only while it is in the list.
 */
package com.cyvetix.walktravel.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elvinor.sdk.DropBeaconManagerNotifier;
import com.elvinor.sdk.model.DBBeaconRegion;
import com.elvinor.sdk.model.DBBeaconRegionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现DropBeaconManagerNotifier，自定义监听广播事件接口类 
 *
 */
public class  AppBeaconNotifier implements DropBeaconManagerNotifier{
	
	/**注册的Handler会收到扫描到的信标列表**/
	public static List<Handler> handlers = new ArrayList<Handler>();
	public static Map<String,Object> times = new HashMap<String, Object>();

	/**
	 * The callbacks below only log under the tag "ret". onBeaconRegionListRanged and
	 * onBeaconRegionDiscovered pass data on.
	 */
	@Override
	public void onBLENotSupportted() {
		Log.d("ret", "ble not supported");
	}

	@Override
	public void onBLENotEnabled() {
		Log.d("ret", "ble not turned on");
	}

	@Override
	public void onBeaconRegionListRanged(DBBeaconRegionList beaconRegionList) {
		Log.d("ret", "dropRegionList size = " + beaconRegionList.size());
		// Each handler is sent its own new Message, because one Message cannot be queued twice.
		// With no registered handlers, the ranged list is only logged.
		for (Handler handler : handlers) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = beaconRegionList;
			msg.arg2 = 16;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onBeaconRegionDiscovered(DBBeaconRegion dropbeacon) {
		Log.d("ret", "entering region");
		// 最近的信标：what=1, arg2=15
		for (Handler handler : handlers) {
			// This uses arg1 0 and arg2 15 with the region as obj, so it does not collide with the
			// arg2 16 list message sent above.
			handler.sendMessage(handler.obtainMessage(1, 0, 15, dropbeacon));
		}
	}

	@Override
	public void onFailAuthenticationByInvalidTokenOrSecret() {
		Log.d("ret", "token or secret is invalid");
	}

	@Override
	public void onFailAuthenticationByNetworkUnavailable() {
		Log.d("ret", "net is not open");
	}

	@Override
	public void onFailLoadingListForMonitoring() {
		Log.d("ret", "get monitored data failured");
	}

	@Override
	public void onBeaconRegionLeft() {
		Log.d("ret", "entering left");
	}
}
