package com.caltenex.band.my.event;

/**
 * Real-time heart rate frame received from the band.
 */
public class RealHeartRateEvent {

    private byte[] data;

    public RealHeartRateEvent(byte[] data) {
        this.data = data;
    }

    /**
     * Needs at least 4 bytes and reads byte 1 (unsigned bpm); otherwise returns -1.
     */
    public int getRealHeartRate() {
        int heartRate = -1;

        if (data != null && data.length >= 4) {
            heartRate = data[1] & 0xFF;
        }

        return heartRate;
    }
}
