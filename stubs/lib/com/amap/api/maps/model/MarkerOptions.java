package com.amap.api.maps.model;

/**
 * Stand-in for AMap's MarkerOptions (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this
 * host): where a marker goes and its icon. A flat marker lies on the map; this plain map is never
 * tilted, so flat and standing markers look the same.
 */
public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The icon, or null for the default marker.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
