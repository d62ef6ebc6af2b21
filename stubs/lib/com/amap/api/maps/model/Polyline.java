package com.amap.api.maps.model;

/**
 * Stand-in for AMap's Polyline (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this host):
 * the handle of a line added to the map.
 */
public class Polyline {
    public Polyline(PolylineOptions options) {
    }
}
