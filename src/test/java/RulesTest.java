/*
 * Exercises the rules under the jobs by calling ShooterCanvas's own update methods and key
 * handlers on fresh canvases from GameHost. Each case is staged by setting the scroll position or
 * writing rows of the canvas's arrays, and then health, score, state or row fields are read.
 * healthCost and turretShots wrap single update calls so that damage and newly fired enemy bullets
 * can be measured. Rows are plain int arrays. The tests read field 2 of enemy bullets, turrets and
 * bunkers as active or standing, with 0 meaning gone. Field 3 of an enemy bullet is its kind and
 * field 4 its direction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import com.nokia.mid.ui.FullCanvas;

/** The rules the jobs rest on, each group through the game's own update code. */
public class RulesTest {

  /**
   * The cost is health before minus health after, so a hit gives a positive number. Each call
   * measures from whatever health the previous hit left.
   */
  private static int healthCost(final ShooterCanvas canvas, final Runnable update) {
    final int health = canvas.playerHealth;
    update.run();
    return health - canvas.playerHealth;
  }

  /** Runs updateTurrets for some frames; each shot fired is { frame, direction, bullet kind }. */
  private static List<int[]> turretShots(final ShooterCanvas canvas, final int from, final int to) {
    final List<int[]> shots = new ArrayList<int[]>();
    for (int frame = from; frame <= to; frame++) {
      final boolean[] active = new boolean[20];
      for (int q = 0; q < 20; q++) {
        active[q] = canvas.enemyBullets[q][2] != 0;
      }
      canvas.updateTurrets(GameHost.graphics());
      for (int q = 0; q < 20; q++) {
        if (!active[q] && canvas.enemyBullets[q][2] != 0) {
          shots.add(new int[] { frame, canvas.enemyBullets[q][4], canvas.enemyBullets[q][3] });
        }
      }
    }
    return shots;
  }

  @Test
  public void movementStopsAtTheScreenEdgesAndTheHeightLimits() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    // Held left and up stop at 0,0 rather than going negative. Held right and down for 20 frames
    // stop at x 176 - 51 = 125 and y 78.
    canvas.keyPressed(ShooterCanvas.KEY_LEFT);
    canvas.keyPressed(ShooterCanvas.KEY_UP);
    GameHost.frames(canvas, 6);
    assertEquals(0, canvas.playerX);
    assertEquals(0, canvas.playerY);
    canvas.keyReleased(ShooterCanvas.KEY_LEFT);
    canvas.keyReleased(ShooterCanvas.KEY_UP);
    canvas.keyPressed(ShooterCanvas.KEY_RIGHT);
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    GameHost.frames(canvas, 20);
    assertEquals(176 - 51, canvas.playerX);
    assertEquals(78, canvas.playerY);
  }

  @Test
  public void bombsFollowTheAimAndStopWhenTheFortyAreSpent() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    // Field 3 of a bomb row records the aim at the drop: 1 when aiming ahead, 2 after 5 has
    // switched the aim.
    canvas.keyPressed(Canvas.KEY_NUM7);
    GameHost.frames(canvas, 1);
    assertEquals(1, canvas.playerBombs[0][3]);
    canvas.keyPressed(Canvas.KEY_NUM5);
    canvas.keyPressed(Canvas.KEY_NUM7);
    GameHost.frames(canvas, 1);
    assertEquals(2, canvas.playerBombs[1][3]);
    // After the two bombs above, 38 more spend all 40. A press with none left queues nothing and
    // keeps ammo at 0.
    for (int i = 0; i < 38; i++) {
      canvas.keyPressed(Canvas.KEY_NUM7);
      GameHost.frames(canvas, 1);
    }
    assertEquals(0, canvas.ammoCount);
    canvas.keyPressed(Canvas.KEY_NUM7);
    assertFalse(canvas.bombQueued);
    assertEquals(0, canvas.ammoCount);
  }

  @Test
  public void eachEnemyShotThatReachesThePlayerCostsItsOwnHealth() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    final Graphics graphics = GameHost.graphics();
    // The player stands at 0,40 aiming ahead: its hit box is screen x 18 to 41, y 47 to 63.
    final int x = canvas.scrollX + 20;
    // A kind 1 enemy bullet costs 5 health and a kind 2 bullet costs 10.
    canvas.enemyBullets[0] = new int[] { x, 66, 1, 1, 1 };
    assertEquals(5, healthCost(canvas, () -> canvas.updateEnemyBullets(graphics)));
    canvas.enemyBullets[0] = new int[] { x, 66, 1, 2, 1 };
    assertEquals(10, healthCost(canvas, () -> canvas.updateEnemyBullets(graphics)));
    // Bunker shells cost 20, jet bullets 10 and sparks 5; each is placed in world x by adding
    // scrollX.
    canvas.bunkerShells[0] = new int[] { x, 66, 1, 1 };
    assertEquals(20, healthCost(canvas, () -> canvas.updateBunkerShells(graphics)));
    canvas.jetBullets[0] = new int[] { x + 8, 50, 1, 0 };
    assertEquals(10, healthCost(canvas, () -> canvas.updateJetBullets(graphics)));
    canvas.sparks[0] = new int[] { x + 10, 56, 1 };
    assertEquals(5, healthCost(canvas, () -> canvas.updateSmallBullets(graphics)));
    // Boss shots, mouth shots and lasers are placed at a plain x near the player without scrollX,
    // and cost 10, 15 and 30.
    canvas.bossShots[0] = new int[] { 30, 50, 1 };
    assertEquals(10, healthCost(canvas, () -> canvas.updateBossShots(graphics)));
    canvas.mouthShots[0] = new int[] { 30, 60, 1 };
    assertEquals(15, healthCost(canvas, () -> canvas.updateMouthShots(graphics)));
    canvas.lasers[0] = new int[] { 40, 50, 1, 60 };
    assertEquals(30, healthCost(canvas, () -> canvas.updateLasers(graphics)));
  }

  @Test
  public void turretsAimAtThePlayerAndFireEvery30Or20FramesByKind() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    // The kind 1 turret at 2626 alone on screen, at x 100.
    canvas.scrollX = 2526;
    // Frames 1 to 34 hold two shots 30 frames apart, so the first must come within the first 4
    // frames.
    List<int[]> shots = turretShots(canvas, 1, 34);
    assertEquals(2, shots.size());
    assertEquals(30, shots.get(1)[0] - shots.get(0)[0]);
    assertEquals(0, shots.get(0)[1]);
    assertEquals(1, shots.get(0)[2]);
    // Moving the player to x 60 and then 125 turns the next shot's direction from 0 to 1 and then
    // 2; each 30-frame range spans one firing period.
    canvas.playerX = 60;
    shots = turretShots(canvas, 35, 64);
    assertEquals(1, shots.get(0)[1]);
    canvas.playerX = 125;
    shots = turretShots(canvas, 65, 94);
    assertEquals(2, shots.get(0)[1]);
    // The kind 2 turret at 4245 alone on screen.
    canvas.scrollX = 4145;
    shots = turretShots(canvas, 1, 24);
    assertEquals(2, shots.size());
    assertEquals(20, shots.get(1)[0] - shots.get(0)[0]);
    assertEquals(2, shots.get(0)[2]);
  }

  @Test
  public void eachKillScoresItsKindsValueWhileOtherPopupsStillRise() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    final Graphics graphics = GameHost.graphics();
    // Each kill is staged by zeroing one field of a row near the view and running that kind's
    // update ten times. The score grows by the kind's value: jet 3000, turret 100, crate 400 and
    // bunker 4000, 7500 in all.
    canvas.scrollX = 2631;
    canvas.jets[8][3] = 0;
    for (int i = 0; i < 10; i++) {
      canvas.updateJets(graphics);
    }
    assertEquals(3000, canvas.score);
    canvas.scrollX = 2526;
    canvas.playerShots[0] = new int[] { 85, 90, 1 };
    canvas.updatePlayerShots(graphics);
    assertEquals(0, canvas.turrets[0][2]);
    assertEquals(3000 + 100, canvas.score);
    canvas.scrollX = 4082;
    canvas.crates[0][3] = 0;
    for (int i = 0; i < 10; i++) {
      canvas.updateCrates(graphics);
    }
    assertEquals(3100 + 400, canvas.score);
    canvas.scrollX = 5397;
    canvas.bunkers[0][3] = 0;
    for (int i = 0; i < 10; i++) {
      canvas.updateBunkers(graphics);
    }
    assertEquals(3500 + 4000, canvas.score);
    // The fourth kill's 4000 lands in popup slot 3, which shows the first three popups still hold
    // their slots.
    assertEquals(4000, canvas.scorePopups[3][2]);
  }

  @Test
  public void theBossNeedsFourWreckedTurretsAndBothTanksAtTheEnd() throws Exception {
    ShooterCanvas canvas = GameHost.playing();
    // The view is placed at 7040 - 176 = 6864, the end of the level; a field 2 of 0 marks a
    // wrecked bunker or turret.
    canvas.scrollX = 7040 - 176;
    canvas.bunkers[1][2] = 0;
    canvas.bunkers[2][2] = 0;
    canvas.turrets[28][2] = 0;
    canvas.turrets[29][2] = 0;
    canvas.turrets[30][2] = 0;
    // With bunkers 1 and 2 and turrets 28 to 30 wrecked, the end is reached but no boss comes.
    // Wrecking turret 31 as well brings the boss within two frames.
    GameHost.frames(canvas, 3);
    assertTrue(canvas.reachedEnd);
    assertFalse(canvas.bossMode);
    canvas.turrets[31][2] = 0;
    GameHost.frames(canvas, 2);
    assertTrue(canvas.bossMode);

    // On a fresh canvas, leaving bunker 1 standing while all four turrets are wrecked gives no
    // boss, so both bunkers count.
    canvas = GameHost.playing();
    canvas.scrollX = 7040 - 176;
    canvas.bunkers[2][2] = 0;
    for (int i = 28; i < 32; i++) {
      canvas.turrets[i][2] = 0;
    }
    GameHost.frames(canvas, 3);
    assertFalse(canvas.bossMode);
  }

  @Test
  public void bombsAndMissilesHurtTheBossAndKeysWaitOutItsDeath() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    final Graphics graphics = GameHost.graphics();
    // The boss is staged directly at x 128, where job05 finds it, with its starting health of 600.
    canvas.bossMode = true;
    canvas.bossX = 128;
    canvas.playerBombs[0] = new int[] { 130, 170, 1, 1, 0 };
    // The bomb row costs the boss 6 and the missile row 2, so health goes from 600 to 594 and then
    // to 592.
    canvas.updatePlayerBombs(graphics);
    assertEquals(600 - 6, canvas.bossHealth);
    canvas.playerMissiles[0] = new int[] { 120, 150, 1 };
    canvas.updatePlayerShots(graphics);
    assertEquals(594 - 2, canvas.bossHealth);
    // With the boss's health at 0, the pause key and a bomb press are both ignored: play goes on
    // and no ammo is spent.
    canvas.bossHealth = 0;
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    canvas.keyPressed(Canvas.KEY_NUM7);
    assertEquals(ShooterCanvas.STATE_PLAYING, canvas.state);
    assertEquals(40, canvas.ammoCount);
  }

  @Test
  public void hidingTheCanvasPausesOnlyAGameInPlay() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    // Hiding at the menu leaves it in place with menuMin 1. Hiding in play pauses to 继续, and
    // continuing at once finds the scroll where it was.
    canvas.hideNotify();
    assertEquals(ShooterCanvas.STATE_MENU, canvas.state);
    assertEquals(1, canvas.menuMin);
    GameHost.startGame(canvas);
    GameHost.frames(canvas, 3);
    final int scroll = canvas.scrollX;
    canvas.hideNotify();
    assertEquals("继续", canvas.menuLabels[canvas.menuIndex]);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertEquals(ShooterCanvas.STATE_PLAYING, canvas.state);
    assertEquals(scroll, canvas.scrollX);
  }

  @Test
  public void soundSwitchedOffStaysOffThroughPauseAndContinue() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    // Sound is switched off in the settings and kept, then up moves from 设置 to 开始 before the game
    // starts.
    canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    canvas.keyPressed(ShooterCanvas.KEY_RIGHT);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    canvas.keyPressed(ShooterCanvas.KEY_UP);
    GameHost.startGame(canvas);
    GameHost.frames(canvas, 2);
    // Pausing and continuing must not turn the sound back on; two frames after continuing the
    // music is still silent.
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    assertFalse(canvas.soundEnabled);
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    GameHost.frames(canvas, 2);
    assertFalse(GameHost.musicPlaying(canvas));
  }

  @Test
  public void helpScrollsBetweenItsFirstLineAnd24() throws Exception {
    final ShooterCanvas canvas = GameHost.atMenu();
    // Index 3 opens help, the same entry job09 reaches with two downs from 开始.
    canvas.menuIndex = 3;
    canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
    canvas.keyPressed(ShooterCanvas.KEY_UP);
    assertEquals(0, canvas.helpScroll);
    // Up at the top stays at 0, and thirty downs are more than enough to reach the stop at 24; the
    // frame then draws help at its last scroll.
    for (int i = 0; i < 30; i++) {
      canvas.keyPressed(ShooterCanvas.KEY_DOWN);
    }
    assertEquals(24, canvas.helpScroll);
    GameHost.frames(canvas, 1);
  }

  @Test
  public void hitsPlayerUsesTheBoxOfTheAimModeAndSparesTheDying() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    // A 4x4 box at scrollX + 20, y 50 overlaps the player's box while aiming ahead. At y 70 it is
    // below that box, and at x 14 or 41 it falls just outside the sides.
    final int x = canvas.scrollX + 20;
    assertTrue(canvas.hitsPlayer(x, 50, 4, 4));
    assertFalse(canvas.hitsPlayer(x, 70, 4, 4));
    assertFalse(canvas.hitsPlayer(canvas.scrollX + 41, 50, 4, 4));
    assertFalse(canvas.hitsPlayer(canvas.scrollX + 14, 50, 4, 4));
    // 5 switches the aim mode and moves the hit box down, so y 50 misses and y 70 hits; a dying
    // player is not hit.
    canvas.keyPressed(Canvas.KEY_NUM5);
    assertFalse(canvas.hitsPlayer(x, 50, 4, 4));
    assertTrue(canvas.hitsPlayer(x, 70, 4, 4));
    canvas.playerDying = true;
    assertFalse(canvas.hitsPlayer(x, 70, 4, 4));
  }

  @Test
  public void turretTableRisesInXSoTurretsPastAFartherRowStillFight() throws Exception {
    final ShooterCanvas canvas = GameHost.playing();
    for (int i = 1; i < canvas.turrets.length; i++) {
      assertTrue("row " + i, canvas.turrets[i][0] >= canvas.turrets[i - 1][0]);
    }
    // Jet row 16 has its field 2 zeroed before the view jumps to 6300. After 60 frames, every
    // turret whose x lies in 6447 to 6460 must show field 5, its fire delay, at 0.
    canvas.jets[16][2] = 0;
    canvas.scrollX = 6300;
    GameHost.frames(canvas, 60);
    for (int i = 0; i < canvas.turrets.length; i++) {
      if (canvas.turrets[i][0] >= 6447 && canvas.turrets[i][0] <= 6460) {
        assertEquals("fire delay of the turret at " + canvas.turrets[i][0], 0, canvas.turrets[i][5]);
      }
    }
  }
}
