/*
 * Holds the fixed endpoint addresses the app talks to, each built once at class load from HTTP
 * plus HOST plus a path. The static web paths serve site pages, thumbnails, multimedia, the update
 * version file and the app package. The REST endpoints under RestServices.Hosting are grouped per
 * record type into detail, nearby (bufferMobile), condition, filter and multimedia lookups.
 * Nothing here changes after initialization, so every string is a constant shared across the
 * process.
 */
package com.cyvetix.walktravel.bean;

import java.io.Serializable;

public class URLs implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Scheme prefix prepended to every address below; all addresses use plain HTTP.
     */
    public final static String HTTP = "http://";

    /**
     * The host comes from the walktravel.host system property when set, otherwise from the
     * built-in default. It is read once during class initialization, so setting the property later
     * changes none of the constants here.
     */
    public final static String HOST = System.getProperty("walktravel.host", "203.0.113.10");

    /**
     * The only address with an explicit port, 8080; the rest use the default HTTP port 80.
     */
    public final static String BACK_WEBSITE_ADDRESS = HTTP + HOST + ":8080/rctmis/lib" + "/upload";

    public final static String WEBSITE_ADDRESS = HTTP + HOST + "/mxly";

    public final static String THUMBNAIL_ADDRESS = HTTP + HOST + "/mxly" + "/Thumbnail";

    public final static String MULTIMEDIA_ADDRESS = HTTP + HOST + "/mxly" + "/Multimedia";

    /**
     * The version descriptor and the package download both sit under the same WalkTravelApp
     * folder.
     */
    public final static String UPDATE_VERSION =
        HTTP + HOST + "/mxly" + "/WalkTravelApp" + "/ver.json";

    public static final String UPDATE_DOWNLOAD_URL =
        HTTP + HOST + "/mxly" + "/WalkTravelApp" + "/闽西随身行.apk";

    /**
     * Root of the host with a trailing slash, for joining relative API paths.
     */
    public final static String URL_API_HOST = HTTP + HOST + "/";

    /**
     * The multimedia endpoints share the prefix RestServices.Hosting/multimedia and differ only in
     * the last segment naming what the media belong to.
     */
    public static final String SPOTMULTIMEDIA_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/multimedia/spot";

    public static final String SCENICAREAMULTIMEDIA_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/multimedia/scenicArea";

    public static final String SPOTMULTIMEDIA_3D_SCENE_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/multimedia/spot3DScene";

    public static final String SPOTMULTIMEDIA_2D_MAP_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/multimedia/spot2DMap";

    public static final String HOTPOINTMULTIMEDIA_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/multimedia/hotPoint";

    public static final String IBEACON_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/ibeacon/detail";

    public static final String COMMODITY_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/commodity";

    public static final String GEOPUSHMESSAGE_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/push/geofencepush";

    public static final String HOTPOINT_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/hotPoint";

    public static final String SPOTAREA_DETAIL =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/scenic/detail";

    /**
     * Endpoints ending in bufferMobile are the nearby variants, each paired with a detail endpoint
     * per type: scenic, hotel, restaurant, business and infrastructure.
     */
    public static final String SPOTAREA_NEARBY_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/scenic/bufferMobile";

    public static final String HOTPOINT_DETAIL =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/hotPoint/detail";

    public static final String HOTEL_DETAIL =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/hotel/detail";

    public static final String HOTEL_NEARBY_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/hotel/bufferMobile";

    public static final String RSTAURANT_DETAIL =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/restaurant/detail";

    public static final String RSTAURANT_NEARBY_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/restaurant/bufferMobile";

    public static final String BUSINESS_DETAIL =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/business/detail";

    public static final String BUSINESS_NEARBY_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/business/bufferMobile";

    public static final String INFRASTRUCTURE_DETAIL =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/infrastructure/detail";

    public static final String INFRASTRUCTURE_NEARBY_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/infrastructure/bufferMobile";

    /**
     * The conditionMobile endpoints form the condition-based list queries for the same five types.
     */
    public static final String INFRASTRUCTURE_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/infrastructure/conditionMobile";

    public static final String BUSINESS_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/business/conditionMobile";

    public static final String HOTEL_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/hotel/conditionMobile";

    public static final String RSTAURANT_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/restaurant/conditionMobile";

    public static final String SPOTAREA_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/scenic/conditionMobile";

    public static final String AREA_LOCATION_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/area/location";

    /**
     * Differs from SPOTAREA_LIST only in the last segment, conditionArea instead of
     * conditionMobile.
     */
    public static final String SPOTAREA_LIST_AREA_ID =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/scenic/conditionArea";

    public static final String AREA_DETAIL =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/area/detail";

    /**
     * The filter endpoints cover those five types plus area.
     */
    public static final String BUSINESS_FILTER_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/business/filter";

    public static final String HOTEL_FILTER_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/hotel/filter";

    public static final String RSTAURANT_FILTER_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/restaurant/filter";

    public static final String INFRASTRUCTURE_FILTER_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/infrastructure/filter";

    public static final String SPOTAREA_FILTER_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/scenic/filter";

    public static final String AREA_FILTER_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/area/filter";

    /**
     * The region endpoint has no action segment after the type name, unlike the others.
     */
    public static final String REGION_LIST =
        URLs.HTTP + URLs.HOST + "/RestServices.Hosting/region";

    private static final String URL_SPLITTER = "/";

}
