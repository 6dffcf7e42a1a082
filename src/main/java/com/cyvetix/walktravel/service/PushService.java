/*
 * On each location fix, the service starts a thread that fetches geofence push messages for the
 * coordinates. When the first message's geofence differs from the last one notified, the thread
 * posts the list to a Handler, which replaces a single notification that opens PushNearby.
 * latitude and longitude pass from the location callback to the thread, and geofenceID carries the
 * last notified geofence from one lookup to the next. onCreate must run before any lookup posts,
 * since mHandler is made there.
 */
package com.cyvetix.walktravel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.GeoPushMessageList;
import com.cyvetix.walktravel.ui.PushNearby;

public class PushService extends Service implements BDLocationListener{
	String TAG="PushService";
    /**
     * Static, and null until onCreate has run; the lookup threads post to it.
     */
    public static Handler mHandler;
    private AppContext appContext;
    private static NotificationManager mNotificationManager;
    /**
     * Each fix overwrites these, and a lookup thread reads them only when it runs, so it can see
     * the coordinates of a newer fix.
     */
    double latitude;
    double longitude;
    /**
     * ID of the last notified geofence; it is compared and changed only under the PushService
     * lock.
     */
    String geofenceID ="";
    
    
    /**
     * This constructor leaves appContext null, and the lookup thread calls through appContext;
     * only the one-arg constructor sets it.
     */
    public PushService(){}
    
    public PushService(AppContext appContext)
    {
    	 this.appContext = appContext;
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service works only when started.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                
                // what 1 matches the message built in LookupThread. The old notification is
                // cancelled before the new one is shown under the same ID.
                if (msg.what == 1 && msg.obj!=null) {                	  
                	mNotificationManager.cancel(NOTIFICATION_ID);
                    showNotification((GeoPushMessageList)msg.obj);
                }
            }
        };
	}
	private final static int NOTIFICATION_ID = 1;
	/**
	 * 显示Notification
	 * 
	 * @param messages
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(GeoPushMessageList messages)
	{
		final int APP_ICON = R.drawable.logo;
		
		final String APP_NAME = this.getString(R.string.app_name);
		final String MESSAGE_CONTENT = "您有新的行程提醒，请点击查看...";

		Intent notifyIntent = new Intent(this, PushNearby.class);//点击后用来跳转的Activity 
		notifyIntent.putExtra("messages", messages);

		// FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent, so a click opens the
		// newest message list, not the first one sent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification();
		notification.flags = Notification.FLAG_NO_CLEAR; //通知不可被清除
		notification.icon =APP_ICON;  // 通知的图标
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(this, APP_NAME, MESSAGE_CONTENT, contentIntent);
		// The fixed ID 1 keeps at most one of these notifications on screen.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return;
		
		latitude =  location.getLatitude();
		longitude = location.getLongitude();		
		// Each fix starts a new thread, so the lookup in getGeoPushMessageList runs off the
		// location callback.
		LookupThread lookupThread = new LookupThread();
		lookupThread.setName("PushService Thread");
		lookupThread.start();		
	}
	
	
    class LookupThread extends Thread {
    	@Override
        public void run() {
    		try {
    	    	
				GeoPushMessageList geoPushMessageList= appContext.getGeoPushMessageList(longitude,latitude);
				//同一个geofenceID只提示一次
				if (geoPushMessageList!=null&&geoPushMessageList.getPushMessageList().size()>0) {
					// Only the first message's geofence is compared. For example, fixes that
					// return geofences A, A, B notify twice.
					String geoID = geoPushMessageList.getPushMessageList().get(0).getGeofenceID();
					// A match with the last notified geofence sends nothing. Fixes close together
					// run their lookups at once, so the check and the update go together.
					synchronized (PushService.this) {
						if (geofenceID.equals(geoID)) {						
							return;
						}else {
							geofenceID = geoID;
							Message m = mHandler.obtainMessage(1, 0, 0, geoPushMessageList);
			                 mHandler.sendMessage(m);
						}
					}
				} 
			} catch (AppException e) {
				e.printStackTrace();
			}
        }
    }
}
