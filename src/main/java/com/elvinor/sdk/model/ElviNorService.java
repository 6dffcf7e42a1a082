/*
 * Runs a background service that repeatedly scans for Bluetooth LE beacons on its own thread and
 * reports what it finds through the static notifier in Utils. A broadcast with action
 * "com.elvinor.sdk.startOrStop" toggles the shared isStartScan flag and saves it to shared
 * preferences, and onCreate restores that flag so scanning resumes after a restart. Each loop
 * waits until Bluetooth is enabled and scanning is started, then runs a 900 ms scan and a 100 ms
 * pause. During the scan the LE callback feeds decoded beacons to BeaconListManager and
 * DropBeaconBattery. The loop then reports the nearest beacon, the full ranged list and a
 * region-left event. onDestroy sets isDestroyed, which ends every wait loop and the scan thread.
 */
package com.elvinor.sdk.model;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.elvinor.sdk.BeaconListManager;
import com.elvinor.sdk.DropBeaconBattery;

public class ElviNorService extends Service{
    private static final String TAG = "ElviNorService";
    private static final boolean DEBUG = false;
    /**
     * Preference key for the saved start/stop state; it is the same string as the intent extra
     * that the receiver reads.
     */
    private static String SCAN_STATE = "startOrStop";

    //广播接收对象
    private StartOrStopReceiver startOrStopReceiver = new StartOrStopReceiver();
    /**
     * Static cache filled lazily by getBluetoothAdapter and shared by every instance of the
     * service.
     */
    private static BluetoothAdapter bluetoothAdapter;

    private BeaconListManager beaconListManager;

    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Set to true by the LE callback once a decodable beacon is seen and never reset, so a
     * region-left event can only fire after at least one beacon has been seen.
     */
    private boolean isScanLeReady = false;
    /**
     * Volatile because onDestroy writes it on the main thread while the scan thread polls it.
     */
    private volatile boolean isDestroyed = false;

    /**
     * Volatile because the receiver writes it on the main thread while waitServiceDataReady polls
     * it on the scan thread.
     */
    private static volatile boolean isStartScan = false;
    /**
     * Set by endScanCycle when a non-empty list is ranged and cleared after onBeaconRegionLeft, so
     * one stay in range produces at most one left event.
     */
    private static boolean isInRegion = false;       //已经在区域了

    /**
     * Length of each scan window in milliseconds; SLEEP_INTERVAL is the pause after it.
     */
    private static final int SCAN_INTERVAL = 900;
    private static final int SLEEP_INTERVAL = 100;
    public static final int RUNNING = 10;
    /**
     * Shared battery tracker that receives every decoded beacon; its sending starts at the end of
     * onCreate and stops in onDestroy.
     */
    private DropBeaconBattery dropBeaconBattery = DropBeaconBattery.getInstance(this);

    private void printLog(String TAG,String message){
        if (DEBUG){
            Log.i(TAG, message);
        }
    }

    @Override
    public void onCreate() {
        printLog( TAG, "service onCreate()");

        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvinor.sdk.startOrStop");
        // Registered first so start/stop broadcasts are caught from creation on; onDestroy
        // unregisters it.
        registerReceiver(startOrStopReceiver,intentFilter);

        beaconListManager = BeaconListManager.getInstance();
        // Scan records that do not decode to a beacon come back as null and are only logged.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                DropBeacon dropBeacon = DropBeacon.fromScanData(scanRecord, rssi);
                if (dropBeacon == null){
                    printLog(TAG, "onLeScan()---------------------dropBeacon = null");
                    //没有IDropbeacon
                }else{
                    //添加IDropBeacon;
                    beaconListManager.addOrUpdateBeacons(dropBeacon);
                    //将扫描到的IDropBeacon加入到电量的HashMap
                    dropBeaconBattery.addToBatteryHashMap(dropBeacon);
                    isScanLeReady = true;
                }
            }
        };

        //获取SP中存在的设备信息
        String isStartScanStr = getDataFromFile(SCAN_STATE);
        // getDataFromFile returns "" when nothing was saved; then neither branch matches and
        // isStartScan keeps its current static value.
        if (isStartScanStr.equals("start")){
            //若前面开始状态，则继续处于开始状态
            isStartScan = true;

            // When resuming in the started state, loads the beacon list that
            // Utils.saveBeaconDataToFile cached on disk and registers it with the manager.
            if (Utils.isBeaconListFileExist(this)){
                DropBeaconList localBeaconList = Utils.getBeaconDataFromFile(this);
                BeaconListManager.getInstance().setRegisterBeaconData(localBeaconList);
            }

        }else if (isStartScanStr.equals("stop")){
            //若前面停止状态，则继续处于停止状态
            isStartScan = false;
        }

        printLog(TAG, "isStartScan = " + isStartScan);
        printLog(TAG, "isStartScanStr = " + isStartScanStr);
        // Started after the callback exists and the state is restored, so the first loop sees the
        // restored flag.
        initScanBeacon();
        dropBeaconBattery.sendDataToService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation returns a sticky result, so the system recreates the service
        // after killing it and onCreate restores the saved state.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Set first so the scan thread exits at its next check; the thread is not joined, so a
        // cycle already under way can still finish.
        isDestroyed = true;
        dropBeaconBattery.stopSendData();
        unregisterReceiver(startOrStopReceiver);
        super.onDestroy();
    }

    public void initScanBeacon(){
        //another thread
        new Thread(){
            @Override
            public void run() {
                printLog(TAG, "pushBeaconList()");

                // Each cycle runs inside try/catch, so an exception ends only that cycle and the
                // loop goes on.
                while(!isDestroyed){
                    try {

                        waitBluetoothReady();
                        waitServiceDataReady();
                        // Checked again because both waits also return when the service is
                        // destroyed.
                        if (isDestroyed) break;

                        // Fixed order per cycle: clear and scan, report ranged beacons, then
                        // decide on a left event.
                        doScan();
                        endScanCycle();
                        giveLeftRegionCallBackEx();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void giveLeftRegionCallBackEx(){
        try{
            printLog("BeaconListManager","giveLeftRegionCallBackEx(): isInRegion = " + isInRegion);
            boolean isScanNoBle = beaconListManager.isScanNoBleInNCycle();
            printLog("BeaconListManager", "giveLeftRegionCallBackEx(): isScanNoBle = " + isScanNoBle + "isInRegion = " + isInRegion);
            // Left is reported only when all three hold: a beacon was seen since creation, the
            // manager reports no beacons over its recent cycles, and a non-empty list was ranged
            // since the last left event.
            if (isScanLeReady && isScanNoBle && isInRegion){
                Utils.elviNorNotifier.onBeaconRegionLeft();
                isInRegion = false;
            }
        }catch (Exception e){
            printLog(TAG, "giveLeftRegionCallBack() Exception");
            e.printStackTrace();
        }

    }

    private void waitBluetoothReady(){
        try {
            // Polls every 500 ms until Bluetooth is on or the service is destroyed.
            while (!isDestroyed && !BluetoothAdapter.getDefaultAdapter().isEnabled()){
                Thread.sleep(500);
            }
        } catch (Exception e) {
            printLog(TAG, "waitBluetoothReady() Exception");
            e.printStackTrace();
        }
    }

    private void waitServiceDataReady(){
        try {
            // Polls every 500 ms until a start broadcast or restored state sets the flag.
            while(!isStartScan && !isDestroyed){
                Thread.sleep(500);
            }
        } catch (Exception e) {
            printLog(TAG, "waitServiceDataReady() Exception");
            e.printStackTrace();
        }
    }

    private void doScan(){
        try {
            printLog(TAG, "==========================pushBeaconList() ThreadID = " + Thread.currentThread().getId());
            // Cleared before each scan so getScanBeaconList reflects only this cycle's window.
            beaconListManager.clearScanBeaconData();     //清除扫描到的beacon数据

            printLog(TAG,"startLeScan()---------------------0");
            getBluetoothAdapter().startLeScan(leScanCallback);
            printLog(TAG,"startLeScan()---------------------1");
            // Beacons advertised during these 900 ms reach leScanCallback.
            Thread.sleep(SCAN_INTERVAL);  //延时开始

            getBluetoothAdapter().stopLeScan(leScanCallback);
            // One cycle therefore takes about one second plus the reporting in endScanCycle.
            Thread.sleep(SLEEP_INTERVAL);  //延时结束
        } catch (Exception e) {
            printLog(TAG, "doScan() Exception");
            e.printStackTrace();
        }
    }

    private void endScanCycle(){
        printLog(TAG, "endScanCycle()");

        //give nearest beacon call back
        DBBeaconRegion dropRegion = DBBeaconRegion.getInstance().initFromDropBeacon(beaconListManager.getNearestBeacon());

        // A null region means no nearest beacon was turned into a region, so no discovered
        // callback is sent.
        if (dropRegion != null){
            if (Utils.elviNorNotifier == null){
                Utils.printLog(TAG, "endScanCycle()  ============== 00 ");
            }
            else{
                Utils.printLog(TAG, "endScanCycle()   ==============11 ");
                Utils.elviNorNotifier.onBeaconRegionDiscovered(dropRegion);
                // Records in the manager when this region was last notified, right after the
                // callback.
                beaconListManager.updateLastNotifyTime(dropRegion);
            }
        }else{
            Utils.printLog(TAG, "endScanCycle()   ================22 ");
        }

        //give all beacon in region call back
        DropBeaconList dropBeaconList = beaconListManager.getScanBeaconList();
        DBBeaconRegionList dropRegionList = DBBeaconRegionList.initFromDropBeaconList(dropBeaconList);

        if (Utils.elviNorNotifier != null){

            // Sent every cycle, even with an empty list, whenever a notifier is set.
            Utils.elviNorNotifier.onBeaconRegionListRanged(dropRegionList);

            // Only a non-empty list marks the device as in region, which arms the next left event.
            if (dropRegionList.size() != 0){
                isInRegion = true;
            }

        }
    }

    private BluetoothAdapter getBluetoothAdapter(){
        // When no BluetoothManager is available this returns null; the start call in doScan then
        // throws, is caught, and the cycle scans nothing.
        if (bluetoothAdapter == null){
            BluetoothManager bluetoothManager = (BluetoothManager) this.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null){
                printLog(TAG, "bluetoothManager =========null");
                return null;
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * 广播接收类
     *
     */
    private class StartOrStopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String startOrStop = intent.getStringExtra("startOrStop");
            // Broadcasts without the extra are ignored entirely.
            if (startOrStop == null){
                return;
            }

            // Values other than "start" and "stop" leave the flag unchanged but are still saved;
            // onCreate then matches neither and keeps the default.
            if (startOrStop.equals("start")){
                isStartScan = true;
            }else if(startOrStop.equals("stop")){
                isStartScan = false;
            }

            //将当前状态存储在SP中
            saveDataToFile(SCAN_STATE,startOrStop);
        }
    }

    /**
     * 将idropbeacon信息保存到SP文件中
     * @param key
     * @param value
     */
    private void saveDataToFile(String key,String value){
        SharedPreferences preferences = getSharedPreferences("dropBeaconText", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String valueStr = preferences.getString(key,"");
        if (valueStr != null && !valueStr.equals("")){
            editor.remove(key);
        }
        editor.putString(key,value);
        // commit writes synchronously on the calling thread, here the main thread in onReceive.
        editor.commit();
    }

    /**
     * 从SP文件中获取beacon信息
     * @param key
     * @return
     */
    private String getDataFromFile(String key){
        SharedPreferences preferences = getSharedPreferences("dropBeaconText", MODE_PRIVATE);
        // Returns "" when the key was never saved.
        return preferences.getString(key,"");
    }

}
