package com.amap.api.maps.model;

/**
 * Stand-in for AMap's MyLocationStyle (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this
 * host): the icon of the user's position and the colours of the accuracy circle around it.
 */
public class MyLocationStyle {
    private BitmapDescriptor myLocationIcon;
    private int strokeColor = 0xff3a8bf0;
    private int radiusFillColor = 0x283a8bf0;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    /**
     * The icon, or null for the default dot.
     */
    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }
}
