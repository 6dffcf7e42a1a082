/*
 * Holds static helpers shared by the SDK: debug logging, server endpoints and request tags,
 * network state, shared preferences access, and request signing. The beacon list fetched as JSON
 * is written by saveBeaconDataToFile into an XML file in the app's files directory.
 * getBeaconDataFromFile reads that file back into a DropBeaconList, which the scan service loads
 * at startup. getSign hashes sorted key+value pairs with MD5, and getSecretCode computes an
 * HMAC-SHA1 keyed by the secret plus the current 600-second window. The static elviNorNotifier is
 * the callback that the scan service reports beacon events to.
 */
package com.elvinor.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Xml;

import com.elvinor.sdk.DropBeaconManagerNotifier;
import com.elvinor.sdk.net.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Utils.java
 * 工具类
 */
public class Utils {

    private static final boolean DEBUG = false;
    private static final String TAG = "Util";
    /**
     * Ends with request_token=, so callers append the token directly to this string; the battery
     * URL below is used the same way.
     */
    public static final String getBeaconListURLHead = "http://cloud.vendor.example/main.php?controller=api&action=get_beacon_list&request_token=";
    public static final String getRequestTokenURLHead = "http://cloud.vendor.example/main.php?controller=api&action=generate_request_token";
    public static final String sendPowerToServiceURLHead = "http://cloud.vendor.example/main.php?controller=api&action=update_battery_charge&request_token=";
    /**
     * Values for the reqesut_url argument of getRequestParams: 10 adds a user_id parameter and 20
     * adds a pmmid parameter.
     */
    public static final int beaconListTag = 10;
    public static final int beaconInfoTag = 20;

    //手机是否有网络连接
    public static final int CONNECT_IS_WIFI = 1;
    /**
     * Possible return values of getNetConnectState.
     */
    public static final int CONNECT_IS_NOT_WIFI = 2;
    public static final int NOT_HAVE_CONNECT = 0;

    /**
     * Static callback target for beacon events; endScanCycle skips its callbacks while this is
     * null.
     */
    public static DropBeaconManagerNotifier elviNorNotifier;

    public static void printLog( String tag, String message){
        if (DEBUG){
            Log.i(tag, message);
        }

    }

    /**
     * 获得beacon列表文件是否存在
     * @param context
     * @return
     */
    public static boolean isBeaconListFileExist(Context context){
        // Same file path that the save and load methods build, so the three methods must stay in
        // step.
        String PATH = context.getApplicationContext().getFilesDir().getAbsolutePath().toString() + "/edaoyou.xml";
        File file = new File(PATH);
        return file.exists();
    }

    /**
     * 保存设备信息到本地文件
     * @param context
     * @param response json对象
     */
    public static void saveBeaconDataToFile(Context context,JSONObject response){

        String PATH = context.getApplicationContext().getFilesDir().getAbsolutePath().toString() +"/edaoyou.xml";
        File file = new File(PATH);
        printLog(TAG, PATH);
        FileOutputStream fis = null;
        try {
            // Deleting and recreating the file means each save replaces the previous list rather
            // than appending to it.
            if(file.exists())
                file.delete();
            file.createNewFile();
            fis = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //此处使用xml保存，写入文件中
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fis, "UTF-8");
            serializer.startDocument(null, true);
            serializer.startTag(null, "edaoyou");

            serializer.startTag(null, "ret");
            // getString throws JSONException when a key is absent; it is caught below, and writing
            // stops at that point.
            serializer.text(response.getString("ret").toString());
            serializer.endTag(null, "ret");
            //根据标记获取相应数据
            JSONArray jsonList = response.getJSONArray("data");
            // Each array element becomes one data element with ten child tags in a fixed order,
            // all inside the single edaoyou root.
            for (int i = 0; i < jsonList.length(); i++){
                serializer.startTag(null, "data");

                serializer.startTag(null, "id");
                serializer.text(jsonList.getJSONObject(i).getString("id").toString());
                serializer.endTag(null, "id");

                serializer.startTag(null, "uuid");
                serializer.text(jsonList.getJSONObject(i).getString("uuid").toString());
                serializer.endTag(null, "uuid");

                serializer.startTag(null, "major");
                serializer.text(jsonList.getJSONObject(i).getString("major").toString());
                serializer.endTag(null, "major");

                serializer.startTag(null, "minor");
                serializer.text(jsonList.getJSONObject(i).getString("minor").toString());
                serializer.endTag(null, "minor");

                serializer.startTag(null, "udid");
                serializer.text(jsonList.getJSONObject(i).getString("udid").toString());
                serializer.endTag(null, "udid");

                serializer.startTag(null, "user_id");
                serializer.text(jsonList.getJSONObject(i).getString("user_id").toString());
                serializer.endTag(null, "user_id");

                serializer.startTag(null, "device_name");
                serializer.text(jsonList.getJSONObject(i).getString("device_name").toString());
                serializer.endTag(null, "device_name");

                serializer.startTag(null, "valid_distance");
                serializer.text(jsonList.getJSONObject(i).getString("valid_distance").toString());
                serializer.endTag(null, "valid_distance");

                serializer.startTag(null, "valid_suspend_time");
                serializer.text(jsonList.getJSONObject(i).getString("valid_suspend_time").toString());
                serializer.endTag(null, "valid_suspend_time");

                serializer.startTag(null, "renotify_interval");
                serializer.text(jsonList.getJSONObject(i).getString("renotify_interval").toString());
                serializer.endTag(null, "renotify_interval");

                serializer.endTag(null, "data");
            }

            serializer.endTag(null, "edaoyou");
            serializer.endDocument();
            serializer.flush();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            printLog("IOException", "can't create xml file");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析本地文件的设备信息
     * @param context
     * @return
     */
    public static DropBeaconList getBeaconDataFromFile(Context context){

        // Stays null when the parser factory fails, because the list is only created on the
        // START_DOCUMENT event.
        DropBeaconList dropRegionList = null;
        DropBeacon dropBeacon = null;

        XmlPullParserFactory pullParserFactory;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
            try {
               String PATH = context.getApplicationContext().getFilesDir().getAbsolutePath().toString() +"/edaoyou.xml";
               InputStream is = new FileInputStream(new File(PATH));
               xmlPullParser.setInput(is, "UTF-8");
               int eventType = xmlPullParser.getEventType();

               while (eventType != XmlPullParser.END_DOCUMENT){
                   String nodeName=xmlPullParser.getName();

                   switch (eventType) {
                   // 开始标签
                       case XmlPullParser.START_DOCUMENT:
                           // Created at document start, so a file with no data elements still
                           // yields an empty list.
                           dropRegionList = new DropBeaconList();
                           break;

                       case XmlPullParser.START_TAG:
                           if ("data".equals(nodeName)){
                               // A new beacon is started at each data tag; the child tags that
                               // follow set fields on it.
                               dropBeacon = new DropBeacon();
                           }else if ("uuid".equals(nodeName)){
                               dropBeacon.setUuid(xmlPullParser.nextText());
                           }else if ("major".equals(nodeName)){
                               // parseInt throws NumberFormatException on non-numeric text; the
                               // catch below then returns the beacons added so far.
                               dropBeacon.setMajor(Integer.parseInt(xmlPullParser.nextText()));
                           }else if ("minor".equals(nodeName)){
                               dropBeacon.setMinor(Integer.parseInt(xmlPullParser.nextText()));
                           }else if ("udid".equals(nodeName)){
                               dropBeacon.setUdid(xmlPullParser.nextText());
                           }else if ("valid_distance".equals(nodeName)){
                               dropBeacon.setValidDistance(Integer.parseInt(xmlPullParser.nextText()));
                           }else if ("valid_suspend_time".equals(nodeName)){
                               dropBeacon.setValidSuspendTime(Integer.parseInt(xmlPullParser.nextText()));
                           }else if ("renotify_interval".equals(nodeName)){
                               dropBeacon.setRenotifyInterval(Integer.parseInt(xmlPullParser.nextText()));
                           }
                           break;

                       case XmlPullParser.END_TAG:
                           if ("data".equals(nodeName)){
                               // A beacon is added only at its closing data tag, so an element cut
                               // off before that tag is dropped.
                               dropRegionList.add(dropBeacon);
                               dropBeacon = null;
                           }
                           break;

                       // 默认什么都不做
                       default:
                           break;
                   }
                   eventType = xmlPullParser.next();
               }
               is.close();
           } catch (NumberFormatException e) {
               e.printStackTrace();
           } catch (IOException e) {
               e.printStackTrace();
           }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return dropRegionList;
    }

    /**
     * Joins each key directly to its value, sorts the joined strings, concatenates them and hashes
     * the result; for example {b=2, a=1} gives "b2" and "a1", sorted to "a1b2", whose MD5 hex is
     * returned.
     */
    public static String getSign(Map<String, String> map) {
        int size = map.size();
        // 形成数组
        String[] keyArray = new String[size];
        int index = 0;
        StringBuffer signString = new StringBuffer();

        for (Map.Entry<String, String> m : map.entrySet()) {
            keyArray[index] = m.getKey() + m.getValue();
            index++;
        }

        // 按字母顺序排序
        Arrays.sort(keyArray);

        for (int i = 0; i < size; i++) {
            signString.append(keyArray[i]);
        }

        return md5(signString.toString());

    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Writes two lowercase hex digits per byte, high nibble first; for byte 0xA3 (-93), (0xA3 &
     * 0xf0) >>> 4 is 10, giving 'a', and 0xA3 & 0xf is 3, giving "a3". Masking before the shift
     * keeps negative bytes from sign-extending.
     */
    public static String toHexString(byte[] b) {

        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0xf]);
        }
        return sb.toString();

    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 hex characters; if
     * MD5 is unavailable it returns the input unchanged.
     */
    public static String md5(String str) {
        String md5Str = str;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] reu = md5.digest();

            md5Str = toHexString(reu);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Each call builds a new, empty RequestParams.
     */
    private static RequestParams getDefaultRequestBean(Context mContext,
                                                       int url) {
        RequestParams requestParams = null;
        if (requestParams == null) {
            requestParams = new RequestParams();
        }

        return requestParams;
    }

    public static RequestParams getRequestParams(Context context,
                                                 int reqesut_url) {
        RequestParams requestParams = getDefaultRequestBean(context,
                reqesut_url);

        return requestParams;
    }

    /**
     * Adds one parameter chosen by the tag: beaconListTag puts key1 as user_id, beaconInfoTag puts
     * it as pmmid, and any other tag adds nothing.
     */
    public static RequestParams getRequestParams(Context context,
                                                 int reqesut_url, String key1) {
        RequestParams requestParams = getDefaultRequestBean(context,
               reqesut_url);
        switch (reqesut_url) {
        case beaconListTag:  //根据id获取设备列表
            requestParams.put("user_id", key1);
            break;
        case beaconInfoTag:  //根据设备的mnimei获取设备的详细信息
            requestParams.put("pmmid", key1);
            break;
        default:
            break;
        }
        return requestParams;
    }

    public static RequestParams getRequestParams(Context context,
                                                 int reqesut_url, String key1, String key2) {
        RequestParams requestParams = getDefaultRequestBean(context,
               reqesut_url);
        return requestParams;
    }

    public static RequestParams getRequestParams(Context context,
                                                 int reqesut_url, String key1, String key2, String key3) {
        RequestParams requestParams = getDefaultRequestBean(context,
                reqesut_url);
        return requestParams;
    }

    public static RequestParams getRequestParams(Context context,
                                                 int reqesut_url, String key1, String key2, String key3,
                                                 String key4) {
        RequestParams requestParams = getDefaultRequestBean(context,
                reqesut_url);
        return requestParams;
    }


    /**
     * 计算secretCode
     * @param authToken
     * @param authSecret
     * @return
     */
    public static String getSecretCode(String authToken, String authSecret) {
        //以authSecret加上按600秒取整的当前时间为密钥，对authToken做HmacSHA1，结果转成十六进制字符串，命名为secretCode
        String secretCode = "";
        // Seconds since the epoch.
        int timeStamp = (int)Math.floor(new Date().getTime() / 1000);
        // Rounds down to the start of the current 600-second window; for example 1234 gives 1234 %
        // 600 = 34 and 1234 - 34 = 1200, so the code changes only every ten minutes.
        int timeMod = timeStamp % 600;
        timeStamp = timeStamp - timeMod;
        // The key is the secret followed by the window start written in decimal.
        String authData = authSecret + timeStamp ;
        byte[] data = null;
        try {
            data = authToken.getBytes("ASCII");
            byte[] key = authData.getBytes("ASCII");
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKey secretKey = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secretKey);
            byte[] secretCodeInCode = mac.doFinal(data);

            for (byte b : secretCodeInCode) {
                // Two lowercase hex digits per byte, so the 20-byte HMAC-SHA1 result gives 40
                // characters.
                secretCode += String.format("%02x",b);
            }
            return secretCode;
        } catch (Exception e) {
            // Any failure in encoding or the MAC makes the method return null.
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     *
     * 描述：判断网络连接是否可以使用
     * @param mContext
     * @return
     */
    public static int getNetConnectState(Context mContext) {
        // Starts as the Wi-Fi value and is overwritten when the active network is another type or
        // none is available.
        int isHaveConect = CONNECT_IS_WIFI;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which leads to
        // NOT_HAVE_CONNECT.
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        if ((mNetworkInfo != null) && mNetworkInfo.isAvailable()) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "wifi net");
            } else {
                Log.d(TAG, "not wifi net, but net connect is ok");
                isHaveConect = CONNECT_IS_NOT_WIFI;
            }
        } else {

            Log.d(TAG, "not net connect");
            isHaveConect = NOT_HAVE_CONNECT;
        }

        return isHaveConect;
    }

    /**
     * 将idropbeacon信息保存到SP文件中
     * @param key
     * @param value
     */
    public static void saveDataToFile(Context context, String key, String value){
        // Uses the same "dropBeaconText" preference file as the service, so values written here
        // can be read there and the reverse.
        SharedPreferences preferences = context.getSharedPreferences("dropBeaconText", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String valueStr = preferences.getString(key,"");
        if (valueStr != null && !valueStr.equals("")){
            editor.remove(key);
        }
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 从SP文件中获取beacon信息
     * @param key
     * @return
     */
    public static String getDataFromFile(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences("dropBeaconText", Context.MODE_PRIVATE);
        // Returns "" when the key has never been saved.
        return preferences.getString(key,"");
    }
}
