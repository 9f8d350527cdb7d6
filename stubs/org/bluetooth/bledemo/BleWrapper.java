/*
 * Stand-in for the wrapper around the phone's Bluetooth LE link to the thermometer, a device that
 * is not rebuilt here: it only holds the signal-strength polling interval that Search sets.
 */
package org.bluetooth.bledemo;

public class BleWrapper {
    public static int RSSI_UPDATE_TIME_INTERVAL;
}
