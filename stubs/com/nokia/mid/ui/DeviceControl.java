/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the phone's vibrator,
 * a device not rebuilt here, so vibrating does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
  /**
   * Frequency and duration are ignored, whereas Nokia's DeviceControl runs the vibrator for the
   * duration.
   */
  public static void startVibra(final int frequency, final long duration) {
  }
}
