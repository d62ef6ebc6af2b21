package com.caltenex.band.my.event;

/**
 * The band answered a blood-pressure calibration. Carries no data; the class alone is the signal.
 */
public class BloodCalibrationEvent {
}
