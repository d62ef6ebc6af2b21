package com.amap.api.maps;

/**
 * Stand-in for AMap's UiSettings (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this
 * host). The plain map view draws no zoom, my-location or scale controls, so these switches are
 * only kept.
 */
public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;
    private boolean scaleControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
