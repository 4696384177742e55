// Stand-in for the Baidu map SDK's tapped map POI (no POIs are drawn, so none is ever tapped).
package com.baidu.mapapi.map;

public class MapPoi {
}
