package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's AMap (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this host: its
 * map engine is native Android code). It keeps what it is given - markers, lines, the camera
 * (centre and Web Mercator zoom level), the my-location layer - and its {@link MapView} draws them
 * on a plain background. Switching the my-location layer on activates the location source; in
 * locate mode the first position it reports centres the map.
 */
public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    LatLng cameraTarget = new LatLng(39.924216, 116.3978653);
    float cameraZoom = 10f;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    Location myLocation;
    OnMapLoadedListener onMapLoadedListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private int mapType = MAP_TYPE_NORMAL;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        mapView.invalidate();
        return new Polyline(options);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        mapView.invalidate();
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraTarget = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
            cameraZoom = mapView.zoomToFit(update.bounds, update.padding, cameraZoom);
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
        mapView.invalidate();
    }

    /**
     * Moves the camera at once; the plain map does not animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The listener hears once, when the view first has a size.
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    /**
     * Draws the map view into a bitmap and hands it to the listener.
     */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        mapView.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        boolean changed = enabled != myLocationEnabled;
        myLocationEnabled = enabled;
        if (!changed || locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    boolean first = myLocation == null;
                    myLocation = location;
                    if (first && myLocationType == LOCATION_TYPE_LOCATE) {
                        cameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    mapView.invalidate();
                }
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
            mapView.invalidate();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /**
     * The plain map has one look, so the type is only kept.
     */
    public void setMapType(int type) {
        mapType = type;
    }
}
