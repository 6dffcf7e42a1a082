package com.elvinor.sdk.net;

/**
 * The SDK's own name for loopj's {@link com.loopj.android.http.AsyncHttpClient} (android-async-http 1.4.3).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
