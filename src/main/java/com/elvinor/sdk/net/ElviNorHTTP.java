/*
 * Talks to a remote PHP API over HTTP: it trades an auth token and a derived secret code for a
 * request token, then uses that token to fetch the beacon list and to post battery charge. The
 * token and list requests run through AsyncHttpClient with JSON handlers that pass results to
 * caller-supplied callback interfaces and report failures to Utils.elviNorNotifier when one is
 * set. The request token is saved to a file under the key "request_token", and sendBatteryToServer
 * reads it back from there, so battery updates depend on a token having been fetched and saved
 * first. sendBatteryToServer runs on the calling thread through DefaultHttpClient.
 */
package com.elvinor.sdk.net;

import android.content.Context;

import com.elvinor.sdk.ElviNorSecretToken;
import com.elvinor.sdk.model.DropBeacon;
import com.elvinor.sdk.model.DropBeaconList;
import com.elvinor.sdk.model.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ElviNorHTTP {
	private static String TAG = "ElviNorHTTP";
	/**
	 * The battery post counts as a success only when the response body equals this exact string,
	 * so any extra whitespace or a different field order gives result 0.
	 */
	private static final String SEND_SUCCESS = "{\"ret\":1}";

	// Request Token
	public static void getRequestTokenFromServer(final Context context,
			ElviNorSecretToken st,
			final requestTokenHTTPCallback requestTokenCb) {
		String authToken = st.getAuthToken();
		String authSecret = st.getAuthSecret();
		// The secret code is derived from both credentials and sent in the query string next to
		// the auth token, while the secret itself is not sent.
		String secretCode = Utils.getSecretCode(authToken, authSecret);
		Utils.printLog(TAG, "SecretCode computed");
		AsyncHttpClient getRequestTokenClient = new AsyncHttpClient();
		Utils.printLog(TAG, "before clinet.get()");
		
		// The host is read from a system property on each call, falling back to the default, and
		// the other two URLs use the same pattern.
		String getRequestTokenURL="http://" + System.getProperty("walktravel.beacon.host", "cloud.service.example") + "/main.php"
		+ "?controller=api&action=generate_request_token&auth_token=" + authToken
		+ "&secret_code=" + secretCode;
		getRequestTokenClient.get(getRequestTokenURL,
				null, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					// initialize "request_token"
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							String request_token = "";
							// Expects a body shaped like {"data":{"request_token":...}}; a missing
							// object or key throws JSONException, which is reported below as an
							// invalid token or secret.
							request_token = response.getJSONObject("data")
									.getString("request_token");
							Utils.printLog(TAG, "request_token retrieved");
							// The callback runs before the token is written to the file, so code
							// inside it that reads the stored token may not see this one yet.
							requestTokenCb
									.onRequestTokenRetrieved(request_token);
							Utils.saveDataToFile(context, "request_token",
									request_token.toString());

							Utils.printLog(TAG,
									"getRequestTokenFromServer():onSuccess");

						} catch (JSONException e) {
							e.printStackTrace();
							if(Utils.elviNorNotifier!=null)
							{
								Utils.elviNorNotifier.onFailAuthenticationByInvalidTokenOrSecret();
							}
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						Utils.printLog(TAG,
								"getRequestTokenFromServer():onFailure");
						if(Utils.elviNorNotifier!=null)
						{
							Utils.elviNorNotifier.onFailAuthenticationByInvalidTokenOrSecret();
						}
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						Utils.printLog(TAG, "getRequestTokenFromServer():onFinish");
						super.onFinish();
					}

				});

	}

	public interface requestTokenHTTPCallback {
		// Define the callback after retrieve the token from service
		public void onRequestTokenRetrieved(String data);
	}

	public interface ElviNorHTTPCallback {
		// Define the callback after retrieve the Region List from service
		public void onBeaconListRetrieved(DropBeaconList beaconList);
	}

	// Beacon List
	public static void getBeaconListFromServer(final Context context, String request_token,
			final ElviNorHTTPCallback cb) {
		String getBeaconListURL="http://" + System.getProperty("walktravel.beacon.host", "cloud.service.example") + "/main.php"
		+ "?controller=api&action=get_beacon_list&request_token="+request_token;
		Utils.printLog(TAG, "requesting beacon list");
		AsyncHttpClient getBeaconListclient = new AsyncHttpClient();
		getBeaconListclient.get(getBeaconListURL,
				null, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							// The raw response is written to storage before parsing is attempted.
							Utils.saveBeaconDataToFile(context, response);
							
							
							DropBeaconList dropRegionList = DropBeaconList
									.parseRegionListFromJSON(response);
							for (DropBeacon droBeacon : dropRegionList) {
								Utils.printLog(
										TAG,
										"from service: uuid:"
												+ droBeacon.uuid + "\tmajor:"
												+ droBeacon.major + "\tminor:"
												+ droBeacon.minor + "\tudid:"
												+ droBeacon.udid
												+ "\tvalid_distance:"
												+ droBeacon.validDistance
												+ "\tvalidSuspendTime "
												+ droBeacon.validSuspendTime
												+ "\trenotifyInterval"
												+ droBeacon.renotifyInterval);
							}
							// Each beacon is logged before the whole parsed list is handed to the
							// caller's callback.
							cb.onBeaconListRetrieved(dropRegionList);
							Utils.printLog(TAG,
									"getBeaconListFromServer():onSuccess");
						} catch (Exception e) {
							e.printStackTrace();
							if(Utils.elviNorNotifier!=null)
							{
								Utils.elviNorNotifier.onFailLoadingListForMonitoring();
							}
						}				
					}
					@Override
					public void onFailure(Throwable error, String content) {
						Utils.printLog(TAG,
								"getBeaconListFromServer():onFailure");
						
						if(Utils.elviNorNotifier!=null)
						{
							Utils.elviNorNotifier.onFailLoadingListForMonitoring();
						}
						super.onFailure(error, content);
					}
					@Override
					public void onFinish() {
						Utils.printLog(TAG, "getBeaconListFromServer():onFinish");
						super.onFinish();
					}
				});
	}

	public interface sendBatteryToServiceCallBack {
		// Define the callback after sending the battery charge to service
		public void onBatterySend(int result);
	}

	/**
	 * Posts the given entity as battery data and reports 1 to cb on a confirmed success, or 0
	 * otherwise.
	 */
	public static void sendBatteryToServer(Context context, HttpEntity entity,
			sendBatteryToServiceCallBack cb) {
		
		// Uses the token stored by getRequestTokenFromServer rather than taking it as a parameter.
		String request_token = Utils.getDataFromFile(context, "request_token");
		String sendBatteryToServiceURL="http://" + System.getProperty("walktravel.beacon.host", "cloud.service.example") + "/main.php"+"?controller=api&action=update_battery_charge&request_token="+request_token;
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(sendBatteryToServiceURL);
			httpPost.setEntity(entity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// This call blocks until the server answers, so the method must run off Android's main
			// thread.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// A status other than 200 gives result 0 without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String inputStr = EntityUtils.toString(httpResponse.getEntity());
				
				//Judge the response content
				if (inputStr != null
						&& inputStr.equals(SEND_SUCCESS)) {
					cb.onBatterySend(1);
				}
				else
				{
					cb.onBatterySend(0);
				}
			}
			else
			{
				cb.onBatterySend(0);
			}
			// Releases the client's connections once the result has been reported.
			httpClient.getConnectionManager().shutdown();
			
		}catch (Exception e) {
			// A bad URL, an I/O error or a body read failure all give result 0.
			cb.onBatterySend(0);
			Utils.printLog(TAG, "sendBatteryToServer() Exception");
			e.printStackTrace();
		}

	}


}
