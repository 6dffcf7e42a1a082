/*
 * Collects battery levels of registered beacons and uploads them in batches from a background
 * loop. addToBatteryHashMap keeps the first reading per registered udid. sendDataToService loops:
 * it checks connectivity, decides whether to send, then sleeps SEND_INTERVAL. getEntity takes up
 * to 10 entries, or 20 on Wi-Fi, and records their udids; successDealWith removes those once the
 * server answers with success. Failures lengthen the interval toward 60 minutes and successes
 * shorten it back toward 10, and the loop reads the static Context that getInstance last received.
 */
package com.elvinor.sdk;

import android.content.Context;

import com.elvinor.sdk.model.DropBeacon;
import com.elvinor.sdk.model.Utils;
import com.elvinor.sdk.net.ElviNorHTTP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class DropBeaconBattery {
	private static Context context = null;
	private static DropBeaconBattery dropBeaconBattery = null;
	private HashMap<String, DropBeacon> hashBatteryBeacon = new HashMap<String, DropBeacon>();
	/**
	 * Fetched lazily from BeaconListManager on the first add; it is that manager's live registered
	 * map.
	 */
	private HashMap<String, DropBeacon> hashRegisterBeacon = null;
	private String TAG = DropBeaconBattery.class.getSimpleName();
	/**
	 * Udids in the last batch built by getEntity, removed from the pending map only after a
	 * successful send.
	 */
	private ArrayList<String> udidListToBeDel = new ArrayList<String>();
	private int notMatchConditionCount = 0;
	
	/**
	 * MIN is one minute in milliseconds; SEND_INTERVAL starts at 10 minutes and the result
	 * handlers keep it between 10 and 60.
	 */
	private final int MIN = 60*1000;
	private int SEND_INTERVAL = 10*MIN;
	private boolean isWifi = false;
	/**
	 * The loop compares itself with this field every round, so setting it to null or to a newer
	 * thread ends the old loop.
	 */
	private volatile Thread sendThread = null;
	
	private DropBeaconBattery(){
		
	}
	
	/**
	 * Each call overwrites the static context used by the send loop.
	 */
	public static DropBeaconBattery getInstance(Context context){
		if(dropBeaconBattery == null){
			dropBeaconBattery = new DropBeaconBattery();
		}
		DropBeaconBattery.context = context;
		
		return dropBeaconBattery;
	}
	
	/**
	 * Synchronized with getEntity and successDealWith; a udid already pending keeps its earlier
	 * reading.
	 */
	public synchronized void addToBatteryHashMap(DropBeacon dropBeacon){
		if(dropBeacon != null){
			if(hashRegisterBeacon == null){
				hashRegisterBeacon = BeaconListManager.getInstance().getRegisterBeaconHashMap();
			}
			String udid = dropBeacon.udid;
			if(hashRegisterBeacon.containsKey(udid)){
				if(!hashBatteryBeacon.containsKey(udid)){
					hashBatteryBeacon.put(udid, dropBeacon);
				}
			}
		}
	}
	
	public void sendDataToService(){
		// Each call starts a thread that runs until stopSendData or a later call ends it. With 10 or
		// more pending, it sends at once. A smaller, non-empty batch waits three rounds and is sent
		// on the fourth. A state of 0 skips the round, and exceptions only end the current round.
		Thread thread = new Thread(){
			@Override
			public void run(){
				while(sendThread == this){
					try {
						int netState = Utils.getNetConnectState(context);
						isWifi = (netState == Utils.CONNECT_IS_WIFI)? true : false;
						if(netState != Utils.NOT_HAVE_CONNECT){
							if(hashBatteryBeacon.size() >= 10){
								notMatchConditionCount = 0;
								doSendData();
							}else{
								if(hashBatteryBeacon.size() > 0){
									if(notMatchConditionCount >= 3){
										doSendData();
										notMatchConditionCount = 0;
									}else{
										notMatchConditionCount ++;
									}
								}
							}
						}
						// An interrupt from stopSendData lands here and is caught below; then the
						// loop condition fails and the thread ends.
						Thread.sleep(SEND_INTERVAL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		sendThread = thread;
		thread.start();
	}
	
	public void stopSendData(){
		Thread thread = sendThread;
		sendThread = null;
		if(thread != null){
			thread.interrupt();
		}
	}
	
	private synchronized HttpEntity getEntity(){
		int dataCount = (isWifi)? 20 : 10;
		ArrayList<ArrayList<NameValuePair>> params = new ArrayList<ArrayList<NameValuePair>>();
		udidListToBeDel.clear();
		String udid;
		Iterator<String> iter = hashBatteryBeacon.keySet().iterator();
		// With fewer pending entries than dataCount, the batch simply holds them all.
		for(int i=0; i<dataCount; i++){
			if(iter.hasNext()){
				udid = iter.next();
				DropBeacon dropBeacon = hashBatteryBeacon.get(udid);
				ArrayList<NameValuePair> paramItem = new ArrayList<NameValuePair>();
				paramItem.add(new BasicNameValuePair("battery", Integer.toString(dropBeacon.batteryLevel)));
				paramItem.add(new BasicNameValuePair("timestamp", getFormatTimestamp()));
				paramItem.add(new BasicNameValuePair("udid", dropBeacon.udid));
				
				udidListToBeDel.add(udid);
				params.add(paramItem);
			}
		}
		
		HttpEntity entity = null;
		try{
			// The body is the list's toString form, for example [[battery=80, timestamp=...,
			// udid=...]], since each pair prints as name=value.
			entity = new StringEntity(params.toString(), "UTF-8");
		}catch (Exception e){
			Utils.printLog(TAG, "getEntity() Exception");
			e.printStackTrace();
		}
		
		return entity;
	}
	
	/**
	 * Local date and time to the second, plus the zone offset, in the default locale.
	 */
	private String getFormatTimestamp() {
		Date nowTime = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z",
				Locale.getDefault());
		return time.format(nowTime);
		
	}
	
	private void doSendData(){
		HttpEntity entity = getEntity();
		ElviNorHTTP.sendBatteryToServer(context, entity, new ElviNorHTTP.sendBatteryToServiceCallBack() {
			@Override
			public void onBatterySend(int ret) {
				// A result of 1 counts as success; anything else lengthens the interval.
				if(ret == 1){
					successDealWith();
				}else{
					failedDealWith();
				}
			}
		});
	}
	
	/**
	 * For example, 30 minutes becomes 25, and anything that would drop below 10 is set to 10.
	 */
	private synchronized void successDealWith(){
		Iterator<String> delIter = udidListToBeDel.iterator();
		while(delIter.hasNext()){
			hashBatteryBeacon.remove(delIter.next());
		}
		if(SEND_INTERVAL > 10*MIN){
			SEND_INTERVAL -= 5*MIN;
		}
		if(SEND_INTERVAL < 10*MIN){
			SEND_INTERVAL = 10*MIN;
		}
	}
	
	/**
	 * Adds 10 minutes and caps at 60, so 55 becomes 60.
	 */
	private void failedDealWith(){
		if(SEND_INTERVAL < 60*MIN){
			SEND_INTERVAL += 10*MIN;
		}
		if(SEND_INTERVAL > 60*MIN){
			SEND_INTERVAL = 60*MIN;
		}
		
	}

}
