/*
 * Street view of the Baidu map SDK. No map SDK is here, and DeviceTracking never shows the button
 * that opens this screen, so it is the plainest screen that shows the device: the same as PanoViewG.
 */
package com.fw.gps.rfhz.activity;

/**
 * Inherits PanoViewG's onCreate unchanged, so it shows only the current device's name.
 */
public class PanoViewB extends PanoViewG {
}
