/*
 * Checks that AppContext.get wraps two failures in AppException: a connection to port 1 of the
 * test host keeps a ConnectException as the cause, and a .jpg thumbnail fetched where region JSON
 * is expected keeps a JSONException as the cause.
 */
package com.cyvetix.walktravel;

import static org.junit.Assert.assertTrue;

import com.cyvetix.walktravel.bean.RegionList;
import com.cyvetix.walktravel.bean.URLs;

import java.net.ConnectException;

import org.json.JSONException;
import org.junit.Test;

/** Every failure of a data request comes out as AppException. */
public class AppExceptionTest extends WithServers {

	@Test
	public void unreachableServer() {
		try {
			AppContext.get(RegionList::parse, URLs.HTTP + URLs.HOST + ":1/RestServices.Hosting/region");
			// Reached only if get returns normally; AssertionError is not an AppException, so the
			// catch below does not swallow it.
			throw new AssertionError("no AppException");
		} catch (AppException e) {
			assertTrue(e.getCause() instanceof ConnectException);
		}
	}

	@Test
	public void malformedReply() {
		try {
			AppContext.get(RegionList::parse, URLs.THUMBNAIL_ADDRESS + "/gutian_list.jpg");
			throw new AssertionError("no AppException");
		} catch (AppException e) {
			assertTrue(e.getCause() instanceof JSONException);
		}
	}
}
