/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: a DirectGraphics that
 * draws on the given Graphics, flipping through MIDP 2.0 drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
  public static DirectGraphics getDirectGraphics(final Graphics graphics) {
    return new DirectGraphics() {
      // Only the FLIP_HORIZONTAL bit of manipulation is read. Nokia's vertical flip and rotations
      // are dropped here, so such images draw unturned, unlike on a Nokia phone.
      public void drawImage(final Image image, final int x, final int y, final int anchor,
          final int manipulation) {
        // Anchor 0 means top-left, as in Graphics.drawImage.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
            (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y,
            anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }
    };
  }
}
