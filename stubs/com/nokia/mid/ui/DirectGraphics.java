/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: drawing with a flip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 0x2000;

  /**
   * Only this drawImage is declared, whereas Nokia's interface also draws polygons, triangles and
   * pixel arrays.
   */
  void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
