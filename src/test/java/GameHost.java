/*
 * Launches FMidlet once per test JVM through MicroEmulator's headless entry point, and then lets
 * each test build its own ShooterCanvas on that one MIDlet. Tests step the canvas by calling
 * keyPressed and paint directly on the test thread, not through the host. midlet() has to run
 * first, because it also creates the 176x220 offscreen image that graphics() hands to paint and
 * pixel() reads back. musicPlaying reaches the canvas's private tone player by reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

/**
 * Starts FMidlet in MicroEmulator's headless host, once per test JVM, and drives canvases that
 * FMidlet's way builds on it, frame by frame, as the host's paint and key calls do.
 */
final class GameHost {
  /**
   * Both fields are set together, only inside the synchronized midlet(), and every test in the JVM
   * shares them.
   */
  private static FMidlet midlet;
  private static Image screen;

  private GameHost() {
  }

  static synchronized FMidlet midlet() throws InterruptedException {
    if (midlet == null) {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "FMidlet" });
      midlet = (FMidlet) MIDletBridge.getCurrentMIDlet();
      // Waits for the display to show the MIDlet's own canvas, trying up to 200 times at 20 ms
      // each (about 4 seconds), and goes on without failing if it never does.
      for (int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() != midlet.canvas; i++) {
        Thread.sleep(20);
      }
      screen = Image.createImage(176, 220);
    }
    return midlet;
  }

  /** A new canvas on the running FMidlet, past the splash and logo by keys, at the menu. */
  static ShooterCanvas atMenu() throws InterruptedException {
    final ShooterCanvas canvas = new ShooterCanvas(midlet());
    canvas.keyPressed(Canvas.KEY_NUM0);
    canvas.keyPressed(Canvas.KEY_NUM0);
    return canvas;
  }

  /** A new canvas at the first frame of play. */
  static ShooterCanvas playing() throws InterruptedException {
    final ShooterCanvas canvas = atMenu();
    startGame(canvas);
    return canvas;
  }

  /** From the menu at 开始 through loading and, cut short by a key, the intro into play. */
  static void startGame(final ShooterCanvas canvas) {
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    // Seven frames take loading into the intro, as job03 shows: after 1 frame and then 6 more, the
    // state is STATE_INTRO.
    frames(canvas, 7);
    canvas.keyPressed(Canvas.KEY_NUM0);
  }

  static void frames(final ShooterCanvas canvas, final int count) {
    for (int i = 0; i < count; i++) {
      canvas.paint(graphics());
    }
  }

  /** A Graphics on the test's own 176x220 screen, clipped to all of it. */
  static Graphics graphics() {
    final Graphics graphics = screen.getGraphics();
    graphics.setClip(0, 0, 176, 220);
    return graphics;
  }

  static int pixel(final int x, final int y) {
    final int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The mask drops the alpha byte, so tests compare plain 0xRRGGBB values such as 0xffffff.
    return rgb[0] & 0xffffff;
  }

  /** Whether the canvas's tone player is playing the music. */
  static boolean musicPlaying(final ShooterCanvas canvas) throws Exception {
    final Field field = ShooterCanvas.class.getDeclaredField("sound");
    field.setAccessible(true);
    final Sound sound = (Sound) field.get(canvas);
    // A canvas that has no Sound yet counts as silent.
    return sound != null && sound.getState() == Sound.SOUND_PLAYING;
  }
}
