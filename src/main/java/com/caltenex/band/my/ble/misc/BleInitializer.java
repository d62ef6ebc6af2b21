/*
 * Declares one private initialize method with an empty body and holds no state.
 */
package com.caltenex.band.my.ble.misc;

public class BleInitializer {

    private void initialize() {
    }
}
