/*
 * Entry point that an app registers with a notifier. It checks Bluetooth LE support, starts
 * ElviNorService, and later loads the beacons to range and broadcasts a start or stop intent. The
 * single manager instance and the Context are static, so register must run before any other call.
 * startRangingRegions reuses a stored request token while it is under two hours old, and otherwise
 * fetches a new one with the credentials from setAuthenticationInfo. Either way
 * getRegisterBeaconList fetches the list, hands it to BeaconListManager and broadcasts. Without a
 * network it reports the failure and falls back to the beacon list saved on file.
 */
package com.elvinor.sdk;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elvinor.sdk.model.DropBeaconList;
import com.elvinor.sdk.model.ElviNorService;
import com.elvinor.sdk.model.Utils;
import com.elvinor.sdk.net.ElviNorHTTP;

import java.util.Date;

public class DropBeaconManager {
	private static final String TAG = "ElviNorManager";
	public static Context context;
	private DropBeaconManagerNotifier elviNorNotifier;
	private static DropBeaconManager dropBeaconManager = null;
	private ElviNorSecretToken secretToken;
	/**
	 * One intent serves both start and stop; each call overwrites its startOrStop extra before
	 * broadcasting.
	 */
	final Intent intent = new Intent("com.elvinor.sdk.startOrStop");
	
	private DropBeaconManager(){
		
	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	private static DropBeaconManager getInstance(){
		if(dropBeaconManager == null){
			dropBeaconManager = new DropBeaconManager();
		}
		return dropBeaconManager;
		
	}
	
	/**
	 * Please register the manager with a DropBeaconManagerNotifier callback at first.
	 * @param context
	 * @param elviNorNotifier
	 * @return the manager, or null if BLE is not supported
	 */
	public static DropBeaconManager register(Context context,DropBeaconManagerNotifier elviNorNotifier ){
		DropBeaconManager.context = context;
		dropBeaconManager = DropBeaconManager.getInstance();
		dropBeaconManager.elviNorNotifier = elviNorNotifier;
		Utils.elviNorNotifier = elviNorNotifier;
		boolean isBleAvaiavle = dropBeaconManager.checkAvailability();
		// checkAvailability also returns true when BLE exists but is switched off, so the service
		// still starts in that case.
		if(isBleAvaiavle ){
			dropBeaconManager.startService();
			return dropBeaconManager;
		}else {
			
			// When BLE is unsupported only the manager's notifier is cleared; the static instance,
			// context and Utils.elviNorNotifier stay set.
			dropBeaconManager.elviNorNotifier = null;
			return null;
		}
		
	}

	/**
	 * save the app's packageName, authenticate and load the list of registered beacons
	 * when the network is connected
	 */
	public void startRangingRegions(){
		intent.putExtra("startOrStop", "start");
		boolean isRequestTokenNull = false;
		boolean lastSaveTokenTimeStrNull = false;
		long lastSaveTokenTime = 0;
		String packageName = context.getPackageName();
		Utils.saveDataToFile(context, "packageName", packageName);
		int netState = Utils.getNetConnectState(context);
		if(netState!=Utils.NOT_HAVE_CONNECT){//有网络请求
			String requestToken = Utils.getDataFromFile(context, "token");
			// An empty stored token counts the same as a missing one.
			if(requestToken == null || requestToken.equals("")){
				isRequestTokenNull = true;
			}
		
			String lastSaveTokenTimeStr = Utils.getDataFromFile(context, "last_save_token_time");
			if(lastSaveTokenTimeStr != null && !lastSaveTokenTimeStr.equals("")){
				// The stored value is whole seconds since 1970, as written in
				// onRequestTokenRetrieved; content that is not a number makes parseLong throw
				// NumberFormatException.
				lastSaveTokenTime = Long.parseLong(lastSaveTokenTimeStr);
			}else {
				lastSaveTokenTimeStrNull = true;
			}
			// With no stored time, lastSaveTokenTime stays 0, so this is true for any current
			// clock and a new token is requested.
			boolean moreThanTwoHours = isMoreThanTwoHours(lastSaveTokenTime);
			// The cached token is used only if both the token and its time are stored and the time
			// is under 7200 s old.
			if(!isRequestTokenNull && !lastSaveTokenTimeStrNull && !moreThanTwoHours){//从token文件读取，并去注册列表
				
				getRegisterBeaconList(requestToken);
			}else{//从server读取，生成token文件保存，并去注册列表
				
				// Passes the credentials from the last setAuthenticationInfo call; if none was
				// made, secretToken is still null here.
				ElviNorHTTP.getRequestTokenFromServer(context, secretToken, new ElviNorHTTP.requestTokenHTTPCallback() {
					
					@Override
					public void onRequestTokenRetrieved(String requestToken) {
						
						Utils.saveDataToFile(context, "token", requestToken);
						// Stores the fetch time in whole seconds, the unit isMoreThanTwoHours
						// compares against.
						Utils.saveDataToFile(context, "last_save_token_time", ((long)Math.floor((new Date()).getTime()/1000))+"");
						getRegisterBeaconList(requestToken);
						
					}
				});
				
			}
		}else{//无网络请求
			// The notifier is told first, and ranging can still start from the cached list if one
			// exists.
			elviNorNotifier.onFailAuthenticationByNetworkUnavailable();
			if(Utils.isBeaconListFileExist(context)){//beaconlistData文件存在
				Utils.printLog(TAG, "startRangingRegions()   33");
				DropBeaconList localBeaconList = Utils.getBeaconDataFromFile(context);
				BeaconListManager.getInstance().setRegisterBeaconData(localBeaconList);
				context.sendBroadcast(intent);
				
			}else{//beaconlistData文件不存在
				Utils.printLog(TAG, "startRangingRegions()   44");
			}
			
		}
		
	}
	private void getRegisterBeaconList(String requestToken){
		// The broadcast happens only inside the callback, so the new list is already in
		// BeaconListManager before the start intent goes out.
		ElviNorHTTP.getBeaconListFromServer(context, requestToken, new ElviNorHTTP.ElviNorHTTPCallback() {
			@Override
			public void onBeaconListRetrieved(DropBeaconList serviceBeaconList) {
				BeaconListManager.getInstance().setRegisterBeaconData(serviceBeaconList);
				Utils.printLog(TAG, "sendBroadcast()");
				context.sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * @param lastTime : seconds from 1970
	 * @return true if at least two hours have passed since lastTime
	 */
	private boolean isMoreThanTwoHours(long lastTime){
		long currentTime = (long)Math.floor((new Date()).getTime()/1000);
		
		// Example: lastTime 1000 and now 8200 give 7200, which already counts because the test is
		// >=.
		return (currentTime - lastTime >= 7200);
	}

	/**
	 * stop Ranging Region
	 */
	public void stopRangingRegions(){
		intent.putExtra("startOrStop", "stop");
		context.sendBroadcast(intent);
	}

	
	/**
	 * Check whether BLE is supported and turned on
	 */
	private boolean checkAvailability() {
		
		// The feature is checked first; the adapter is queried only when the feature is present.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			elviNorNotifier.onBLENotSupportted();
			Utils.printLog(TAG,  "BLE device not supported" );
			return false;
		} else if (!((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
			elviNorNotifier.onBLENotEnabled();
			Utils.printLog(TAG,  "BLE device not turned on" );
			// Returns true although Bluetooth is off, so register still starts the service; the
			// app learns of it only through onBLENotEnabled.
			return true;
		} else {
			
			return true;
		}
	}
	/**
	 * start ElviNorService
	 */
	private void startService() {
		// A separate explicit intent starts the service; the shared broadcast intent field is not
		// touched.
		Intent intent = new Intent(context, ElviNorService.class);
		context.startService(intent);
	}
	/**
	 * Set secretToken for Authentication 
	 * @param authToken
	 * @param authSecret
	 */
	public void setAuthenticationInfo(String authToken, String authSecret) {
		secretToken = new ElviNorSecretToken(authToken, authSecret);
	}
}
