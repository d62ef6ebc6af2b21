package com.caltenex.band.my.model.bean;

/**
 * health/today/pm25 result; the endpoint is not called (AQI is read from WeatherInfo).
 */
public class AqiInfo {
}
