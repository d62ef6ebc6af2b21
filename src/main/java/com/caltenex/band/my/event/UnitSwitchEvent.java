package com.caltenex.band.my.event;

/**
 * The unit system was switched. Carries no data; the class alone is the signal.
 */
public class UnitSwitchEvent {
}
