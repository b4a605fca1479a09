/*
 * Checks each visible behaviour of the game end to end. The name order matters beyond the last
 * test: job01 must be the first caller of GameHost.midlet, since it asserts the starting state and
 * times the splash and logo on the MIDlet's own canvas while the host paints it. The other jobs
 * build fresh canvases through GameHost and step them synchronously with key calls and painted
 * frames. They then read the canvas's package fields for state, menu, health, ammo and score, and
 * sample pixels of the test screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.FullCanvas;

/** One test a job of ../shared/JOBS.md; exit goes last, since it ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

  /**
   * Polls every 10 ms and fails once 6 seconds have passed. The result is the time since this
   * call, so two calls in a row measure two phases separately.
   */
  private static long waitForState(final ShooterCanvas canvas, final int state) throws Exception {
    final long start = System.currentTimeMillis();
    while (canvas.state != state) {
      assertTrue("state " + state + " not reached", System.currentTimeMillis() - start < 6000);
      Thread.sleep(10);
    }
    return System.currentTimeMillis() - start;
  }

  @Test
  public void job01StartShowsSplashLogoAndMenuRepaintingAbout14TimesASecond() throws Exception {
    final FMidlet midlet = GameHost.midlet();
    final ShooterCanvas canvas = midlet.canvas;
    assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    // Before anything else the canvas reports -10, the state that comes ahead of the splash, so no
    // other test may have started the MIDlet first.
    assertEquals(-10, canvas.state);
    final long splash = waitForState(canvas, 2);
    final long logo = waitForState(canvas, ShooterCanvas.STATE_MENU);
    // splash is the time until state 2 and logo the time from there to the menu, so each phase is
    // bounded on its own: 1 to 3 s, and 1.4 to 3 s.
    assertTrue("splash " + splash, splash > 1000 && splash < 3000);
    assertTrue("logo " + logo, logo > 1400 && logo < 3000);

    // The intro's typed text steps once a frame: count the frames the host paints in a second.
    final DisplayAccess host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    // The key goes through the host's display so it reaches the shown canvas the way a real press
    // would. From here on the host, not this test, paints the intro.
    host.keyPressed(FullCanvas.KEY_SOFTKEY1);
    waitForState(canvas, ShooterCanvas.STATE_INTRO);
    // Waiting for the first typed step means the one-second count starts on an intro that is
    // already advancing.
    while (canvas.slideProgress == 0) {
      Thread.sleep(5);
    }
    final int before = canvas.slideProgress;
    Thread.sleep(1000);
    final int frames = canvas.slideProgress - before;
    // Nine to fifteen steps in one second accept the expected rate of about 14, with room for
    // timer slack.
    assertTrue(frames + " frames in a second", frames >= 9 && frames <= 15);
  }

  @Test
  public void job02MenuArrowsMoveThroughItsLabelsWithoutContinue() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
    // Up on a fresh menu stays on 开始, the first label it offers; down then reaches 设置.
    canvas.keyPressed(ShooterCanvas.KEY_UP);
    assertEquals("开始", canvas.menuLabels[canvas.menuIndex]);
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    assertEquals("设置", canvas.menuLabels[canvas.menuIndex]);
    // Right moves like down and stops at the last label: three presses reach 退出 from 设置, and the
    // other two show it does not wrap.
    for (int i = 0; i < 5; i++) {
      canvas.keyPressed(ShooterCanvas.KEY_RIGHT);
    }
    assertEquals("退出", canvas.menuLabels[canvas.menuIndex]);
    canvas.keyPressed(ShooterCanvas.KEY_LEFT);
    assertEquals("关于", canvas.menuLabels[canvas.menuIndex]);
    // One frame is painted so the menu drawing also runs with 关于 selected.
    GameHost.frames(canvas, 1);
  }

  @Test
  public void job03NewGameLoadsPlaysTheIntroAndStartsPlay() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    // The left soft key on 开始 enters loading at once and, with sound on by default, starts the
    // music before any frame is painted.
    assertEquals(ShooterCanvas.STATE_LOADING, canvas.state);
    assertTrue(GameHost.musicPlaying(canvas));
    GameHost.frames(canvas, 1);
    // After one loading frame the pixel at x 33, y 83 has colour 0xff4200 while x 34 is still
    // black, which fixes how far the first frame draws on that row.
    assertEquals(0xff4200, GameHost.pixel(21 + 12, 83));
    assertEquals(0, GameHost.pixel(21 + 13, 83));
    // Six more frames, seven in all, reach the intro; GameHost.startGame relies on this count.
    GameHost.frames(canvas, 6);
    assertEquals(ShooterCanvas.STATE_INTRO, canvas.state);
    // Sixty frames later the intro has finished typing but is still shown; the next 40 frames end
    // it without any key.
    GameHost.frames(canvas, 60);
    assertEquals(ShooterCanvas.STATE_INTRO, canvas.state);
    assertTrue(canvas.slideDone && canvas.slideProgress > 30);
    GameHost.frames(canvas, 40);
    assertEquals(ShooterCanvas.STATE_PLAYING, canvas.state);
    assertEquals(1500, canvas.playerHealth);
    assertEquals(40, canvas.ammoCount);
    assertEquals(0, canvas.score);
  }

  @Test
  public void job04PlayScrollsMovesFiresBombsAndScoresKills() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    assertEquals(ShooterCanvas.STATE_PLAYING, canvas.state);
    final int scroll = canvas.scrollX;
    canvas.keyPressed(ShooterCanvas.KEY_RIGHT);
    GameHost.frames(canvas, 1);
    canvas.keyReleased(ShooterCanvas.KEY_RIGHT);
    assertEquals(scroll + 2, canvas.scrollX);
    assertEquals(8, canvas.playerX);
    // 7 drops a bomb and 1 holds fire, and both are launched on the next frame. Only the bomb
    // takes ammo, 40 to 39.
    canvas.keyPressed(Canvas.KEY_NUM7);
    canvas.keyPressed(Canvas.KEY_NUM1);
    GameHost.frames(canvas, 1);
    assertEquals(39, canvas.ammoCount);
    assertEquals(1, canvas.playerBombs[0][2]);
    assertEquals(1, canvas.playerShots[0][2]);
    // The first jet comes on screen, follows the player's height and falls to the held fire.
    GameHost.frames(canvas, 120);
    assertEquals(3000, canvas.score);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY3);
    assertTrue(canvas.altAim);
  }

  @Test
  public void job05BossComesAfterTheLastDefencesAndItsDeathReturnsToTheMenu() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    // Forty frames at 2 a frame carry the view 80 past 6800, beyond 7040 - 176 = 6864, where
    // RulesTest also sees reachedEnd.
    canvas.scrollX = 6800;
    GameHost.frames(canvas, 40);
    assertTrue(canvas.reachedEnd);
    // Missiles swept along the ground wreck the four turrets and both tanks there.
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY3);
    canvas.keyPressed(Canvas.KEY_NUM1);
    for (int i = 0; i < 400 && !canvas.bossMode; i++) {
      // The player steps right 4 pixels every 12 frames under the held fire, so by frame 399 it
      // has swept from x 0 to x 132. The loop stops as soon as the boss appears.
      canvas.playerX = i / 12 * 4;
      GameHost.frames(canvas, 1);
    }
    assertTrue(canvas.bossMode);
    GameHost.frames(canvas, 17);
    assertEquals(128, canvas.bossX);
    // The player goes back to the left edge and holds down, with fire still held from before.
    canvas.playerX = 0;
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    boolean white = false;
    for (int i = 0; i < 1000 && canvas.state == ShooterCanvas.STATE_PLAYING; i++) {
      GameHost.frames(canvas, 1);
      // white records whether any frame after the boss's health reached 0 showed a white pixel at
      // 150,30; one such frame is enough.
      white |= canvas.bossHealth == 0 && GameHost.pixel(150, 30) == 0xffffff;
    }
    assertTrue(white);
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
    assertEquals(1, canvas.menuIndex);
  }

  @Test
  public void job06DeathStopsTheMusicShowsGameOverAndAKeyGoesToTheMenu() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    // Holding no fire, the first jet flies into the player.
    for (int i = 0; i < 200 && !canvas.playerDying; i++) {
      GameHost.frames(canvas, 1);
    }
    assertTrue(canvas.playerDying);
    // Ten frames of dying are enough to reach game over, by which point the music has stopped.
    GameHost.frames(canvas, 10);
    assertEquals(ShooterCanvas.STATE_GAME_OVER, canvas.state);
    assertFalse(GameHost.musicPlaying(canvas));
    GameHost.frames(canvas, 1);
    // The colour is sampled at 88,110, the middle of the 176x220 screen, one frame after game
    // over.
    assertEquals(0xffc800, GameHost.pixel(88, 110));
    canvas.keyPressed(Canvas.KEY_NUM3);
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
    assertEquals("开始", canvas.menuLabels[canvas.menuIndex]);
  }

  @Test
  public void job07PauseKeepsTheGameAndContinueResumesIt() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    canvas.keyPressed(Canvas.KEY_NUM1);
    GameHost.frames(canvas, 5);
    final int scroll = canvas.scrollX;
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
    assertEquals("继续", canvas.menuLabels[canvas.menuIndex]);
    assertFalse(GameHost.musicPlaying(canvas));
    // Five frames painted while paused must not move the game: after continuing, one frame adds
    // only the usual 2 to the scroll recorded before the pause.
    GameHost.frames(canvas, 5);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(ShooterCanvas.STATE_PLAYING, canvas.state);
    assertTrue(GameHost.musicPlaying(canvas));
    GameHost.frames(canvas, 1);
    assertEquals(scroll + 2, canvas.scrollX);

    // The phone pauses and resumes the MIDlet: startApp runs again and the repainting goes on.
    final FMidlet midlet = GameHost.midlet();
    // Both calls go through MicroEmulator's MIDlet access, as the phone's own pause and resume
    // would. Resuming must leave the MIDlet's repaint thread alive.
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    MIDletBridge.getMIDletAccess(midlet).startApp();
    assertTrue(midlet.repaintThread.isAlive());
  }

  @Test
  public void job08SoundSettingToggledKeptOrRestoredGatesTheMusic() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    // Down to 设置 and the left soft key open the settings screen, state 5; right then switches the
    // sound off.
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(5, canvas.state);
    canvas.keyPressed(ShooterCanvas.KEY_RIGHT);
    assertFalse(canvas.soundEnabled);
    GameHost.frames(canvas, 1);
    // The left soft key keeps the change and returns to the menu, still at 设置.
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    canvas.keyPressed(ShooterCanvas.KEY_LEFT);
    assertTrue(canvas.soundEnabled);
    // After the sound is switched back on, the right soft key restores the kept setting (off) and
    // returns to the menu at 设置, so up and the left soft key then start a game.
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY2);
    assertFalse("restore brings back the kept setting", canvas.soundEnabled);
    canvas.keyPressed(ShooterCanvas.KEY_UP);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(ShooterCanvas.STATE_LOADING, canvas.state);
    // With sound off, loading starts without music, unlike job03.
    assertFalse(GameHost.musicPlaying(canvas));
  }

  @Test
  public void job09HelpScrollsAndGoesBack() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    // Two downs from 开始 and the left soft key open help, state 6.
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(6, canvas.state);
    // Down, the left soft key and up leave help scrolled by one line; RulesTest checks the limits.
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    canvas.keyPressed(ShooterCanvas.KEY_UP);
    assertEquals(1, canvas.helpScroll);
    GameHost.frames(canvas, 1);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY2);
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
  }

  @Test
  public void job10AboutShowsUntilTheRightSoftKey() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    // Index 4 is set directly; it is the entry job02 finds labelled 关于.
    canvas.menuIndex = 4;
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(7, canvas.state);
    GameHost.frames(canvas, 1);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(7, canvas.state);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY2);
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
  }

  @Test
  public void job11ExitTellsThePhoneTheMidletIsDestroyed() throws Exception {
    final FMidlet midlet = GameHost.midlet();
    final ShooterCanvas canvas = GameHost.atMenu();
    for (int i = 0; i < 4; i++) {
      canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    }
    assertEquals("退出", canvas.menuLabels[canvas.menuIndex]);
    // Exit tells the host the MIDlet is destroyed. The loop then waits up to 100 tries of 20 ms (2
    // seconds) for the host to stop reporting it as the current MIDlet.
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
      Thread.sleep(20);
    }
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}
