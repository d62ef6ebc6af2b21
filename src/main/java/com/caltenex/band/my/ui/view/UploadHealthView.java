/*
 * String keys naming each field of a health-data upload: device and account identity, steps and
 * energy, sleep totals, average, highest and minimum values, blood pressure, blood oxygen and date
 * time. Several differ from their constant names, such as BLOOD_OXYGEN being saturation.
 */
package com.caltenex.band.my.ui.view;

public interface UploadHealthView {
    String DEVICEID = "deviceid";
    String MOBILE = "mobphone";
    String POSTKEY = "lf_postkey";
    String MILEAGE = "mileage";
    String ACTUALSTEPS = "actualsteps";
    String TARGETSTEPS = "targetsteps";
    String ENERGY = "energy";
    String SLEEPLENGTH = "sleeplength";
    String DEEPSLEEP = "deepsleep";
    String LIGHTSLEEP = "lightsleep";
    String SOBERNUM = "sobernum";
    String AVERAGE ="average";
    String HIGHEST = "highest";
    String MINIMUM = "minimum";
    String SBP = "sbp";
    String DBP = "dbp";
    String BLOOD_OXYGEN = "saturation";
    String DATETIME = "datetime";

}
