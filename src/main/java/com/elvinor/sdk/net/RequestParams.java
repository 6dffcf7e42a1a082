package com.elvinor.sdk.net;

/**
 * The SDK's own name for loopj's {@link com.loopj.android.http.RequestParams} (android-async-http 1.4.3).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
