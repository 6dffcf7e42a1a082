// Stand-in for the Baidu route search's transit result; the stand-in search makes none.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
