package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for AMap's LocationSource (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this
 * host): what feeds the map's my-location layer. The map activates it when the layer is switched
 * on and deactivates it when switched off or destroyed.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
