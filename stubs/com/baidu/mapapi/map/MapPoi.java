// Stand-in for the Baidu map SDK's base-map point of interest; the stand-in map has none to tap.
package com.baidu.mapapi.map;

public class MapPoi {
}
