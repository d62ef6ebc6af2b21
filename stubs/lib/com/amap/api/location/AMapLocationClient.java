package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's AMapLocationClient (com.amap.api.location; the served jar location 4.7.2
 * reaches the listener with positions but gets cities only from AMap's servers). It hands on to
 * Android's LocationManager: while started it asks the enabled satellite and network providers for
 * fixes every interval and gives each to the listeners on the main thread, with the city from
 * Android's Geocoder when the option asks for the address (under Robolectric a test gives
 * addresses through a Geocoder shadow). A one-time option stops after the first fix. Failures reach the listeners too: 12 without location permission, 13 when no provider
 * is enabled, 15 for a refused mock fix.
 */
public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            if (!option.isMockEnable() && location.isFromMockProvider()) {
                deliver(new AMapLocation(15, "mock location refused"));
                return;
            }
            AMapLocation aMapLocation = new AMapLocation(location);
            if (option.isNeedAddress()) {
                aMapLocation.setCity(cityOf(location));
            }
            deliver(aMapLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        List<String> providers = new ArrayList<>();
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            deliverLater(new AMapLocation(13, "no location provider enabled"));
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliverLater(new AMapLocation(12, "location permission missing"));
            return;
        }
        started = true;
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0, locationListener,
                    Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(locationListener);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /**
     * Failures found while starting, which may run on any thread, reach the listeners on the main
     * thread like fixes do.
     */
    private void deliverLater(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        for (AMapLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * The locality of the first address Android's Geocoder gives for the fix, or "" when it gives
     * none.
     */
    private String cityOf(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // No geocoding service answered; the fix goes on without a city.
        }
        return "";
    }
}
