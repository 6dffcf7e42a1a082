package com.elvinor.sdk.net;

/**
 * The SDK's own name for loopj's {@link com.loopj.android.http.JsonHttpResponseHandler} (android-async-http 1.4.3).
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
