package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for AMap's AMapLocation (com.amap.api.location; the served jar location 4.7.2 gets
 * cities only from AMap's servers): an Android Location with the city it lies in, its type (1 from
 * satellites, 5 from the network) and, on failure, an error code (0 is success) and text.
 */
public class AMapLocation extends Location {

    private String city = "";
    private int errorCode;
    private String errorInfo = "success";
    private final int locationType;

    AMapLocation(Location location) {
        super(location);
        locationType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 5;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationType = 0;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }
}
