package com.amap.api.maps.model;

/**
 * Stand-in for AMap's Marker (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this host):
 * the handle of a marker added to the map.
 */
public class Marker {
    public Marker(MarkerOptions options) {
    }
}
