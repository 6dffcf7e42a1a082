package com.cyvetix.walktravel.bean;

/**
 * 地图标记数据实体
 *
 */
public class MapObjectModel {
}
