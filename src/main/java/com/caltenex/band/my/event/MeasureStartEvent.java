package com.caltenex.band.my.event;

/**
 * A heart-rate measurement was started on the band. Carries no data; the class alone is the signal.
 */
public class MeasureStartEvent {
}
