/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): a listener the app registers,
 * under the name the app uses.
 */
package com.yc.pedometer.sdk;

/**
 * Told how the SDK's band service stands; 39 means it is bound and ready to connect.
 */
public interface ServiceStatusCallback {

    void OnServiceStatuslt(int status);
}
