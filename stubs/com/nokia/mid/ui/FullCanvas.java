/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas shown full
 * screen, with the soft key codes of MicroEmulator's default device.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
  public static final int KEY_SOFTKEY1 = -6;
  public static final int KEY_SOFTKEY2 = -7;
  public static final int KEY_SOFTKEY3 = -5;

  /**
   * Commands are not blocked here, whereas Nokia's FullCanvas throws IllegalStateException from
   * addCommand and setCommandListener.
   */
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
