package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationListener (com.amap.api.location; the served jar location 4.7.2
 * gets cities only from AMap's servers): hears each position or failure.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
