/*
 * Runs a full-screen side-scrolling shooter on a phone canvas. The state field picks what paint()
 * draws, and in the playing state each paint call advances the game by one frame. That frame
 * scrolls the world, runs the enemies from their level tables, moves enemy and boss projectiles,
 * draws the player, then moves the player's shots and bombs and tests them against every enemy
 * table. keyPressed and keyReleased only set flags and counters that the next paint consumes.
 * Images load in batches across loading-screen paints, and the level tables exist only after the
 * last batch.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas for the side-scrolling shooter: splash screens, menus, loading, intro,
 * level scrolling, enemies, the boss and the HUD.
 */
public class ShooterCanvas extends FullCanvas {

  /** Top-level state flags consumed by the paint() routine to pick rendering logic. */
  static final int STATE_MENU = 100; // 绘制基础菜单
  static final int STATE_LOADING = 101; // 绘制加载图片
  static final int STATE_PLAYING = 102; // 正式开始
  static final int STATE_INTRO = 103; // 绘制游戏开始动画
  static final int STATE_GAME_OVER = 105;

  /**
   * Both paint() and keyPressed() switch on this value. Starting at -10 makes the first paint show
   * the splash screen.
   */
  int state = -10;
  MIDlet midlet;
  Image titleImage;
  Image mapBackground;
  Image spareImageQ;
  Image spareImageY;
  Image bgNearLayer;
  Image bgFarLayer;
  Image spareImageAu;
  Image spareImageN;
  Image spareImageZ;
  Image spareImageAv;
  Image spareImageB5;
  Image bannerImage;
  Image spareImageR;
  Image spareImageQ2;
  Image spareImageAK;
  Image spareImageBz;
  Image spareImageAo;
  Image spareImageBd;
  Image spareImageAv2;
  Image spareImageBK;
  Image spareImageInt;
  Image spareImageY2;
  Image spareImageAx;
  Image spareImageBl;
  Image spareImageB6;
  Image enemyWalkImage;
  Image enemyWalkImage2;
  Image enemyFlyImage;
  Image enemyFlyImage2;
  Image enemyShotImage;
  Image enemyShotImage2;
  Image tankImage;
  Image groundTileA;
  Image groundTileB;
  Image playerBombImage1;
  Image playerBombImage2;
  Image spareImageTry;
  Image openButtonImage;
  /**
   * scrollX is the world x of the left screen edge, and tables in world x draw at x - scrollX.
   * Those tables are turrets, bunkers, crates, jets, bunkerShells, sparks, jetBullets,
   * enemyBullets and scorePopups. Player shots, missiles, bombs and all boss projectiles hold
   * screen x instead.
   */
  int scrollX = 0;
  Display display;
  /**
   * { x, y, state (1 active, 2 blown up, 0 shot down), animation frame, kind, fire delay,
   * fire timer, unused }
   */
  int[][] turrets;
  int[][] spareTable;
  int[][] crates;
  /**
   * Rows are { world x, y, alive, hit points, explosion frame, fire timer }, the same layout as
   * crates. Every loop over this table has a fixed bound of 3, so it must hold at least three
   * rows.
   */
  int[][] bunkers;
  /**
   * Rows are { world x, y, active, direction }, where direction 0 flies up-left, 1 straight up and
   * 2 up-right. updateBunkers fills them and updateBunkerShells moves them.
   */
  int[][] bunkerShells = new int[10][4];
  /**
   * Rows are { world x, y, active }. updateCrates spawns into only the first 10 of the 20 rows,
   * while updateSmallBullets scans all 20.
   */
  int[][] sparks = new int[20][3];
  /**
   * Rows are { screen x, y, active }. A shot fired while all 40 slots are busy is not spawned. The
   * same loop index in updatePlayerShots also walks playerMissiles, so both tables must stay the
   * same length.
   */
  int[][] playerShots = new int[40][3];
  /**
   * Rows are { screen x, y, active }. Missiles are spawned only in downward-aim mode and move 20
   * right and 12 down per frame.
   */
  int[][] playerMissiles = new int[40][3];
  int[][] spareArrayBC = new int[20][3];
  /**
   * Rows are { screen x, y, active, kind, frames alive }. Kind 1 flies straight right and kind 2
   * falls diagonally. The last column restarts at 0 on spawn and is set to -1 when the bomb ends.
   */
  int[][] playerBombs = new int[20][5];
  /**
   * Rows are { world x, y, active, shooter kind 1 or 2, direction 0 left, 1 up, 2 right }. The
   * shooter kind selects the sprite, the speed, the hit box and the damage in updateEnemyBullets.
   */
  int[][] enemyBullets = new int[20][5];
  Image playerImage;
  Image muzzleFlashImage;
  Image playerShotImage;
  Image bulletImage;
  Image playerAltImage;
  Image playerGunImage;
  Image playerBodyImage;
  Image plasmaImage;
  Image explosionImage;
  Image explosionFrame1;
  Image explosionFrame2;
  Image explosionFrame3;
  Image explosionFrame4;
  Image explosionFrame5;
  Image explosionFrame6;
  Image explosionFrame7;
  Image explosionFrame8;
  Image puffFrame1;
  Image puffFrame2;
  Image puffFrame3;
  Image puffFrame4;
  Image smallBulletImage;
  Image bulletAImage;
  Image bulletBImage;
  Image bombImage2;
  Image bombImage;
  Image tankDamagedImage;
  Image tankDamagedShellImage;
  Image tankShellImage;
  Image tankShellImage2;
  Image hudFrameImage;
  Image lifeIcon;
  Image digitSprites;
  /**
   * Only the menu and death screens see this starting value. Every path that starts play sets it
   * to 1500, and the player's death sets it back to 400.
   */
  int playerHealth = 400;
  Image spareImageB0;
  Image titleSlideImage;
  int[][] starfield;
  Image jetImage;
  /** { x, y, alive, hit points, explosion frame, fire timer, blink } */
  int[][] jets;
  Image jetBulletImage;
  Image jetHitImage;
  Image popupDigits1;
  Image popupDigits2;
  Image popupDigits3;
  /**
   * Rows are { world x, y, value shown, active, rise step }. Each kill takes the first free row.
   * If all 10 rows are busy, no popup appears, but the score is still added.
   */
  int[][] scorePopups = new int[10][5];
  Image gameOverBanner;
  Image bossBody;
  Image bossFaceA;
  Image bossFaceB;
  Image bossFaceC;
  Image bossMouthA;
  Image bossMouthB;
  Image bossGunA;
  Image bossGunB;
  Image bossBodyAlt;
  Image spareImageAE;
  Image spareImageBv;
  Image spareImageJ;
  Image playerShieldA;
  Image playerShieldB;
  Image splashImage = null;
  Image publisherLogoImage = null;
  /**
   * Subtracted from each ground enemy's y in the level tables. For example, a turret listed at 162
   * sits at screen y 82.
   */
  int horizonOffset = 80;
  Image gameOverImage;
  Image spareImageCr;
  Image spareImageCq;
  Image spareImageCo;
  /**
   * Toggles between 0 and 1 on every frame that drawAltPlayer fires, so successive missiles come
   * from two alternating gun positions. fireFrame does the same for shots in drawPlayer.
   */
  int fireStage = 0;
  /**
   * Screen coordinates of the player sprite's top-left corner. movePlayer clamps x to 0 through
   * width - 51 and y to 0 through 78.
   */
  int playerX = 40;
  int playerY = 40;
  int idleFrame = 0;
  int fireFrame = 0;
  boolean fireHeld = false;
  /**
   * Firing continues while this is true, so a shot or missile spawns on every frame it stays set.
   * muzzleTimer wraps every 4 frames, and the flag can clear only at a wrap, so firing goes on for
   * up to 3 frames after key 1 is released. drawPlayer and drawAltPlayer share the timer.
   */
  boolean muzzleVisible = false;
  int muzzleTimer = 0;
  /**
   * This velocity pair is shared by every active bomb in playerBombs. Each active bomb adds 2 to
   * both values every frame. Whenever any bomb ends, the pair is reset to (4, 6).
   */
  int bulletVelocityX = 4;
  int bulletVelocityY = 6;
  /**
   * Holds the one shared explosion used for bomb impacts. Only one can run at a time: a ground
   * impact starts it only when it is idle, but an enemy hit restarts it at the new spot without
   * resetting the frame.
   */
  int explosionX = 0;
  int explosionY = 0;
  boolean explosionActive = false;
  int explosionFrame = 1;
  /**
   * Set when the scroll reaches the end of the level. It stops further scrolling until a new game
   * clears it.
   */
  boolean reachedEnd = false;
  /**
   * Once true, paint() slides in and runs the boss, and the player's projectiles start testing the
   * boss hit box.
   */
  boolean bossMode = false;
  int unusedCounterA = 0;
  /**
   * Rows are { world x, y, active, blink }. updateJets fills only the first 10 of the 20 rows.
   */
  int[][] jetBullets = new int[20][4];
  /**
   * Set by updateTurrets once four destroyed turrets are on screen at the end of the scroll. It is
   * one of the three conditions drawWorld checks before turning bossMode on.
   */
  boolean lastTurretsWrecked = false;
  int unusedCounterBx = 9;
  /**
   * Shared scratch value. updateBunkers rewrites it for each bunker before that bunker fires, so
   * its value between frames carries no meaning.
   */
  int facing = 0;
  boolean bounceActive = false;
  int unusedCounterBr = 6;
  /**
   * This is a screen x. The boss starts off the right edge at 200 and enters 4 pixels per frame
   * until it reaches 128. After that, drawBoss moves it between 40 and 100.
   */
  int bossX = 200;
  /**
   * Rows are { screen x, y, active }, launched from the boss's four mouths.
   */
  int[][] mouthShots = new int[20][3];
  /**
   * Frame counter for the boss's attack cycle. It advances only once bossX has reached 128, and it
   * is reset to 0 when it reaches 40. Particular values trigger movement, face swaps and each
   * attack.
   */
  int bossPhase = 0;
  /**
   * Rows are { tip x, y, active, origin x } in screen x. The tip grows left from the origin by 20
   * per frame.
   */
  int[][] lasers = new int[2][4];
  /**
   * Only rows 0 to 4 are used. The row index alone sets each shot's direction in updateBossShots.
   */
  int[][] bossShots = new int[6][3];
  boolean bossPhaseFlip = false;
  boolean bossMovingLeft = true;
  /**
   * Starts at 600. Reaching 0 starts the death sequence and blocks all key input.
   */
  int bossHealth = 600;
  boolean unusedFlagAs = true;
  boolean unusedFlagR = true;
  boolean unusedFlagBf = true;
  /**
   * Counts frames on the white game-over screen after the boss dies. At 15 the game resets and
   * returns to the menu.
   */
  int deathCounter = 0;
  boolean playerHidden = false;
  /**
   * deathSubFrame runs from 1 to 8 through one explosion animation. Each time it passes 8,
   * deathStage advances, so every stage lasts 8 frames.
   */
  int deathSubFrame = 1;
  int deathStage = 0;
  boolean bounceDown = false;
  int bounceTimer = 0;
  /**
   * Set by the most recent drawNumber call to the number of digits it drew. drawHud reads it to
   * size the box around the health value.
   */
  int digitCount = 0;
  int score = 0;
  /**
   * Runs from 0 to 7. loadNextImages runs the case for the current value, then increments it, so 7
   * means everything is loaded and the level tables are built.
   */
  int loadStage = 0;
  Random random = new Random();
  /**
   * These fields drive the intro animation. introFrame waits 10 frames, slideX moves the title in,
   * slideTargetX moves the second image in, and then slideProgress reveals the text.
   */
  int introFrame = 0;
  int slideX = -60;
  int slideTargetX = 190;
  boolean slideDone = false;
  int slideProgress = 0;
  /**
   * Fetched from the first Graphics that needs it, then cached in this static field and reused for
   * every later mirrored draw.
   */
  static DirectGraphics directGraphics = null;
  /**
   * Index 0 can only be reached when menuMin is 0. That happens only after play has been left
   * through softkey 1 or hideNotify, and choosing it returns to the running game.
   */
  String[] menuLabels = { "继续", "开始", "设置", "帮助", "关于", "退出" };
  int menuIndex = 1;
  /**
   * Drawn in paint state 6, one line every 15 pixels starting at line helpScroll. keyPressed keeps
   * helpScroll between 0 and 24.
   */
  String[] helpLines = {
  //@formatter:off	
    "阿玛蒂斯一个飞翔的",
    "精灵。他的家乡被精",
    "灵族的死对头兽人族",
    "全部毁灭。而他是为",
    "数不多幸存者。于是",
    "他为了报仇不停的攻",
    "击兽人的防线。自己",
    "也在战斗中不断的提",
    "高自己的能力。在最",
    "后这次战斗中，阿玛",
    "蒂斯终于进入敌人的",
    "老巢，面对强大的敌",
    "人战斗吧阿玛蒂斯。",
    "游戏中的激光的数量",
    "是有限制的，而机枪",
    "的没有限制。",
    "在游戏中按导航键控",
    "制飞机的移动，按五",
    "号键和中间确认键调",
    "整飞机的射击方向，",
    "一号键机枪射击，七",
    "号键发射激光。" };
  // @formatter:on
  boolean timerStarted = true;
  /**
   * Splash and logo timing. startTime is taken on the first painted frame of each screen, and
   * timerStarted is set again on leaving, so the next timed screen starts its own count.
   */
  long startTime = 0L;
  long nowTime = 0L;
  long elapsedTime = 0L;
  boolean playerDying = false;
  int deathFrame = 0;
  /**
   * Set by key 7, which spends one ammo at once. The next drawPlayer or drawAltPlayer call
   * launches the bomb and clears this flag, whether or not a free bomb slot was found.
   */
  boolean bombQueued = false;
  boolean moveUpHeld = false;
  boolean moveDownHeld = false;
  boolean moveLeftHeld = false;
  boolean moveRightHeld = false;
  /**
   * Toggled by key 5 or the centre key. When set, the player is drawn with drawAltPlayer, fires
   * missiles down-right, drops falling bombs and uses the taller hit box in hitsPlayer.
   */
  boolean altAim = false;
  boolean restartFlag = false;
  /**
   * Bomb count shown on the HUD. It is set to 40 at each game start and drops by one per key 7
   * press.
   */
  int ammoCount = 0;
  /**
   * Lowest menu index the up and left keys can reach. Returning to the menu from play sets it to 0
   * so the resume item can be chosen.
   */
  int menuMin = 1;
  /**
   * The sound settings screen toggles soundEnabled directly. soundDefaultOn keeps the committed
   * value: softkey 1 commits the edit, softkey 2 restores the saved value.
   */
  boolean soundEnabled = true;
  boolean soundDefaultOn = true;
  int helpScroll = 0;
  int shieldFrame = 0;
  boolean shieldOn = false;
  int playerShieldWidth = 0;
  /**
   * Raw key codes that keyPressed and keyReleased compare against keyCode directly, for the four
   * navigation keys.
   */
  static final int KEY_UP = -1;
  static final int KEY_DOWN = -2;
  static final int KEY_LEFT = -3;
  static final int KEY_RIGHT = -4;
  /**
   * Tone data passed to Sound in FORMAT_TONE when music starts. paint() replays it whenever
   * playback has stopped during play.
   */
  byte[] soundData = {
      (byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
      (byte) 53, (byte) 28, (byte) 130, (byte) 201, (byte) 32, (byte) 194,
      (byte) 209, (byte) 33, (byte) 2, (byte) 20, (byte) 43, (byte) 18,
      (byte) 12, (byte) 33, (byte) 2, (byte) 209, (byte) 73, (byte) 42,
      (byte) 144, (byte) 97, (byte) 10, (byte) 17, (byte) 137, (byte) 8,
      (byte) 16, (byte) 162, (byte) 11, (byte) 68, (byte) 178, (byte) 72,
      (byte) 48, (byte) 180, (byte) 72, (byte) 64, (byte) 133, (byte) 10,
      (byte) 196, (byte) 0 };
  private Sound sound = null;
  /**
   * Priority of the sound now playing. A new request interrupts a playing sound only if its
   * priority is higher.
   */
  private volatile int soundPriority = 0;
  /**
   * Counts steps after the intro text is fully shown. Each two steps reveal one more reply
   * character, and passing 16 starts the game.
   */
  int textRevealStep = 0;
  /**
   * Every path shown sets this to 0. Below 2 it lets drawWorld end the scroll and trigger the
   * boss, and above 1 it lets the star key turn the shield on.
   */
  int gameStage = 0;

  /**
   * Loads only the images needed before the loading screen: the splash, the logo, the menu button
   * and the menu background. A failure is printed and leaves the remaining fields null.
   */
  public ShooterCanvas(MIDlet midlet) {
    this.midlet = midlet;
    display = Display.getDisplay(this.midlet);
    try {
      splashImage = Image.createImage("/1.png");
      publisherLogoImage = Image.createImage("/tom.png");
      openButtonImage = Image.createImage("/open.png");
      mapBackground = Image.createImage("/image/backgroud/map1_2.png");
    } catch (Exception e) {
      System.out.println(e.toString() + "+");
    }
  }

  /** Loads one batch of images per call; the last step builds the level tables. */
  public void loadNextImages() {
    try {
      // Each call runs exactly one case and then increments loadStage, and paint() calls it once
      // per loading frame. If an image fails to load, the exception skips the increment, so the
      // same batch is tried again on the next frame. Re-entering the loading state sets loadStage
      // back to 6, which rebuilds the level tables without reloading images.
      switch (loadStage) {
        case 0:
          gameOverImage = Image.createImage("/image/5.png");
          jetImage = Image.createImage("/image1/d_j.png");
          bgNearLayer = Image.createImage("/image/m3.png");
          bgFarLayer = Image.createImage("/image/m4.png");
          digitSprites = Image.createImage("/sum.png");
          popupDigits1 = Image.createImage("/sum1.png");
          popupDigits2 = Image.createImage("/sum2.png");
          popupDigits3 = Image.createImage("/sum3.png");
          titleSlideImage = Image.createImage("/r2.png");
          jetBulletImage = Image.createImage("/image1/d_j_z.png");
          jetHitImage = Image.createImage("/image1/d_j_h.png");
          gameOverBanner = Image.createImage("/image1/over.png");
          loadStage++;
          break;
        case 1:
          bossBody = Image.createImage("/image1/boss1.png");
          bossBodyAlt = Image.createImage("/image1/boss1_2.png");
          bossFaceA = Image.createImage("/image1/b1_f1.png");
          bossFaceB = Image.createImage("/image1/b1_f2.png");
          this.bossFaceC = Image.createImage("/image1/b1_f3.png");
          bossMouthA = Image.createImage("/image1/b1_q1.png");
          loadStage++;
          break;
        case 2:
          enemyShotImage2 = Image.createImage("/image/ren8.png");
          bossMouthB = Image.createImage("/image1/b1_q2.png");
          bossGunA = Image.createImage("/image1/b1_g1.png");
          bossGunB = Image.createImage("/image1/b1_g2.png");
          enemyWalkImage = Image.createImage("/image/ren3.png");
          enemyWalkImage2 = Image.createImage("/image/ren4.png");
          tankImage = Image.createImage("/image/dd.png");
          tankDamagedImage = Image.createImage("/image/dd_d.png");
          playerImage = Image.createImage("/image/z/3.png");
          muzzleFlashImage = Image.createImage("/image/z/4.png");
          playerShotImage = Image.createImage("/image/z/5.png");
          bulletImage = Image.createImage("/image/z/6.png");
          playerAltImage = Image.createImage("/image/z1/1.png");
          playerGunImage = Image.createImage("/image/z1/4.png");
          loadStage++;
          break;
        case 3:
          playerBodyImage = Image.createImage("/image/z1/5.png");
          plasmaImage = Image.createImage("/image/z1/6.png");
          explosionImage = Image.createImage("/image/z1/7.png");
          explosionFrame1 = Image.createImage("/image/bao/1.png");
          explosionFrame2 = Image.createImage("/image/bao/2.png");
          explosionFrame3 = Image.createImage("/image/bao/3.png");
          explosionFrame4 = Image.createImage("/image/bao/4.png");
          explosionFrame5 = Image.createImage("/image/bao/5.png");
          explosionFrame6 = Image.createImage("/image/bao/6.png");
          explosionFrame7 = Image.createImage("/image/bao/7.png");
          explosionFrame8 = Image.createImage("/image/bao/8.png");
          loadStage++;
          break;

        case 4:
          groundTileA = Image.createImage("/image/s/s1.png");
          groundTileB = Image.createImage("/image/s/s2.png");
          playerBombImage1 = Image.createImage("/image/Ren_d/1.png");
          playerBombImage2 = Image.createImage("/image/Ren_d/2.png");
          puffFrame1 = Image.createImage("/image/s/sa1.png");
          puffFrame2 = Image.createImage("/image/s/sa2.png");
          puffFrame3 = Image.createImage("/image/s/sa3.png");
          puffFrame4 = Image.createImage("/image/s/sa4.png");
          enemyFlyImage = Image.createImage("/image/ren5.png");
          enemyFlyImage2 = Image.createImage("/image/ren6.png");
          enemyShotImage = Image.createImage("/image/ren7.png");
          loadStage++;
          break;

        case 5:
          smallBulletImage = Image.createImage("/image1/z.png");
          bulletAImage = Image.createImage("/image1/z1.png");
          bulletBImage = Image.createImage("/image1/z2.png");
          bombImage = Image.createImage("/image1/d1_z.png");
          bombImage2 = Image.createImage("/image1/d2_z.png");
          tankShellImage = Image.createImage("/image1/dd_z1.png");
          tankDamagedShellImage = Image.createImage("/image/dd_d1.png");
          tankShellImage2 = Image.createImage("/image1/dd_z2.png");
          hudFrameImage = Image.createImage("/image1/zhu.png");
          lifeIcon = Image.createImage("/image1/life.png");
          loadStage++;

          break;
        case 6:
          // Rows are { world x, y, state, frame, kind, fire delay, fire timer }. Every loop over
          // this table stops at the first row past the right screen edge, so rows must stay sorted
          // by ascending x. These are 2626 up to 6990 here.
          turrets = new int[][] {
              { 2626, 162 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 3014, 172 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 3020, 180 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 3025, 178 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 3040, 172 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 3048, 162 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 3052, 180 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 4245, 170 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 4405, 170 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 4448, 176 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 4452, 172 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 4456, 176 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 4710, 124 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 5042, 123 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 5120, 166 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 5128, 168 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 5134, 168 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 5392, 166 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 5447, 159 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 5829, 164 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 6123, 159 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6447, 159 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6448, 166 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6454, 159 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 6460, 166 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6625, 166 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6630, 159 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6640, 166 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6940, 170 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6959, 159 - horizonOffset, 1, 0, 2, 4, 0, 0 },
              { 6980, 159 - horizonOffset, 1, 0, 1, 4, 0, 0 },
              { 6990, 170 - horizonOffset, 1, 0, 2, 4, 0, 0 } };

          // { x, y, alive, hit points, explosion frame, fire timer }
          crates = new int[][] {
              { 4182, 175 - horizonOffset, 1, 3, 1, 10 },
              { 4975, 175 - horizonOffset, 1, 3, 1, 10 } };

          // Sorted by x like the other tables, because updateBunkers returns at the first row past
          // the right edge. Rows 1 and 2 share x 7010 at y 88 and 108, and destroying both is one
          // condition for the boss.
          bunkers = new int[][] {
              { 5497, 188 - horizonOffset, 1, 8, 1, 10 },
              { 7010, 168 - horizonOffset, 1, 8, 1, 10 },
              { 7010, 188 - horizonOffset, 1, 8, 1, 20 } };

          // { y, x offset } of the streaks on the intro screen
          starfield = new int[][] {
              { 65, 1 }, { 69, 60 }, { 72, 19 }, { 82, 55 }, { 90, 30 },
              { 100, 80 }, { 88, 15 },
              { 108, 23 },
              { 135, 100 },
              { 120, 118 } };

          // Each x is 233 plus an offset and each y is an offset plus 20. The first row, for
          // example, is at world x 380 and y 40. Rows must stay in ascending x because updateJets
          // returns at the first jet past the right edge.
          jets = new int[][] {
              { 233 + 20 + 127, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 387, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 457, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 791, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 1170, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 1570, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 1777, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 2107, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 2498, 20 + 20, 1, 8, 1, 10, 0 },
              { 233 + 2793, 14 + 20, 1, 8, 1, 10, 0 },
              { 233 + 4119, 15 + 20, 1, 8, 1, 10, 0 },
              { 233 + 4236, 52 + 20, 1, 8, 1, 10, 0 },
              { 233 + 4464, 48 + 20, 1, 8, 1, 10, 0 },
              { 233 + 4869, 43 + 20, 1, 8, 1, 10, 0 },
              { 233 + 5131, 15 + 20, 1, 8, 1, 10, 0 },
              { 233 + 5202, 37 + 20, 1, 8, 1, 10, 0 },
              { 233 + 6165, 33 + 20, 1, 8, 1, 10, 0 },
              { 233 + 6432, 44 + 20, 1, 8, 1, 10, 0 } };
          loadStage++;
          break;
        default:
          break;
      }

    } catch (final Exception e) {
      System.out.println(e.toString() + "dfdd");
    }
  }

  /**
   * Draws one frame of the puff shown when a turret is blown up.
   */
  public void drawPuff(final Graphics graphics, final int x, final int y, final int frame) {

    // Frames 0 to 5 drift the sprite left, because a bombed turret's x was pushed 37 to the right.
    // For a turret bombed at x 2626, now stored as 2663, frame 5 draws at 2663 - 37, back over its
    // old spot. A bombed turret starts at frame 5, while one destroyed by a blast starts at frame
    // 0.
    switch (frame) {
      case 0:
        graphics.drawImage(this.puffFrame1, x + 2, y - 3, 0);
        break;
      case 1:
        graphics.drawImage(this.puffFrame2, x + 6, y - 2, 0);
        break;
      case 2:
        graphics.drawImage(this.puffFrame3, x - 15, y, 0);
        break;
      case 3:
        graphics.drawImage(this.puffFrame2, x - 18, y, 0);
        break;
      case 4:
        graphics.drawImage(this.puffFrame3, x - 37, y + 1, 0);
        break;
      case 5:
        graphics.drawImage(this.puffFrame4, x - 37, y + 19, 0);
        break;
      default:
    }
  }

  /** Draws the player in downward-aim mode and spawns its queued laser and missiles. */
  public void drawAltPlayer(final Graphics graphics) {
    // Draws the downward-aim body first. The queued bomb and the missiles are spawned below it,
    // before the gun overlay is drawn.
    graphics.drawImage(this.playerAltImage, this.playerX, this.playerY, 0);
    switch (this.idleFrame) {
      case 0:
        this.idleFrame += 1;
        break;
      case 1:
        this.idleFrame = 0;
        break;
      default:
    }
    // A queued bomb leaves from the lower gun at (playerX + 18, playerY + 33) as kind 2, so it
    // falls diagonally.
    if (this.bombQueued) {
      for (int i = 0; i < 20; i++) {
        if (this.playerBombs[i][2] == 0) {
          this.playerBombs[i][0] = this.playerX + 18;
          this.playerBombs[i][1] = this.playerY + 33;
          this.playerBombs[i][2] = 1;
          this.playerBombs[i][3] = 2;
          this.playerBombs[i][4] = 0;
          break;
        }

      }
      this.bombQueued = false;
    }
    if (this.fireHeld) {
      this.muzzleVisible = true;
    }
    if (this.muzzleVisible) {
      // Alternates between two gun positions and spawns one missile per frame at the current one.
      // If all 40 missile slots are busy, the gun flash is drawn but no missile is spawned.
      switch (this.fireStage) {
        case 0:
          graphics.drawImage(this.playerGunImage, this.playerX + 21, this.playerY + 29, 0);
          for (int i = 0; i < 40; i++) {
            if (this.playerMissiles[i][2] == 0) {
              this.playerMissiles[i][0] = this.playerX + 21;
              this.playerMissiles[i][1] = this.playerY + 29;
              this.playerMissiles[i][2] = 1;
              break;
            }

          }
          this.fireStage += 1;
          break;
        case 1:
          graphics.drawImage(this.playerGunImage, this.playerX + 18, this.playerY + 33, 0);
          for (int i = 0; i < 40; i++) {
            if (this.playerMissiles[i][2] == 0) {
              this.playerMissiles[i][0] = this.playerX + 18;
              this.playerMissiles[i][1] = this.playerY + 33;
              this.playerMissiles[i][2] = 1;
              break;
            }

          }
          this.fireStage = 0;
          break;
        default:
          break;
      }
      graphics.drawImage(this.playerBodyImage, this.playerX + 13, this.playerY + 26, 0);
      // Counts frames while firing is visible. Every fourth frame it wraps to 0, and firing stops
      // there only if key 1 has been released.
      this.muzzleTimer += 1;
      if (this.muzzleTimer == 4) {
        if (!this.fireHeld) {
          this.muzzleVisible = false;
        }
        this.muzzleTimer = 0;
      }
    }
  }

  public void drawPlayer(final Graphics graphics) {
    // playerHidden hides only the body sprite. The bomb and firing logic below still run.
    if (!this.playerHidden) {
      graphics.drawImage(this.playerImage, this.playerX, this.playerY, 0);
    }
    switch (this.idleFrame) {
      case 0:
        this.idleFrame += 1;
        break;
      case 1:
        this.idleFrame = 0;
        break;
      default:
        break;
    }
    // A queued bomb leaves from the forward gun at (playerX + 22, playerY + 17) as kind 1, so it
    // flies level to the right.
    if (this.bombQueued) {
      for (int i = 0; i < 20; i++) {
        if (this.playerBombs[i][2] == 0) {
          this.playerBombs[i][0] = this.playerX + 22;
          this.playerBombs[i][1] = this.playerY + 17;
          this.playerBombs[i][2] = 1;
          this.playerBombs[i][3] = 1;
          this.playerBombs[i][4] = 0;
          break;
        }

      }
      this.bombQueued = false;
    }
    if (this.fireHeld) {
      this.muzzleVisible = true;
    }
    if (this.muzzleVisible) {
      graphics.drawImage(this.muzzleFlashImage, this.playerX + 22, this.playerY + 17, 0);
      // Spawns one shot per frame at x playerX + 50, with y alternating between playerY + 17 and
      // playerY + 21. Two lines of fire therefore interleave.
      switch (this.fireFrame) {
        case 0:
          graphics.drawImage(this.playerShotImage, this.playerX + 34, this.playerY + 14, 0);
          for (int i = 0; i < 40; i++) {
            if (this.playerShots[i][2] == 0) {
              this.playerShots[i][0] = this.playerX + 50;
              this.playerShots[i][1] = this.playerY + 17;
              this.playerShots[i][2] = 1;
              break;
            }
          }
          this.fireFrame += 1;
          break;
        case 1:
          graphics.drawImage(this.playerShotImage, this.playerX + 34, this.playerY + 18, 0);
          for (int i = 0; i < 40; i++) {
            if (this.playerShots[i][2] == 0) {
              this.playerShots[i][0] = this.playerX + 50;
              this.playerShots[i][1] = this.playerY + 21;
              this.playerShots[i][2] = 1;
              break;
            }
          }
          this.fireFrame = 0;
          break;
        default:
          break;
      }
      this.muzzleTimer += 1;
      if (this.muzzleTimer == 4) {
        if (!this.fireHeld) {
          this.muzzleVisible = false;
        }
        this.muzzleTimer = 0;
      }
    }
  }

  public void updatePlayerBombs(final Graphics graphics) {
    // For each live bomb: draw and move it, test it against the boss, turrets, bunkers, jets and
    // crates in that order, speed up the shared velocity, then check the floor and the right edge.
    // With one kind-2 bomb, the moves are (4, 6), then (6, 8), then (8, 10) per frame, until the
    // bomb ends and the velocity resets.
    for (int i = 0; i < 20; i++) {
      if (this.playerBombs[i][2] != 0) {
        if (this.playerBombs[i][3] == 2) {
          graphics.drawImage(this.playerBombImage2, this.playerBombs[i][0], this.playerBombs[i][1],
              0);
          this.drawTrail(graphics, this.playerBombs[i][0], this.playerBombs[i][1],
              this.playerBombs[i][4], this.playerBombs[i][3]);
          // Kind 2 moves along both axes. Kind 1 moves only along x, but because both kinds read
          // the same shared velocity, a level bomb also speeds up each frame.
          this.playerBombs[i][0] += this.bulletVelocityX;
          this.playerBombs[i][1] += this.bulletVelocityY;
        } else if (this.playerBombs[i][3] == 1) {
          graphics.drawImage(this.playerBombImage1, this.playerBombs[i][0], this.playerBombs[i][1],
              0);
          this.drawTrail(graphics, this.playerBombs[i][0], this.playerBombs[i][1],
              this.playerBombs[i][4], this.playerBombs[i][3]);
          this.playerBombs[i][0] += this.bulletVelocityX;
        }

        // The boss hit box is fixed at bossX to bossX + 85 and y 165 to 198. A bomb costs the boss
        // 6 of bossHealth; shots and missiles cost 2.
        if (this.bossMode && this.playerBombs[i][0] + 18 > this.bossX
            && this.playerBombs[i][0] < this.bossX + 85 && this.playerBombs[i][1] + 17 > 165
            && this.playerBombs[i][1] < 198) {
          this.explosionActive = true;
          this.bossHealth -= 6;
          this.explosionX = this.playerBombs[i][0] - 5;
          this.explosionY = this.playerBombs[i][1] - 10;
          this.playerBombs[i][2] = 0;
          this.bulletVelocityY = 6;
          this.bulletVelocityX = 4;
          this.playerBombs[i][4] = -1;
        }
        // Turret x is in world space, so both edges are shifted by scrollX before they are
        // compared with the bomb's screen x. The bomb's box is 18 by 17 and a turret's is 8 by 20.
        for (int j = 0; j < this.turrets.length; j++) {
          if (this.turrets[j][0] - this.scrollX + 8 >= 0
              && this.turrets[j][0] - this.scrollX <= this.getWidth() && (this.turrets[j][2] == 1)) {
            if (this.playerBombs[i][0] + 18 > this.turrets[j][0] - this.scrollX
                && this.playerBombs[i][0] < this.turrets[j][0] - this.scrollX + 8
                && this.playerBombs[i][1] + 17 > this.turrets[j][1]
                && this.playerBombs[i][1] < this.turrets[j][1] + 20) {
              for (int k = 0; k < 10; k++) {
                if (this.scorePopups[k][3] != 0) {
                  continue;
                }
                // A bombed turret scores 100 at once. Then it is moved 37 right and 6 up and set
                // to state 2 with puff frame 5.
                this.scorePopups[k][0] = this.turrets[j][0];
                this.scorePopups[k][1] = this.turrets[j][1];
                this.scorePopups[k][2] = 100;
                this.scorePopups[k][3] = 1;
                break;
              }
              this.score += 100;
              this.explosionActive = true;
              this.explosionX = this.playerBombs[i][0] - 5;
              this.explosionY = this.playerBombs[i][1] - 10;
              this.playerBombs[i][2] = 0;
              this.turrets[j][0] += 37;
              this.turrets[j][1] -= 6;
              this.turrets[j][2] = 2;
              this.turrets[j][3] = 5;
              this.bulletVelocityY = 6;
              this.bulletVelocityX = 4;
              this.playerBombs[i][4] = -1;
            }
          } else if (this.turrets[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        // A bomb costs a bunker 3 hit points. The bunker's own update plays the explosion and
        // awards its score once the points are gone.
        for (int j = 0; j < 3; j++) {
          if (this.bunkers[j][0] - this.scrollX + 9 >= 0
              && this.bunkers[j][0] - this.scrollX <= this.getWidth() && (this.bunkers[j][2] != 0)) {
            if (this.playerBombs[i][0] + 18 > this.bunkers[j][0] - this.scrollX
                && this.playerBombs[i][0] < this.bunkers[j][0] - this.scrollX + 9
                && this.playerBombs[i][1] + 17 > this.bunkers[j][1]
                && this.playerBombs[i][1] < this.bunkers[j][1] + 8) {
              this.playerBombs[i][2] = 0;
              this.bunkers[j][3] -= 3;
              this.bulletVelocityY = 6;
              this.bulletVelocityX = 4;
              this.playerBombs[i][4] = -1;
            }
          } else if (this.bunkers[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        // A bomb sets a jet's hit points to 0 at once. updateJets then plays the jet's explosion
        // and adds the score.
        for (int j = 0; j < this.jets.length; j++) {
          if (this.jets[j][0] - this.scrollX + 58 >= 0
              && this.jets[j][0] - this.scrollX <= this.getWidth() && (this.jets[j][2] != 0)) {
            if ((this.playerBombs[i][0] + 18 > this.jets[j][0] - this.scrollX)
                && (this.playerBombs[i][0] < this.jets[j][0] - this.scrollX + 58)
                && (this.playerBombs[i][1] + 17 > this.jets[j][1]
                    && this.playerBombs[i][1] < this.jets[j][1] + 25)) {
              this.playerBombs[i][2] = 0;
              this.jets[j][3] = 0;
              this.bulletVelocityY = 6;
              this.bulletVelocityX = 4;
              this.playerBombs[i][4] = -1;
            }
          } else if (this.jets[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        // A bomb zeroes a crate's hit points the same way. updateCrates does the exploding and
        // scoring.
        for (int j = 0; j < this.crates.length; j++) {
          if (this.crates[j][0] - this.scrollX + 31 >= 0
              && this.crates[j][0] - this.scrollX <= this.getWidth() && (this.crates[j][2] != 0)) {
            if (this.playerBombs[i][0] + 18 > this.crates[j][0] - this.scrollX
                && this.playerBombs[i][0] < this.crates[j][0] - this.scrollX + 31
                && this.playerBombs[i][1] + 17 > this.crates[j][1]
                && this.playerBombs[i][1] < this.crates[j][1] + 23) {
              this.playerBombs[i][2] = 0;
              this.crates[j][3] = 0;
              this.bulletVelocityY = 6;
              this.bulletVelocityX = 4;
              this.playerBombs[i][4] = -1;
            }
          } else if (this.crates[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        // Every active bomb adds 2 to the shared velocity, once per frame each. With two bombs in
        // flight, each one therefore speeds up by 4 per frame.
        this.bulletVelocityY += 2;
        this.bulletVelocityX += 2;
        this.playerBombs[i][4] += 1;
        // Over the low stretch of ground the floor sits higher.
        if (this.playerBombs[i][0] + this.scrollX + 12 + 18 >= 465
            && this.playerBombs[i][0] + this.scrollX + 12 <= 849) {
          if (this.playerBombs[i][0] > this.getWidth()
              || this.playerBombs[i][1] > this.getHeight() - 48) {
            this.playerBombs[i][2] = 0;
            this.bulletVelocityY = 6;
            this.bulletVelocityX = 4;
            this.playerBombs[i][4] = -1;
            if (this.playerBombs[i][1] > this.getHeight() - 48 && !this.explosionActive) {
              this.explosionActive = true;
              this.explosionX = this.playerBombs[i][0] - 5;
              this.explosionY = this.getHeight() - 58;
            }
          }
        } else if (this.playerBombs[i][0] > this.getWidth()
            || this.playerBombs[i][1] > this.getHeight() - 30) {
          this.playerBombs[i][2] = 0;
          this.bulletVelocityY = 6;
          this.bulletVelocityX = 4;
          this.playerBombs[i][4] = -1;
          if (this.playerBombs[i][1] > this.getHeight() - 30 && !this.explosionActive) {
            this.explosionActive = true;
            this.explosionX = this.playerBombs[i][0] - 5;
            this.explosionY = this.getHeight() - 40;
          }
        }
      }
    }
  }

  public void drawTrail(final Graphics graphics, final int x, final int y,
      final int value, final int type) {
    switch (value) {
    }
  }

  public void drawExplosion(final Graphics graphics) {
    // Plays frames 1 to 8 of the shared explosion, one per call. drawExplosionAt also destroys any
    // live turret inside the blast, so a bomb impact can take out nearby turrets.
    if (this.explosionActive) {
      this.drawExplosionAt(graphics, this.explosionX, this.explosionY, this.explosionFrame);
      this.explosionFrame++;
      if (this.explosionFrame > 8) {
        this.explosionActive = false;
        this.explosionFrame = 1;
      }
    }
  }

  public void updatePlayerShots(final Graphics graphics) {
    // One loop index walks both playerShots and playerMissiles, which both have 40 rows. In each
    // pass the shot in that slot is processed first, then the missile.
    for (int i = 0; i < 40; i++) {
      if (this.playerShots[i][2] != 0) {
        graphics.drawImage(this.bulletImage, this.playerShots[i][0], this.playerShots[i][1], 0);
        // Shots move 20 pixels right per frame and are tested after the move. A shot's hit box is
        // 9 by 2.
        this.playerShots[i][0] += 20;
        // The boss's hit box is fixed at y 165 to 198. A shot that hits it costs 2 health and is
        // removed, and the shot is then still tested against the enemy tables below.
        if (this.bossMode && this.playerShots[i][0] + 9 > this.bossX
            && this.playerShots[i][0] < this.bossX + 85 && this.playerShots[i][1] + 2 > 165
            && this.playerShots[i][1] < 198) {
          this.bossHealth -= 2;
          graphics.drawImage(this.explosionImage, this.playerShots[i][0],
              this.playerShots[i][1], 0);
          this.playerShots[i][2] = 0;
        }
        for (int j = 0; j < this.turrets.length; j++) {
          if (this.turrets[j][0] - this.scrollX + 8 >= 0
              && this.turrets[j][0] - this.scrollX <= this.getWidth() && (this.turrets[j][2] == 1)) {
            if ((this.playerShots[i][0] + 9 > this.turrets[j][0] - this.scrollX)
                && (this.playerShots[i][0] < this.turrets[j][0] - this.scrollX + 8)
                && (this.playerShots[i][1] + 2 > this.turrets[j][1]
                    && this.playerShots[i][1] < this.turrets[j][1] + 20)) {
              this.playerShots[i][2] = 0;
              graphics.drawImage(this.explosionImage, this.playerShots[i][0],
                  this.playerShots[i][1], 0);
              // A shot destroys a live turret outright, setting state 0 so it falls as ground
              // tiles, and scores 100 at once.
              this.turrets[j][2] = 0;
              for (int k = 0; k < 10; k++) {
                if (this.scorePopups[k][3] != 0) {
                  continue;
                }
                this.scorePopups[k][0] = this.turrets[j][0];
                this.scorePopups[k][1] = this.turrets[j][1];
                this.scorePopups[k][2] = 100;
                this.scorePopups[k][3] = 1;
                break;
              }
              this.score += 100;
            }
          } else if (this.turrets[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        for (int j = 0; j < this.jets.length; j++) {
          if (this.jets[j][0] - this.scrollX + 58 >= 0
              && this.jets[j][0] - this.scrollX <= this.getWidth() && (this.jets[j][2] != 0)) {
            if ((this.playerShots[i][0] + 9 > this.jets[j][0] - this.scrollX)
                && (this.playerShots[i][0] < this.jets[j][0] - this.scrollX + 58)
                && (this.playerShots[i][1] + 2 > this.jets[j][1]
                    && this.playerShots[i][1] < this.jets[j][1] + 25)) {
              this.playerShots[i][2] = 0;
              graphics.drawImage(this.explosionImage, this.playerShots[i][0],
                  this.playerShots[i][1], 0);
              // Against jets, bunkers and crates, a shot costs one hit point. The score comes only
              // when the enemy's own update finishes its explosion.
              this.jets[j][3] -= 1;
            }
          } else if (this.jets[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        for (int j = 0; j < 3; j++) {
          if (this.bunkers[j][0] - this.scrollX + 17 >= 0
              && this.bunkers[j][0] - this.scrollX <= this.getWidth() && (this.bunkers[j][2] != 0)) {
            if ((this.playerShots[i][0] + 9 > this.bunkers[j][0] - this.scrollX)
                && (this.playerShots[i][0] < this.bunkers[j][0] - this.scrollX + 17)
                && (this.playerShots[i][1] + 2 > this.bunkers[j][1]
                    && this.playerShots[i][1] < this.bunkers[j][1] + 8)) {
              this.playerShots[i][2] = 0;
              graphics.drawImage(this.explosionImage, this.playerShots[i][0],
                  this.playerShots[i][1], 0);
              this.bunkers[j][3] -= 1;
            }
          } else if (this.bunkers[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        for (int j = 0; j < this.crates.length; j++) {
          if (this.crates[j][0] - this.scrollX + 31 >= 0
              && this.crates[j][0] - this.scrollX <= this.getWidth() && (this.crates[j][2] != 0)) {
            if ((this.playerShots[i][0] + 9 > this.crates[j][0] - this.scrollX)
                && (this.playerShots[i][0] < this.crates[j][0] - this.scrollX + 31)
                && (this.playerShots[i][1] + 2 > this.crates[j][1]
                    && this.playerShots[i][1] < this.crates[j][1] + 23)) {
              this.playerShots[i][2] = 0;
              graphics.drawImage(this.explosionImage, this.playerShots[i][0],
                  this.playerShots[i][1], 0);
              this.crates[j][3] -= 1;
            }
          } else if (this.crates[j][0] - this.scrollX > this.getWidth()) {
            break;
          }
        }
        // Shots leave only past the right edge. They have no floor test because they never move
        // vertically.
        if (this.playerShots[i][0] > this.getWidth()) {
          this.playerShots[i][2] = 0;
        }
      }
      if (this.playerMissiles[i][2] == 0) {
        continue;
      }
      graphics.drawImage(this.plasmaImage, this.playerMissiles[i][0], this.playerMissiles[i][1], 0);
      // Missiles move 20 right and 12 down per frame and use a 7 by 7 hit box. Their collision
      // rules match the shots: 2 health off the boss, a turret destroyed outright, one hit point
      // off other enemies.
      this.playerMissiles[i][0] += 20;
      this.playerMissiles[i][1] += 12;
      if (this.bossMode && this.playerMissiles[i][0] + 7 > this.bossX
          && this.playerMissiles[i][0] < this.bossX + 85 && this.playerMissiles[i][1] + 7 > 165
          && this.playerMissiles[i][1] < 198) {
        this.bossHealth -= 2;
        graphics.drawImage(this.explosionImage, this.playerMissiles[i][0],
            this.playerMissiles[i][1], 0);
        this.playerMissiles[i][2] = 0;
      }
      for (int j = 0; j < this.turrets.length; j++) {
        if (this.turrets[j][0] - this.scrollX + 8 >= 0
            && this.turrets[j][0] - this.scrollX <= this.getWidth() && (this.turrets[j][2] == 1)) {
          if ((this.playerMissiles[i][0] + 7 > this.turrets[j][0] - this.scrollX)
              && (this.playerMissiles[i][0] < this.turrets[j][0] - this.scrollX + 8)
              && (this.playerMissiles[i][1] + 7 > this.turrets[j][1]
                  && this.playerMissiles[i][1] < this.turrets[j][1] + 20)) {
            this.playerMissiles[i][2] = 0;
            graphics.drawImage(this.explosionImage, this.playerMissiles[i][0],
                this.playerMissiles[i][1], 0);
            this.turrets[j][2] = 0;
            for (int k = 0; k < 10; k++) {
              if (this.scorePopups[k][3] != 0) {
                continue;
              }
              this.scorePopups[k][0] = this.turrets[j][0];
              this.scorePopups[k][1] = this.turrets[j][1];
              this.scorePopups[k][2] = 100;
              this.scorePopups[k][3] = 1;
              break;
            }
            this.score += 100;
          }
        } else if (this.turrets[j][0] - this.scrollX > this.getWidth()) {
          break;
        }
      }
      for (int j = 0; j < this.jets.length; j++) {
        if (this.jets[j][0] - this.scrollX + 58 >= 0
            && this.jets[j][0] - this.scrollX <= this.getWidth() && (this.jets[j][2] != 0)) {
          if ((this.playerMissiles[i][0] + 7 > this.jets[j][0] - this.scrollX)
              && (this.playerMissiles[i][0] < this.jets[j][0] - this.scrollX + 58)
              && (this.playerMissiles[i][1] + 7 > this.jets[j][1]
                  && this.playerMissiles[i][1] < this.jets[j][1] + 25)) {
            this.playerMissiles[i][2] = 0;
            graphics.drawImage(this.explosionImage, this.playerMissiles[i][0],
                this.playerMissiles[i][1], 0);
            this.jets[j][3] -= 1;
          }
        } else if (this.jets[j][0] - this.scrollX > this.getWidth()) {
          break;
        }
      }
      for (int j = 0; j < 3; j++) {
        if (this.bunkers[j][0] - this.scrollX + 17 >= 0
            && this.bunkers[j][0] - this.scrollX <= this.getWidth() && (this.bunkers[j][2] != 0)) {
          if ((this.playerMissiles[i][0] + 7 > this.bunkers[j][0] - this.scrollX)
              && (this.playerMissiles[i][0] < this.bunkers[j][0] - this.scrollX + 17)
              && (this.playerMissiles[i][1] + 7 > this.bunkers[j][1]
                  && this.playerMissiles[i][1] < this.bunkers[j][1] + 8)) {
            this.playerMissiles[i][2] = 0;
            graphics.drawImage(this.explosionImage, this.playerMissiles[i][0],
                this.playerMissiles[i][1], 0);
            this.bunkers[j][3] -= 1;
          }
        } else if (this.bunkers[j][0] - this.scrollX > this.getWidth()) {
          break;
        }
      }
      for (int j = 0; j < this.crates.length; j++) {
        if (this.crates[j][0] - this.scrollX + 31 >= 0
            && this.crates[j][0] - this.scrollX <= this.getWidth() && (this.crates[j][2] != 0)) {
          if ((this.playerMissiles[i][0] + 7 > this.crates[j][0] - this.scrollX)
              && (this.playerMissiles[i][0] < this.crates[j][0] - this.scrollX + 31)
              && (this.playerMissiles[i][1] + 7 > this.crates[j][1]
                  && this.playerMissiles[i][1] < this.crates[j][1] + 23)) {
            this.playerMissiles[i][2] = 0;
            graphics.drawImage(this.explosionImage, this.playerMissiles[i][0],
                this.playerMissiles[i][1], 0);
            this.crates[j][3] -= 1;
          }
        } else if (this.crates[j][0] - this.scrollX > this.getWidth()) {
          break;
        }
      }
      // Inside the world-x window from 465 to 849 the floor is height - 42. Elsewhere it is height
      // - 30, and a missile that reaches the floor draws its impact sprite there.
      if (this.playerMissiles[i][0] + this.scrollX + 6 >= 465 && this.playerMissiles[i][0]
          + this.scrollX <= 849) {
        if (this.playerMissiles[i][0] > this.getWidth()
            || this.playerMissiles[i][1] > this.getHeight() - 42) {
          this.playerMissiles[i][2] = 0;
          if (this.playerMissiles[i][1] > this.getHeight() - 42) {
            graphics.drawImage(this.explosionImage, this.playerMissiles[i][0] - 10,
                this.getHeight() - 42, 0);
          }
        }
      } else if (this.playerMissiles[i][0] > this.getWidth()
          || this.playerMissiles[i][1] > this.getHeight() - 30) {
        this.playerMissiles[i][2] = 0;
        if (this.playerMissiles[i][1] > this.getHeight() - 30) {
          graphics.drawImage(this.explosionImage, this.playerMissiles[i][0] - 10,
              this.getHeight() - 30, 0);
        }
      }
    }
  }

  public void drawWorld(final Graphics graphics) {
    // The world scrolls 2 pixels per frame unless the player is dying or the end has been reached.
    if (!this.playerDying && !this.reachedEnd) {
      this.scrollX += 2;
    }
    if (this.gameStage < 2) {
      // On a 176-pixel-wide canvas the scroll stops at 7040 - 176 = 6864, where the last screen of
      // the level is in view.
      if (this.scrollX > 7040 - this.getWidth()) {
        this.scrollX = 7040 - this.getWidth();
        this.reachedEnd = true;
      }
      // The boss appears only after the last turrets on screen are wrecked and bunkers 1 and 2 are
      // destroyed. Bunker 0 does not count.
      if (this.lastTurretsWrecked && this.bunkers[1][2] == 0 && this.bunkers[2][2] == 0) {
        this.bossMode = true;
      }
    }
    try {
      // Three tiled layers are drawn at world x 0, 2500 and 0, each with up to 250 tiles. An
      // exception from any layer is caught, which skips the remaining layers for that frame.
      drawTiledImage(graphics, this.mapBackground, 0, 0, 56, 250, 0, 0);
      drawTiledImage(graphics, this.bgFarLayer, 2500, 96, 32, 250, 0, 0);
      drawTiledImage(graphics, this.bgNearLayer, 0, 89, 32, 250, 0, 0);
    } catch (Exception e) {
    }
    // Bunkers, crates and jets can start explosions through drawExplosionAt, which may destroy
    // turrets on screen.
    this.updateBunkers(graphics);
    this.updateTurrets(graphics);
    this.updateCrates(graphics);
    this.updateJets(graphics);
  }

  public void drawGroundTile(final Graphics graphics, final int x, final int y,
      final int frame) {
    // Frames 0 and 1 show the first tile and frame 2 shows the second. updateTurrets stops
    // advancing the frame at 2, so the second tile stays.
    switch (frame) {
      case 0:
      case 1:
        graphics.drawImage(this.groundTileA, x, y, 0);
        break;
      case 2:
        graphics.drawImage(this.groundTileB, x, y, 0);
        break;
      default:
        break;
    }
  }

  /**
   * Draws the jets, lets them drop bullets and follow the player's height.
   */
  public void updateJets(final Graphics graphics) {
    for (int i = 0; i < this.jets.length; i++) {
      // A jet is processed only while any part of its 58-pixel width is on screen and it has not
      // already exploded.
      if (this.jets[i][0] - this.scrollX + 58 >= 0
          && this.jets[i][0] - this.scrollX <= this.getWidth() && (this.jets[i][2] != 0)) {
        int q;
        // When its hit points reach 0 the jet plays explosion frames 1 to 8. After frame 8 it is
        // marked dead and scores 3000.
        if (this.jets[i][3] <= 0) {
          this.jets[i][3] = 0;
          this.drawExplosionAt(graphics, this.jets[i][0] - this.scrollX, this.jets[i][1],
              this.jets[i][4]);
          this.jets[i][4] += 1;
          if (this.jets[i][4] > 8) {
            this.jets[i][4] = 0;
            this.jets[i][2] = 0;
            for (q = 0; q < 10; q++) {
              if (this.scorePopups[q][3] != 0) {
                continue;
              }
              this.scorePopups[q][0] = this.jets[i][0] + 15;
              this.scorePopups[q][1] = this.jets[i][1];
              this.scorePopups[q][2] = 3000;
              this.scorePopups[q][3] = 1;
              break;
            }
            this.score += 3000;
          }
        } else {
          if (this.jets[i][6] == 0) {
            graphics.drawImage(this.jetImage, this.jets[i][0] - this.scrollX, this.jets[i][1], 0);
            this.jets[i][6] = 1;
          } else {
            graphics.drawImage(this.jetImage, this.jets[i][0] - this.scrollX, this.jets[i][1], 0);
            this.jets[i][6] = 0;
          }
          // The fire timer starts at 10 and the jet fires when it reaches 9. Below 0 it wraps to
          // 20, so later shots come every 21 frames.
          this.jets[i][5] -= 1;
          if (this.jets[i][5] == 9) {
            graphics.drawImage(this.jetHitImage, this.jets[i][0] - this.scrollX + 10,
                this.jets[i][1] + 17, 0);
            // Only the first 10 of the 20 jetBullets rows are used. If all 10 are busy, the jet
            // shows its firing flash but launches nothing.
            for (int j = 0; j < 10; j++) {
              if (this.jetBullets[j][2] == 0) {
                this.jetBullets[j][0] = this.jets[i][0] + 11;
                this.jetBullets[j][1] = this.jets[i][1] + 17;
                this.jetBullets[j][2] = 1;
                this.jetBullets[j][3] = 0;
                break;
              }
            }
          }
          if (this.jets[i][5] < 0) {
            this.jets[i][5] = 20;
          }
          // While no vertical key is held, the jet moves 2 pixels per frame toward the player's y
          // and stops exactly on it. Holding up or down freezes the jet's height.
          if (this.playerY <= this.jets[i][1] || this.moveUpHeld || this.moveDownHeld) {
            if (this.playerY < this.jets[i][1] && !this.moveUpHeld && !this.moveDownHeld) {
              this.jets[i][1] -= 2;
              if (this.playerY > this.jets[i][1]) {
                this.jets[i][1] = this.playerY;
              }
            }
          } else {
            this.jets[i][1] += 2;
            if (this.playerY < this.jets[i][1]) {
              this.jets[i][1] = this.playerY;
            }
          }
        }
        // The collision box is 39 by 20, offset 5 down from the jet. Ramming kills the player at
        // once by setting health to 0, and it also sets the jet's hit points to 0 so the jet
        // explodes. A jet already at 0 hit points cannot ram.
        if (this.hitsPlayer(this.jets[i][0], this.jets[i][1] + 5, 39, 20) && this.jets[i][3] != 0) {
          this.jets[i][3] = 0;
          this.playerHealth = 0;
        }
      } else if (this.jets[i][0] - this.scrollX > this.getWidth()) {
        // Jets are sorted by x, so every later jet is also past the right edge.
        return;
      }
    }
  }

  /**
   * Draws the ground enemies, lets them aim and fire at the player and animates their wrecks.
   */
  public void updateTurrets(final Graphics graphics) {
    // DirectGraphics is needed for the horizontally flipped enemy sprites below.
    if (directGraphics == null) {
      directGraphics = DirectUtils.getDirectGraphics(graphics);
    }
    int wreckedCount = 0;
    for (int i = 0; i < this.turrets.length; i++) {
      if (this.turrets[i][0] - this.scrollX + 8 >= 0
          && this.turrets[i][0] - this.scrollX <= this.getWidth()) {
        int q = 0;
        if (this.turrets[i][2] == 1) {
          int direction;
          // Direction 0 means the player's right edge, at playerX + 51, is left of the turret, so
          // it aims left. Direction 2 means the player is more than 11 pixels to its right, so it
          // aims right with a flipped sprite. Otherwise it aims straight up.
          switch (this.turrets[i][4]) {
            case 1:
              if (this.playerX + 51 < this.turrets[i][0] - this.scrollX) {
                direction = 0;
              } else if (this.playerX > this.turrets[i][0] - this.scrollX + 11) {
                direction = 2;
              } else {
                direction = 1;
              }
              // The fire delay counts down only while the turret is on screen. The turret walks
              // for its first 4 frames in view and then starts shooting.
              if (this.turrets[i][5] > 0) {
                this.turrets[i][5] -= 1;
              }
              if (this.turrets[i][5] == 0) {
                // Fire timer column 6 cycles from 0 to 29 for kind 1, so a bullet leaves when it
                // is 0, once every 30 frames. If all 20 enemyBullets rows are busy, that shot is
                // skipped.
                if (this.turrets[i][6] == 0) {
                  for (q = 0; q < 20; q++) {
                    if (this.enemyBullets[q][2] == 0) {
                      this.enemyBullets[q][2] = 1;
                      this.enemyBullets[q][3] = 1;
                      switch (direction) {
                        case 0:
                          this.enemyBullets[q][0] = this.turrets[i][0] - 16;
                          this.enemyBullets[q][1] = this.turrets[i][1] - 6;
                          this.enemyBullets[q][4] = 0;
                          break;
                        case 1:
                          this.enemyBullets[q][0] = this.turrets[i][0] + 2;
                          this.enemyBullets[q][1] = this.turrets[i][1] - 12;
                          this.enemyBullets[q][4] = 1;
                          break;
                        case 2:
                          this.enemyBullets[q][0] = this.turrets[i][0] + 9;
                          this.enemyBullets[q][1] = this.turrets[i][1] - 6;
                          this.enemyBullets[q][4] = 2;
                          break;
                        default:
                          break;
                      }
                      break;
                    }

                  }
                }
                switch (direction) {
                  case 0:
                    graphics
                        .drawImage(this.enemyFlyImage, this.turrets[i][0] - this.scrollX - 10,
                            this.turrets[i][1], 0);
                    break;
                  case 1:
                    graphics.drawImage(this.enemyShotImage, this.turrets[i][0] - this.scrollX,
                        this.turrets[i][1] - 5, 0);
                    break;
                  case 2:
                    directGraphics
                        .drawImage(this.enemyFlyImage, this.turrets[i][0] - this.scrollX - 5,
                            this.turrets[i][1], 0, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                  default:
                    break;
                }
                this.turrets[i][6] += 1;
                if (this.turrets[i][6] >= 30) {
                  this.turrets[i][6] = 0;
                }
              } else {
                graphics.drawImage(this.enemyWalkImage, this.turrets[i][0] - this.scrollX,
                    this.turrets[i][1], 0);
              }
              break;
            case 2:
              // Kind 2 uses the same aiming as kind 1. Its heavier shots come from other offsets
              // and its timer cycles from 0 to 19, so it fires every 20 frames.
              if (this.playerX + 51 < this.turrets[i][0] - this.scrollX) {
                direction = 0;
              } else if (this.playerX > this.turrets[i][0] - this.scrollX + 11) {
                direction = 2;
              } else {
                direction = 1;
              }
              if (this.turrets[i][5] > 0) {
                this.turrets[i][5] -= 1;
              }
              if (this.turrets[i][5] == 0) {
                if (this.turrets[i][6] == 0) {
                  for (q = 0; q < 20; q++) {
                    if (this.enemyBullets[q][2] == 0) {
                      this.enemyBullets[q][2] = 1;
                      this.enemyBullets[q][3] = 2;
                      switch (direction) {
                        case 0:
                          this.enemyBullets[q][0] = this.turrets[i][0] - 26;
                          this.enemyBullets[q][1] = this.turrets[i][1] - 16;
                          this.enemyBullets[q][4] = 0;
                          break;
                        case 1:
                          this.enemyBullets[q][0] = this.turrets[i][0] - 2;
                          this.enemyBullets[q][1] = this.turrets[i][1] - 14;
                          this.enemyBullets[q][4] = 1;
                          break;
                        case 2:
                          this.enemyBullets[q][0] = this.turrets[i][0] + 8;
                          this.enemyBullets[q][1] = this.turrets[i][1] - 16;
                          this.enemyBullets[q][4] = 2;
                          break;
                        default:
                          break;
                      }
                      break;
                    }

                  }
                }
                switch (direction) {
                  case 0:
                    graphics.drawImage(this.enemyFlyImage2, this.turrets[i][0] - this.scrollX - 10,
                        this.turrets[i][1], 0);
                    break;
                  case 1:
                    graphics.drawImage(this.enemyShotImage2, this.turrets[i][0] - this.scrollX,
                        this.turrets[i][1] - 5, 0);
                    break;
                  case 2:
                    directGraphics.drawImage(this.enemyFlyImage2, this.turrets[i][0] - this.scrollX
                        - 5, this.turrets[i][1], 0, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                  default:
                    break;
                }
                this.turrets[i][6] += 1;
                if (this.turrets[i][6] >= 20) {
                  this.turrets[i][6] = 0;
                }
              } else {
                graphics.drawImage(this.enemyWalkImage2, this.turrets[i][0] - this.scrollX,
                    this.turrets[i][1],
                    0);
              }
              break;
            default:
              break;
          }
        } else {
          // At the end of the level, four destroyed turrets on screen let the boss appear.
          if (this.scrollX == 7040 - this.getWidth()) {
            wreckedCount += 1;
            if (wreckedCount == 4) {
              this.lastTurretsWrecked = true;
            }
          }
          // State 2 is a turret blown up by a bomb or a blast, and it plays the puff until frame
          // 5, which then stays.
          if (this.turrets[i][2] == 2) {
            this.drawPuff(graphics, this.turrets[i][0] - this.scrollX, this.turrets[i][1],
                this.turrets[i][3]);
            this.turrets[i][3] += 1;
            if (this.turrets[i][3] > 5) {
              this.turrets[i][3] = 5;
            }
          } else {
            // State 0 is a turret brought down by a shot or missile. It shows ground tile frames 0
            // to 2, and frame 2 uses its own offset.
            if (this.turrets[i][3] != 2) {
              this.drawGroundTile(graphics, this.turrets[i][0] - this.scrollX - 2,
                  this.turrets[i][1] + 5, this.turrets[i][3]);
            } else {
              this.drawGroundTile(graphics, this.turrets[i][0] - this.scrollX - 12,
                  this.turrets[i][1] + 12, this.turrets[i][3]);
            }
            this.turrets[i][3] += 1;
            if (this.turrets[i][3] > 2) {
              this.turrets[i][3] = 2;
            }
          }
        }
      } else if (this.turrets[i][0] - this.scrollX > this.getWidth()) {
        return;
      }
    }
  }

  /**
   * Draws the tanks and lets them fire shells toward the player.
   */
  public void updateBunkers(final Graphics graphics) {
    for (int i = 0; i < 3; i++) {
      // Each bunker is tested while any part of it is on screen, using a 17-pixel width.
      if (this.bunkers[i][0] - this.scrollX + 17 >= 0
          && this.bunkers[i][0] - this.scrollX <= this.getWidth()) {
        // The bunker aims the same way a turret does, but with 17 instead of 11 as its width.
        if (this.playerX + 51 < this.bunkers[i][0] - this.scrollX) {
          this.facing = 0;
        } else if (this.playerX > this.bunkers[i][0] - this.scrollX + 17) {
          this.facing = 2;
        } else {
          this.facing = 1;
        }
        if (this.bunkers[i][2] == 0) {
          graphics.drawImage(this.tankDamagedImage, this.bunkers[i][0]
              - this.scrollX, this.bunkers[i][1], 0);
        } else if (this.bunkers[i][3] <= 0) {
          this.bunkers[i][3] = 0;
          graphics.drawImage(this.tankDamagedImage, this.bunkers[i][0]
              - this.scrollX, this.bunkers[i][1], 0);
          this.drawExplosionAt(graphics, this.bunkers[i][0] - this.scrollX - 12,
              this.bunkers[i][1] - 4, this.bunkers[i][4]);
          this.bunkers[i][4] += 1;
          if (this.bunkers[i][4] > 8) {
            this.bunkers[i][4] = 0;
            this.bunkers[i][2] = 0;
            for (int k = 0; k < 10; k++) {
              if (this.scorePopups[k][3] != 0) {
                continue;
              }
              this.scorePopups[k][0] = this.bunkers[i][0];
              this.scorePopups[k][1] = this.bunkers[i][1];
              this.scorePopups[k][2] = 4000;
              this.scorePopups[k][3] = 1;
              break;
            }
            this.score += 4000;
          }
        } else {
          // The firing sprite shows while the timer is at 1 through 4, and the shell leaves at 3.
          // Below 0 the timer wraps to 20, so bunkers fire every 21 frames.
          if (this.bunkers[i][5] == 3 || this.bunkers[i][5] == 1 || this.bunkers[i][5] == 2
              || this.bunkers[i][5] == 4) {
            graphics.drawImage(this.tankDamagedShellImage, this.bunkers[i][0] - this.scrollX,
                this.bunkers[i][1],
                0);
          } else {
            graphics.drawImage(this.tankImage, this.bunkers[i][0] - this.scrollX, this.bunkers[i][1],
                0);
          }
          this.bunkers[i][5] -= 1;
          if (this.bunkers[i][5] == 3) {
            for (int j = 0; j < 10; j++) {
              // Shells start 28 pixels above the bunker in world x, shifted left or right to match
              // its aim. Only the first free row of the 10 is used.
              if (this.bunkerShells[j][2] == 0) {
                this.bunkerShells[j][2] = 1;
                switch (this.facing) {
                  case 0:
                    this.bunkerShells[j][0] = this.bunkers[i][0] - 29;
                    this.bunkerShells[j][1] = this.bunkers[i][1] - 28;
                    this.bunkerShells[j][3] = 0;
                    break;
                  case 1:
                    this.bunkerShells[j][0] = this.bunkers[i][0] + 3;
                    this.bunkerShells[j][1] = this.bunkers[i][1] - 28;
                    this.bunkerShells[j][3] = 1;
                    break;
                  case 2:
                    this.bunkerShells[j][0] = this.bunkers[i][0] + 15;
                    this.bunkerShells[j][1] = this.bunkers[i][1] - 28;
                    this.bunkerShells[j][3] = 2;
                    break;
                  default:
                    break;
                }
                break;
              }
            }
          }
          if (this.bunkers[i][5] < 0) {
            this.bunkers[i][5] = 20;
          }
        }
      } else if (this.bunkers[i][0] - this.scrollX > this.getWidth()) {
        return;
      }
    }
  }

  /**
   * Crates are not drawn; they fire sparks and explode once their hit points are gone.
   */
  public void updateCrates(final Graphics graphics) {
    for (int i = 0; i < this.crates.length; i++) {
      if (this.crates[i][0] - this.scrollX + 31 >= 0
          && this.crates[i][0] - this.scrollX <= this.getWidth()) {
        if (this.crates[i][2] != 0) {
          // When its hit points reach 0, the crate plays explosion frames 1 to 8. After frame 8 it
          // is marked dead and scores 400.
          if (this.crates[i][3] <= 0) {
            this.crates[i][3] = 0;
            this.drawExplosionAt(graphics, this.crates[i][0] - this.scrollX, this.crates[i][1],
                this.crates[i][4]);
            this.crates[i][4] += 1;
            if (this.crates[i][4] > 8) {
              this.crates[i][4] = 0;
              this.crates[i][2] = 0;
              for (int k = 0; k < 10; k++) {
                if (this.scorePopups[k][3] != 0) {
                  continue;
                }
                this.scorePopups[k][0] = this.crates[i][0];
                this.scorePopups[k][1] = this.crates[i][1];
                this.scorePopups[k][2] = 400;
                this.scorePopups[k][3] = 1;
                break;
              }
              this.score += 400;
            }
          } else {
            // A crate fires three sparks per burst, one each when its timer reaches 9, 7 and 5.
            // The timer wraps to 25, so a burst comes every 26 frames.
            this.crates[i][5] -= 1;
            if (this.crates[i][5] == 9 || this.crates[i][5] == 7 || this.crates[i][5] == 5) {
              for (int k = 0; k < 10; k++) {
                if (this.sparks[k][2] == 0) {
                  this.sparks[k][0] = this.crates[i][0] - 10;
                  this.sparks[k][1] = this.crates[i][1] - 5;
                  this.sparks[k][2] = 1;
                  break;
                }

              }

            }
            if (this.crates[i][5] < 0) {
              this.crates[i][5] = 25;
            }
          }
        }
      } else if (this.crates[i][0] - this.scrollX > this.getWidth()) {
        return;
      }
    }
  }

  /**
   * 爆炸动画 一共 8帧; the blast also destroys turrets it touches.
   */
  public void drawExplosionAt(final Graphics graphics, final int x, final int y, final int frame) {

    // Frames outside 1 to 8 draw nothing, but the blast test below still runs. The frame-0 call
    // made at the start of the player's death therefore still wrecks turrets.
    switch (frame) {

      case 1:
        graphics.drawImage(this.explosionFrame1, x + 7, y, 0);
        break;
      case 2:
        graphics.drawImage(this.explosionFrame2, x + 2, y - 5, 0);
        break;
      case 3:
        graphics.drawImage(this.explosionFrame3, x - 5, y - 10, 0);
        break;
      case 4:
        graphics.drawImage(this.explosionFrame4, x - 15, y - 20, 0);
        break;
      case 5:
        graphics.drawImage(this.explosionFrame5, x - 5, y - 30, 0);
        break;
      case 6:
        graphics.drawImage(this.explosionFrame6, x, y - 28, 0);
        break;
      case 7:
        graphics.drawImage(this.explosionFrame7, x, y - 38, 0);
        break;
      case 8:
        graphics.drawImage(this.explosionFrame8, x + 14, y - 28, 0);
        break;
      default:
        break;
    }
    // The blast reaches from x - 5 to x + 40 and from y - 15 to y + 10, against a turret's 8 by 20
    // box. Any live turret it touches goes to state 2 and scores 100 once, because later frames
    // find it no longer live.
    for (int i = 0; i < this.turrets.length; i++) {
      if (this.turrets[i][0] - this.scrollX + 8 >= 0
          && this.turrets[i][0] - this.scrollX <= this.getWidth()) {
        if (this.turrets[i][2] == 1) {
          if (x + 40 > this.turrets[i][0] - this.scrollX && x - 5 < this.turrets[i][0]
              - this.scrollX + 8) {
            if (y + 10 > this.turrets[i][1] && y - 15 < this.turrets[i][1] + 20) {
              this.turrets[i][2] = 2;
              for (int k = 0; k < 10; k++) {
                if (this.scorePopups[k][3] != 0) {
                  continue;
                }
                this.scorePopups[k][0] = this.turrets[i][0];
                this.scorePopups[k][1] = this.turrets[i][1];
                this.scorePopups[k][2] = 100;
                this.scorePopups[k][3] = 1;
                break;
              }
              this.score += 100;
            }
          }
        }
      } else if (this.turrets[i][0] - this.scrollX > this.getWidth()) {
        return;
      }
    }
  }

  /** Draws and animates the boss, and plays its death sequence once its health is gone. */
  public void drawBoss(final Graphics graphics) {
    if (this.bossHealth > 0) {
      // The boss counts its attack phases only after it has slid in to x 128. On phases 10 to 12
      // it steps 6 left or 4 right, turning at 40 and 100. Starting from 128, the first cycle
      // takes it to 122, 116 and 110.
      if (this.bossX <= 128) {
        this.bossPhase += 1;
        if (this.bossPhase == 10 || this.bossPhase == 11 || this.bossPhase == 12) {
          if (this.bossMovingLeft) {
            this.bossX -= 6;
            if (this.bossX < 40) {
              this.bossX = 40;
              this.bossMovingLeft = false;
            }
          } else {
            this.bossX += 4;
            if (this.bossX > 100) {
              this.bossX = 100;
              this.bossMovingLeft = true;
            }
          }
        }
      }
      // The two faces trade images on phases 19 to 22, and bossPhaseFlip decides which one goes in
      // front.
      if (this.bossPhase == 19 || this.bossPhase == 20) {
        if (this.bossPhaseFlip) {
          graphics.drawImage(this.bossFaceC, this.bossX + 35, 143, 0);
          graphics.drawImage(this.bossBody, this.bossX, 154, 0);
          graphics.drawImage(this.bossFaceB, this.bossX + 50, 156, 0);
        } else {
          graphics.drawImage(this.bossFaceB, this.bossX + 35, 143, 0);
          graphics.drawImage(this.bossBody, this.bossX, 154, 0);
          graphics.drawImage(this.bossFaceC, this.bossX + 50, 156, 0);
        }
      } else if (this.bossPhase == 21 || this.bossPhase == 22) {
        if (this.bossPhaseFlip) {
          graphics.drawImage(this.bossFaceA, this.bossX + 35, 143, 0);
          graphics.drawImage(this.bossBody, this.bossX, 154, 0);
          graphics.drawImage(this.bossFaceB, this.bossX + 50, 156, 0);
        } else {
          graphics.drawImage(this.bossFaceB, this.bossX + 35, 143, 0);
          graphics.drawImage(this.bossBody, this.bossX, 154, 0);
          graphics.drawImage(this.bossFaceA, this.bossX + 50, 156, 0);
        }
        if (this.bossPhase == 22) {
          if (this.bossPhaseFlip) {
            this.bossPhaseFlip = false;
          } else {
            this.bossPhaseFlip = true;
          }
        }
        // Phase 21 launches all five shots in bossShots together, from whichever face is in
        // front. Phase 22 then swaps the faces.
        if (this.bossPhase == 21) {
          for (int temp = 0; temp < 5; temp++) {
            if (this.bossPhaseFlip) {
              this.bossShots[temp][0] = this.bossX + 35 + 4;
              this.bossShots[temp][1] = 135;
            } else {
              this.bossShots[temp][0] = this.bossX + 50 + 4;
              this.bossShots[temp][1] = 148;
            }
            this.bossShots[temp][2] = 1;
          }
        }
      } else {
        graphics.drawImage(this.bossFaceB, this.bossX + 35, 143, 0);
        graphics.drawImage(this.bossBody, this.bossX, 154, 0);
        graphics.drawImage(this.bossFaceB, this.bossX + 50, 156, 0);
      }
      // The four mouths open in turn for two phases each and fire on the second one, at phases 5,
      // 8, 11 and 14. Each shot starts 12 pixels left of its mouth.
      if (this.bossPhase == 4 || this.bossPhase == 5) {
        graphics.drawImage(this.bossMouthB, this.bossX + 29, 147, 0);
        if (this.bossPhase == 5) {
          for (int temp = 0; temp < 20; temp++) {
            if (this.mouthShots[temp][2] == 0) {
              this.mouthShots[temp][0] = this.bossX + 29 - 12;
              this.mouthShots[temp][1] = 133;
              this.mouthShots[temp][2] = 1;
              break;
            }

          }
        }
      } else {
        graphics.drawImage(this.bossMouthA, this.bossX + 25, 142, 0);
      }
      if (this.bossPhase == 7 || this.bossPhase == 8) {
        graphics.drawImage(this.bossMouthB, this.bossX + 19, 153, 0);
        if (this.bossPhase == 8) {
          for (int temp = 0; temp < 20; temp++) {
            if (this.mouthShots[temp][2] == 0) {
              this.mouthShots[temp][0] = this.bossX + 19 - 12;
              this.mouthShots[temp][1] = 139;
              this.mouthShots[temp][2] = 1;
              break;
            }

          }
        }
      } else {
        graphics.drawImage(this.bossMouthA, this.bossX + 15, 148, 0);
      }
      if (this.bossPhase == 10 || this.bossPhase == 11) {
        graphics.drawImage(this.bossMouthB, this.bossX + 33, 152, 0);
        if (this.bossPhase == 11) {
          for (int temp = 0; temp < 20; temp++) {
            if (this.mouthShots[temp][2] == 0) {
              this.mouthShots[temp][0] = this.bossX + 33 - 12;
              this.mouthShots[temp][1] = 138;
              this.mouthShots[temp][2] = 1;
              break;
            }

          }
        }
      } else {
        graphics.drawImage(this.bossMouthA, this.bossX + 29, 147, 0);
      }
      if (this.bossPhase == 13 || this.bossPhase == 14) {
        graphics.drawImage(this.bossMouthB, this.bossX + 24, 158, 0);
        if (this.bossPhase == 14) {
          for (int temp = 0; temp < 20; temp++) {
            if (this.mouthShots[temp][2] == 0) {
              this.mouthShots[temp][0] = this.bossX + 24 - 12;
              this.mouthShots[temp][1] = 144;
              this.mouthShots[temp][2] = 1;
              break;
            }

          }
        }
      } else {
        graphics.drawImage(this.bossMouthA, this.bossX + 19, 153, 0);
      }
      // On phase 27 both lasers start with their tip at the origin. updateLasers then extends them
      // left, and phases 28 and 29 do nothing here.
      if (this.bossPhase == 27 || this.bossPhase == 28 || this.bossPhase == 29) {
        if (this.bossPhase == 27) {
          this.lasers[0][0] = this.bossX + 27;
          this.lasers[0][3] = this.bossX + 27;
          this.lasers[0][1] = 145;
          this.lasers[0][2] = 1;
          this.lasers[1][0] = this.bossX + 42;
          this.lasers[1][3] = this.bossX + 42;
          this.lasers[1][1] = 158;
          this.lasers[1][2] = 1;
        }
      }
      // After phase 40 the counter restarts, so the attack cycle repeats every 40 frames.
      if (this.bossPhase >= 40) {
        this.bossPhase = 0;
      }
    } else {
      this.bossHealth = 0;
      // The death sequence runs in stages of 8 frames each. Stages 0 and 1 play three explosions
      // over the whole boss, and stages 2 and 3 play four explosions over the wreck. Stage 4 jumps
      // straight to stage 9.
      if (this.deathStage < 2) {
        graphics.drawImage(this.bossFaceB, this.bossX + 35, 143, 0);
        graphics.drawImage(this.bossBody, this.bossX, 154, 0);
        graphics.drawImage(this.bossFaceB, this.bossX + 50, 156, 0);
        this.drawExplosionAt(graphics, this.bossX, 154, this.deathSubFrame);
        this.drawExplosionAt(graphics, this.bossX + 35, 143, this.deathSubFrame);
        this.drawExplosionAt(graphics, this.bossX + 50, 156, this.deathSubFrame);
      } else if (this.deathStage < 4) {
        graphics.drawImage(this.bossBodyAlt, this.bossX, 154, 0);
        this.drawExplosionAt(graphics, this.bossX + 20, 154, this.deathSubFrame);
        this.drawExplosionAt(graphics, this.bossX + 35, 150, this.deathSubFrame);
        this.drawExplosionAt(graphics, this.bossX + 50, 156, this.deathSubFrame);
        this.drawExplosionAt(graphics, this.bossX, 154, this.deathSubFrame);
      } else {
        // Fire, aim and bomb input are cleared here because keyPressed and keyReleased ignore keys
        // once bossHealth is 0.
        this.fireHeld = false;
        this.altAim = false;
        this.bombQueued = false;
        graphics.drawImage(this.bossBodyAlt, this.bossX, 154, 0);
        // From stage 9 the screen turns white with the game-over image. After 15 such frames every
        // game field is reset to its start value and the state returns to the menu.
        if (this.deathStage > 8) {
          graphics.setColor(255, 255, 255);
          graphics.fillRect(0, 0, 176, 208);
          graphics.drawImage(this.gameOverImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
          this.deathCounter += 1;
          if (this.deathCounter >= 15) {
            this.state = STATE_MENU;
            this.gameStage = 0;
            this.deathCounter = 0;
            this.deathStage = 0;
            this.bossHealth = 600;
            this.menuIndex = 1;
            this.menuMin = 1;
            this.restartFlag = true;
            this.bossHealth = 600;
            this.ammoCount = 40;
            this.scrollX = 2500;
            this.playerHealth = 1500;
            this.slideProgress = 0;
            this.bossMode = false;
            this.playerHidden = false;
            this.textRevealStep = 0;
            this.score = 0;
            this.introFrame = 0;
            this.slideX = -60;
            this.slideTargetX = 190;
            this.slideDone = false;
            this.playerDying = false;
            this.reachedEnd = false;
            this.playerX = 0;
            this.playerY = 40;
          }
        }
        // Rewritten every frame from stage 4 on, so the stage never advances past 9 while the
        // game-over screen counts down.
        this.deathStage = 9;
        this.deathSubFrame = 1;
      }
      this.deathSubFrame++;
      if (this.deathSubFrame > 8) {
        this.deathStage++;
        this.deathSubFrame = 1;
      }
    }
  }

  /** BOSS 发射子弹 */
  public void updateBossShots(final Graphics graphics) {
    // These shots hold screen x, so scrollX is added before hitsPlayer, which expects world x.
    // Each hit costs 10 health.
    for (int i = 0; i < 5; i++) {
      if (this.bossShots[i][2] == 1) {
        graphics.drawImage(this.smallBulletImage, this.bossShots[i][0],
            this.bossShots[i][1], 0);
        if (this.hitsPlayer(this.bossShots[i][0] + this.scrollX, this.bossShots[i][1],
            4, 4)) {
          this.playerHealth -= 10;
          this.bossShots[i][2] = 0;
        }
        // Row 0 flies straight left, rows 1 to 3 turn steadily upward, and row 4 flies straight
        // up.
        switch (i) {
          case 0:
            this.bossShots[i][0] -= 10;
            break;
          case 1:
            this.bossShots[i][0] -= 10;
            this.bossShots[i][1] -= 5;
            break;
          case 2:
            this.bossShots[i][0] -= 8;
            this.bossShots[i][1] -= 8;
            break;
          case 3:
            this.bossShots[i][0] -= 5;
            this.bossShots[i][1] -= 10;
            break;
          case 4:
            this.bossShots[i][1] -= 10;
            break;
          default:
            break;
        }
        if (this.bossShots[i][0] < -4 || this.bossShots[i][0] > this.getWidth()
            || this.bossShots[i][1] < -4
            || this.bossShots[i][1] > this.getHeight()) {
          this.bossShots[i][2] = 0;
        }
      }
    }
  }

  /** Extends and draws the boss's two lasers. */
  public void updateLasers(final Graphics graphics) {
    for (int i = 0; i < 2; i++) {
      if (this.lasers[i][2] == 1) {
        // The tip moves 20 pixels left per frame. The beam is drawn as one 10-pixel segment per 10
        // pixels of length, so after three frames it is 60 long with 6 segments.
        this.lasers[i][0] -= 20;
        for (int j = 0; j < (this.lasers[i][3] - this.lasers[i][0]) / 10; j++) {
          graphics.drawImage(this.bossGunA, this.lasers[i][3] + 8, this.lasers[i][1] - 2, 0);
          graphics.drawImage(this.bossGunB, this.lasers[i][3] - j * 10, this.lasers[i][1], 0);
        }
        // The whole beam, from tip to origin and 6 pixels tall, is tested against the player. A
        // hit costs 30 health and switches the laser off. Otherwise the laser ends once its tip
        // passes x -50.
        if (this.hitsPlayer(this.lasers[i][0] + this.scrollX, this.lasers[i][1],
            this.lasers[i][3] - this.lasers[i][0], 6)) {
          this.playerHealth -= 30;
          this.lasers[i][0] = 0;
          this.lasers[i][1] = 0;
          this.lasers[i][2] = 0;
          this.lasers[i][3] = 0;
        } else if (this.lasers[i][0] < -50) {
          this.lasers[i][0] = 0;
          this.lasers[i][1] = 0;
          this.lasers[i][2] = 0;
          this.lasers[i][3] = 0;
        }
      }
    }
  }

  /** Moves the shots from the boss's mouths; they are only tested for hits, not drawn. */
  public void updateMouthShots(final Graphics graphics) {
    for (int i = 0; i < 20; i++) {
      if (this.mouthShots[i][2] == 1) {
        graphics.setClip(this.mouthShots[i][0], this.mouthShots[i][1], 12, 18);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        // Each shot moves 10 left and 10 up per frame and is tested as a 12 by 18 box. A hit costs
        // 15 health, and a shot is cleared once it is fully off the left or top edge.
        this.mouthShots[i][0] -= 10;
        this.mouthShots[i][1] -= 10;
        if (this.hitsPlayer(this.mouthShots[i][0] + this.scrollX, this.mouthShots[i][1], 12,
            18)) {
          this.playerHealth -= 15;
          this.mouthShots[i][0] = 0;
          this.mouthShots[i][1] = 0;
          this.mouthShots[i][2] = 0;
        } else if (this.mouthShots[i][0] + 12 < 0 || this.mouthShots[i][1] + 18 < 0) {
          this.mouthShots[i][0] = 0;
          this.mouthShots[i][1] = 0;
          this.mouthShots[i][2] = 0;
        }
      }
    }
  }

  /**
   * Tiles an image horizontally across the scrolling world, skipping off-screen tiles.
   *
   * @param flipFlag DirectGraphics manipulation passed to each tile
   */
  public void drawTiledImage(final Graphics graphics, final Image image, final int baseX,
      final int y,
      final int tileW, final int endIndex, final int startIndex, final int flipFlag) {
    if (directGraphics == null) {
      directGraphics = DirectUtils.getDirectGraphics(graphics);
    }
    // Tile i sits at baseX + i * tileW - scrollX. Tiles wholly left of the screen are skipped, and
    // the first tile past the right edge ends the loop because all later tiles lie further right.
    // With a 56-pixel tile and scrollX 2500, tile 44 is the first one drawn, at x -36.
    for (int i = startIndex; i < endIndex; i++) {
      if (baseX - this.scrollX + tileW * i + tileW >= 0
          && baseX - this.scrollX + tileW * i <= this.getWidth()) {
        directGraphics.drawImage(image, baseX - this.scrollX + i * tileW, y, 0, flipFlag);
      } else if (baseX - this.scrollX + tileW * i > this.getWidth()) {
        return;
      }
    }
  }

  public void clearScreen(final Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
  }

  public void drawHud(final Graphics graphics) {
    graphics.drawImage(this.hudFrameImage, 2, 2, 0);
    graphics.drawImage(this.lifeIcon, 24, 3, 0);
    // The green box must be drawn right after the health number, because its width comes from
    // digitCount, which that call set. For example, 1500 has 4 digits, giving a width of 18.
    this.drawNumber(graphics, this.digitSprites, 36, 4, this.playerHealth, 4);
    graphics.setColor(0, 255, 0);
    graphics.drawRect(35, 3, this.digitCount * 4 + 2, 8);
    graphics.drawImage(this.bombImage, 70, 3, 0);
    this.drawNumber(graphics, this.digitSprites, 60, 4, this.ammoCount, 4);
    graphics.setColor(255, 255, 255);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    this.drawNumber(graphics, this.digitSprites, 100, 4, this.score, 4);
  }

  public void drawNumber(final Graphics graphics, final Image digitImage, final int x, final int y,
      int value, final int digitWidth) {
    // The value is drawn right to left: its digits are counted first, and each digit then goes one
    // digitWidth left of the previous one. For 1500 at x 36 with width 4, the digits land at 48,
    // 44, 40 and 36. Zero counts as one digit.
    this.digitCount = 0;
    int temp = value;
    int digits = 0;
    while (temp > 0) {
      temp /= 10;
      digits++;
    }
    if (digits < 1) {
      digits = 1;
    }
    int j = x + (digits - 1) * digitWidth;
    while (value / 10 > 0) {
      temp = value % 10;
      this.drawDigit(graphics, digitImage, j, y, temp, digitWidth);
      value /= 10;
      j -= digitWidth;
    }
    if (value < 10) {
      this.drawDigit(graphics, digitImage, j, y, value, digitWidth);
    }
  }

  public void drawDigit(final Graphics graphics, final Image digitImage, final int x, final int y,
      final int digit, final int digitWidth) {
    this.digitCount += 1;
    // The digit image is a strip of digits spaced digitWidth apart. A 5 by 7 clip shows one of
    // them, so digit 7 at width 4 draws the strip at x - 28. The full clip is restored afterwards.
    graphics.setClip(x, y, 5, 7);
    graphics.drawImage(digitImage, x - digit * digitWidth, y, 0);
    graphics.setClip(0, 0, this.getWidth(), this.getHeight());
  }

  /**
   * Draws the rising score numbers left by destroyed enemies.
   */
  public void updateScorePopups(final Graphics graphics) {
    for (int i = 0; i < 10; i++) {
      if (this.scorePopups[i][3] == 1) {
        // A popup rises 10 pixels per step over six frames and changes digit image every two
        // steps. After step 5 its row is cleared for reuse.
        switch (this.scorePopups[i][4]) {
          case 0:
            this.drawNumber(graphics, this.popupDigits1, this.scorePopups[i][0] - this.scrollX,
                this.scorePopups[i][1], this.scorePopups[i][2], 5);
            break;
          case 1:
            this.drawNumber(graphics, this.popupDigits1, this.scorePopups[i][0] - this.scrollX,
                this.scorePopups[i][1] - 10, this.scorePopups[i][2], 5);
            break;
          case 2:
            this.drawNumber(graphics, this.popupDigits2, this.scorePopups[i][0] - this.scrollX,
                this.scorePopups[i][1] - 20, this.scorePopups[i][2], 5);
            break;
          case 3:
            this.drawNumber(graphics, this.popupDigits2, this.scorePopups[i][0] - this.scrollX,
                this.scorePopups[i][1] - 30, this.scorePopups[i][2], 5);
            break;
          case 4:
            this.drawNumber(graphics, this.popupDigits3, this.scorePopups[i][0] - this.scrollX,
                this.scorePopups[i][1] - 40, this.scorePopups[i][2], 5);
            break;
          case 5:
            this.drawNumber(graphics, this.popupDigits3, this.scorePopups[i][0] - this.scrollX,
                this.scorePopups[i][1] - 50, this.scorePopups[i][2], 5);
            break;
          default:
            break;
        }
        this.scorePopups[i][4] += 1;
        if (this.scorePopups[i][4] > 5) {
          this.scorePopups[i][0] = 0;
          this.scorePopups[i][1] = 0;
          this.scorePopups[i][2] = 0;
          this.scorePopups[i][3] = 0;
          this.scorePopups[i][4] = 0;
        }
      }
    }
  }

  @Override
  protected void paint(final Graphics graphics) {
    // Cached on the first paint so the menu's mirrored background can use it.
    if (directGraphics == null) {
      directGraphics = DirectUtils.getDirectGraphics(graphics);
    }
    // The state numbers run in this order: -10 is the splash, 2 is the logo, then STATE_MENU. Both
    // timed screens wait 1500 ms from their first painted frame, and a key press skips them. Menu
    // items lead to 5 (sound), 6 (help) and 7 (about). STATE_LOADING leads to STATE_INTRO, then
    // STATE_PLAYING, then STATE_GAME_OVER after the player dies.
    switch (this.state) {
      case -10:
        graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2,
            Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(0);
        // The timer starts on the screen's first painted frame. Without a key press, the screen
        // changes on the first paint more than 1500 ms later.
        if (this.timerStarted) {
          this.timerStarted = false;
          this.startTime = System.currentTimeMillis();
        }
        this.nowTime = System.currentTimeMillis();
        this.elapsedTime = this.nowTime - this.startTime;
        if (this.elapsedTime > 1500) {
          this.state = 2;
          this.elapsedTime = 0;
          this.nowTime = 0;
          this.timerStarted = true;
          this.splashImage = null;
          System.gc();
        }
        break;
      case 2:
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(this.publisherLogoImage, this.getWidth() / 2, this.getHeight() / 2,
            Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(0);
        if (this.timerStarted) {
          this.timerStarted = false;
          this.startTime = System.currentTimeMillis();
        }
        this.nowTime = System.currentTimeMillis();
        this.elapsedTime = this.nowTime - this.startTime;
        if (this.elapsedTime > 1500) {
          this.state = STATE_MENU;
          this.elapsedTime = 0;
          this.nowTime = 0;
          this.timerStarted = true;
          this.publisherLogoImage = null;
          System.gc();
        }
        break;
      // One game frame. The world and enemies come first, then enemy and boss projectiles, then
      // the player, then the player's movement, projectiles, explosion, HUD and popups. Player
      // projectiles are tested against enemy positions this frame has already updated.
      case STATE_PLAYING:
        // Restart the music once it has stopped.
        if (this.sound != null && this.sound.getState() == Sound.SOUND_STOPPED) {
          this.playTone(1, this.soundData, 1);
        }
        if (this.bounceActive) {
          if (this.bounceDown) {
            this.playerY += 2;
            this.bounceDown = false;
          } else {
            this.playerY -= 2;
            this.bounceDown = true;
          }
          this.bounceTimer += 1;
          if (this.bounceTimer == 4) {
            this.bounceActive = false;
            this.bounceTimer = 0;
            this.bounceDown = false;
          }
        }
        this.drawWorld(graphics);
        this.updateSmallBullets(graphics);
        this.updateEnemyBullets(graphics);
        this.updateBunkerShells(graphics);
        this.updateJetBullets(graphics);
        if (this.shieldOn) {
          this.drawShield(graphics);
        }
        // The player sprite stays drawn for the first four frames of its death explosion, then
        // disappears.
        if (this.deathFrame < 4) {
          if (this.altAim) {
            this.drawAltPlayer(graphics);
          } else {
            this.drawPlayer(graphics);
          }
        }
        // The boss slides in 4 pixels per frame from x 200. drawBoss does not start its attack
        // cycle until x is 128 or less.
        if (this.bossMode && this.gameStage < 2) {
          if (this.bossX > 128) {
            this.bossX -= 4;
          }
          this.drawBoss(graphics);
          this.updateMouthShots(graphics);
          this.updateLasers(graphics);
          this.updateBossShots(graphics);
        }
        this.movePlayer();
        this.updatePlayerShots(graphics);
        this.updatePlayerBombs(graphics);
        this.drawExplosion(graphics);
        this.drawHud(graphics);
        this.updateScorePopups(graphics);
        // Any health at or below 0 starts the death sequence, whatever caused it. Ten frames of
        // explosion follow, then the game-over state with the music stopped.
        if (this.playerHealth <= 0) {
          this.playerDying = true;
        }
        if (this.playerDying) {
          this.drawExplosionAt(graphics, this.playerX, this.playerY, this.deathFrame);
          this.deathFrame += 1;
          if (this.deathFrame > 9) {
            this.state = STATE_GAME_OVER;

            this.stopSound();
            this.playerHealth = 400;
            this.deathFrame = 0;
          }
        }
        break;
      case STATE_INTRO:
        try {
          graphics.setColor(2, 2, 56);
          graphics.fillRect(0, 0, 128, 46);
          graphics.fillRect(0, 158, 128, 50);
          graphics.setColor(2, 3, 111);
          graphics.fillRect(0, 46, 128, 40);
          graphics.fillRect(0, 118, 128, 40);
          graphics.setColor(2, 6, 153);
          graphics.fillRect(0, 78, 128, 40);
          graphics.setColor(2, 243, 248);
          // Only the first 5 starfield rows are used. Each streak moves 26 pixels left per frame,
          // and once fully off the left edge it returns at a random offset from 0 to 139 past the
          // right edge.
          for (int i = 0; i < 5; i++) {
            if (this.starfield[i][1] + this.getWidth() + 8 < 0) {
              this.starfield[i][1] = Math.abs(this.random.nextInt()) % 140;
            }
            graphics.drawLine(this.starfield[i][1] + this.getWidth(), this.starfield[i][0],
                this.starfield[i][1] + this.getWidth() + 26, this.starfield[i][0]);
            this.starfield[i][1] -= 26;
          }
          // After a 10-frame wait the title slides in from x -60 at 10 pixels per frame and stops
          // at 8. Then the second image slides from 190 to 95, and only after that does the text
          // start.
          if (this.introFrame == 10) {
            graphics.drawImage(this.titleSlideImage, this.slideX, 14, 0);
            this.slideX += 10;
            if (this.slideX > 8) {
              this.slideX = 8;
            }
            if (this.slideX == 8) {
              graphics.drawImage(this.hudFrameImage, this.slideTargetX, 98, 0);
              this.slideTargetX -= 10;
              if (this.slideTargetX < 95) {
                this.slideTargetX = 95;
                this.slideDone = true;
              }
            }
          } else {
            this.introFrame += 1;
          }
          // Text progress climbs by 1 per frame to 53, where all characters are shown.
          if (this.slideDone) {
            this.slideProgress += 1;
            if (this.slideProgress > 53) {
              this.slideProgress = 53;
            }
            this.drawIntroText(graphics, this.slideProgress);
          }
        } catch (Exception e) {
        }
        break;
      case STATE_MENU:
        // The menu text is drawn in black at four one-pixel offsets, then in white on top, which
        // gives it a dark outline.
        graphics.setColor(66, 243, 247);
        graphics.fillRect(0, 0, 128, 32);
        graphics.drawImage(this.mapBackground, 0, 32, 0);
        directGraphics.drawImage(this.mapBackground, 64, 32, 0, DirectGraphics.FLIP_HORIZONTAL);
        graphics.drawImage(this.openButtonImage, 0, 0, 0);
        graphics.setColor(0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(this.menuLabels[this.menuIndex], 49, 103, 0);
        graphics.drawString(this.menuLabels[this.menuIndex], 51, 103, 0);
        graphics.drawString(this.menuLabels[this.menuIndex], 50, 104, 0);
        graphics.drawString(this.menuLabels[this.menuIndex], 50, 101, 0);
        graphics.setColor(16777215);
        graphics.drawString(this.menuLabels[this.menuIndex], 50, 103, 0);
        break;
      case STATE_LOADING:
        this.clearScreen(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // When the loading state is re-entered after a game, loadStage is 7. Setting it back to 6
        // makes this frame rebuild the enemy tables, and the bar fills at once.
        if (this.loadStage >= 7) {
          this.loadStage = 6;
        }
        this.loadNextImages();
        graphics.setColor(232, 142, 35);
        graphics.drawString("加载中", 30, 60, 0);
        graphics.setColor(255, 255, 0);
        graphics.drawRect(20, 80, 79, 6);
        graphics.setColor(255, 66, 0);
        // After each batch the bar is 13 pixels per stage. Stage 6 gives the full 78, and stage 7
        // moves on to the intro.
        if (this.loadStage == 7) {
          graphics.fillRect(21, 81, 78, 5);
          this.state = STATE_INTRO;
        } else {
          graphics.fillRect(21, 81, this.loadStage * 13, 5);
        }
        break;
      case 5:
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        graphics.drawString("声音设置", 64, 40, Graphics.HCENTER | Graphics.TOP);
        if (this.soundEnabled) {
          graphics.drawString("声音      开", 64, 70, Graphics.HCENTER | Graphics.TOP);
        } else {
          graphics.drawString("声音      关", 64, 70, Graphics.HCENTER | Graphics.TOP);
        }
        break;
      case 6:
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("帮助", 64, 15, Graphics.HCENTER | Graphics.TOP);
        // Each line is drawn 15 pixels below the previous one, starting from line helpScroll.
        for (int i = 0 + this.helpScroll; i < this.helpLines.length; i++) {
          graphics.drawString(this.helpLines[i], 10, 30 + (i - this.helpScroll) * 15, 0);
        }
        break;
      case 7:
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("STUDIO.EXAMPLE", 64, 6, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("互联网在线集团:", 64, 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("明日在线今日再现", 64, 34, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("www.studio.example", 64, 48, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("客服电话：", 64, 62, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("000-00000000", 64, 76, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("support@", 64, 90, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("studio.example", 64, 104, Graphics.TOP | Graphics.HCENTER);
        break;
      case STATE_GAME_OVER:
        // Centres the banner using its own size. The screen stays up until any key returns to the
        // menu.
        graphics.drawImage(this.gameOverBanner,
            (this.getWidth() - this.gameOverBanner.getWidth()) / 2,
            (this.getHeight() - this.gameOverBanner.getHeight()) / 2, 0);
        break;
      default:
        break;
    }
  }

  @Override
  public void keyReleased(final int keyCode) {
    // Releases are ignored once the boss is dead, so held flags stay as they were. drawBoss clears
    // fire, aim and bomb itself for that reason.
    if (this.bossHealth > 0) {
      // Only the held keys are tracked. Aim, bomb and the menu keys take effect on press and need
      // no release.
      switch (keyCode) {
        case KEY_RIGHT:
          this.moveRightHeld = false;
          break;
        case KEY_LEFT:
          this.moveLeftHeld = false;
          break;
        case KEY_DOWN:
          this.moveDownHeld = false;
          break;
        case KEY_UP:
          this.moveUpHeld = false;
          break;
        case FullCanvas.KEY_NUM1:
          this.fireHeld = false;
          break;
        default:
          break;
      }
    }
  }

  public void movePlayer() {
    // Each held direction moves the player 8 pixels per frame. Vertical movement is clamped to 0
    // through 78, and the right edge is clamped using the player's 51-pixel width.
    if (this.moveUpHeld) {
      this.playerY -= 8;
      if (this.playerY < 0) {
        this.playerY = 0;
      }
    }
    if (this.moveDownHeld) {
      this.playerY += 8;
      if (this.playerY > 78) {
        this.playerY = 78;
      }
    }
    if (this.moveLeftHeld) {
      this.playerX -= 8;
      if (this.playerX < 0) {
        this.playerX = 0;
      }
    }
    if (this.moveRightHeld) {
      this.playerX += 8;
      if (this.playerX + 51 > this.getWidth()) {
        this.playerX = this.getWidth() - 51;
      }
    }
  }

  @Override
  public void keyPressed(final int keyCode) {
    // No key does anything while the boss is dead. The death sequence restores bossHealth to 600
    // before it returns to the menu, so keys work again there.
    if (this.bossHealth > 0) {
      switch (this.state) {
        // Any key skips the splash or the logo. It clears the same fields as the timed exit in
        // paint().
        case -10:
          this.state = 2;
          this.elapsedTime = 0;
          this.nowTime = 0;
          this.timerStarted = true;
          this.splashImage = null;
          System.gc();
          break;
        case 2:
          this.state = STATE_MENU;
          this.elapsedTime = 0;
          this.nowTime = 0;
          this.timerStarted = true;
          this.publisherLogoImage = null;
          System.gc();
          break;
        case 5:
          switch (keyCode) {
            // Softkey 2 discards the edit and softkey 1 keeps it. Left and right only toggle the
            // value being edited.
            case FullCanvas.KEY_SOFTKEY2:
              this.soundEnabled = this.soundDefaultOn;
              this.state = STATE_MENU;
              break;
            case FullCanvas.KEY_SOFTKEY1:
              this.soundDefaultOn = this.soundEnabled;
              this.state = STATE_MENU;
              break;
            case KEY_RIGHT:
            case KEY_LEFT:
              this.soundEnabled = !this.soundEnabled;
              break;
            default:
              break;
          }
          break;
        case 6:
          switch (keyCode) {
            case FullCanvas.KEY_SOFTKEY2:
              this.state = STATE_MENU;
              break;
            case FullCanvas.KEY_SOFTKEY1:
            case KEY_DOWN:
              if (this.helpScroll < 24) {
                this.helpScroll += 1;
              }
              break;
            case KEY_UP:
              if (this.helpScroll > 0) {
                this.helpScroll -= 1;
              }
              break;
            default:
              break;
          }
          break;
        case 7:
          if (keyCode == FullCanvas.KEY_SOFTKEY2) {
            this.state = STATE_MENU;
          }
          break;
        case STATE_MENU:
          switch (keyCode) {
            // Softkey 1 opens the selected item. Item 0 resumes play with no reset, item 1 starts
            // a new game through loading, items 2 to 4 open the settings, help and about screens,
            // and item 5 shuts the MIDlet down.
            case FullCanvas.KEY_SOFTKEY1:
              switch (this.menuIndex) {
                case 0:
                  this.state = STATE_PLAYING;
                  this.playTone(1, this.soundData, 1);
                  break;
                case 1:
                  this.state = STATE_LOADING;
                  this.playTone(1, this.soundData, 1);
                  this.gameStage = 0;
                  this.altAim = false;
                  break;
                case 2:
                  this.state = 5;
                  break;
                case 3:
                  this.state = 6;
                  break;
                case 4:
                  this.state = 7;
                  break;
                case 5:
                  ((FMidlet) this.midlet).destroyApp(true);
                  this.midlet.notifyDestroyed();
                  break;
                default:
                  break;
              }
              break;
            case KEY_RIGHT:
            case KEY_DOWN:
              if (this.menuIndex < 5) {
                this.menuIndex += 1;
              }
              break;
            case KEY_LEFT:
            case KEY_UP:
              if (this.menuIndex > this.menuMin) {
                this.menuIndex -= 1;
              }
              break;
            default:
              break;
          }
          break;
        case STATE_PLAYING:
          // Input is ignored while the player is dying.
          if (!this.playerDying) {
            switch (keyCode) {
              // Softkey 1 pauses: it stops the music and opens the menu with the resume item
              // selected and reachable.
              case FullCanvas.KEY_SOFTKEY1:
                this.state = STATE_MENU;
                this.stopSound();
                this.menuIndex = 0;
                this.menuMin = 0;
                break;
              case FullCanvas.KEY_SOFTKEY3:
              case FullCanvas.KEY_NUM5:
                this.altAim = !this.altAim;
                break;
              case KEY_RIGHT:
                this.moveRightHeld = true;
                break;
              case KEY_LEFT:
                this.moveLeftHeld = true;
                break;
              case KEY_DOWN:
                this.moveDownHeld = true;
                break;
              case KEY_UP:
                this.moveUpHeld = true;
                break;
              case FullCanvas.KEY_STAR:
                if (this.gameStage > 1) {
                  this.shieldOn = true;
                }
                break;
              case FullCanvas.KEY_NUM1:
                this.fireHeld = true;
                break;
              case FullCanvas.KEY_NUM7:
                // The bomb is paid for on the key press. It is launched on the next frame by
                // whichever draw method matches the aim mode.
                if (this.ammoCount > 0) {
                  this.bombQueued = true;
                  this.ammoCount -= 1;
                }
                break;
              default:
                break;
            }
          }
          break;
        case STATE_INTRO:
          // Any key skips the intro. It applies the same reset drawIntroText applies when the
          // intro ends on its own, so both paths start the level identically: scroll 2500, health
          // 1500, 40 bombs, player at (0, 40).
          this.textRevealStep = 12;
          this.state = STATE_PLAYING;
          this.introFrame = 0;
          this.reachedEnd = false;
          this.textRevealStep = 0;
          this.gameStage = 0;
          this.deathCounter = 0;
          this.deathStage = 0;
          this.bossHealth = 600;
          this.menuIndex = 1;
          this.menuMin = 1;
          this.restartFlag = true;
          this.ammoCount = 40;
          this.scrollX = 2500;
          this.playerHealth = 1500;
          this.slideProgress = 0;
          this.bossMode = false;
          this.playerHidden = false;
          this.textRevealStep = 0;
          this.score = 0;
          this.introFrame = 0;
          this.slideX = -60;
          this.slideTargetX = 190;
          this.slideDone = false;
          this.playerDying = false;
          this.reachedEnd = false;
          this.playerX = 0;
          this.playerY = 40;
          break;
        case STATE_GAME_OVER:
          // Any key leaves the game-over screen. The level tables are rebuilt later, when the next
          // start re-enters loading.
          this.state = STATE_MENU;
          this.gameStage = 0;
          this.bossHealth = 600;
          this.ammoCount = 40;
          this.scrollX = 2500;
          this.playerHealth = 1500;
          this.slideProgress = 0;
          this.textRevealStep = 0;
          this.score = 0;
          this.introFrame = 0;
          this.slideX = -60;
          this.slideTargetX = 190;
          this.slideDone = false;
          this.playerDying = false;
          this.playerX = 0;
          this.playerY = 40;
          this.menuIndex = 1;
          this.menuMin = 1;
          this.restartFlag = true;
          break;
        default:
          break;
      }
    }
  }

  public void drawShield(final Graphics graphics) {
    if (this.shieldFrame < 2) {
      graphics.drawImage(this.playerShieldA, this.playerX + 20, this.playerY + 20, 0);
      this.playerShieldWidth = 20;
    } else {
      graphics.drawImage(this.playerShieldB, this.playerX + 28, this.playerY + 20, 0);
      this.playerShieldWidth = 28;
    }
    this.shieldFrame += 1;
    if (this.shieldFrame > 4) {
      this.shieldFrame = 0;
    }
  }

  public void updateBunkerShells(final Graphics graphics) {
    if (directGraphics == null) {
      directGraphics = DirectUtils.getDirectGraphics(graphics);
    }
    for (int i = 0; i < 10; i++) {
      if (this.bunkerShells[i][2] == 1) {
        switch (this.bunkerShells[i][3]) {
          case 0:
            graphics.drawImage(this.tankShellImage, this.bunkerShells[i][0] - this.scrollX,
                this.bunkerShells[i][1], 0);
            this.bunkerShells[i][0] -= 6;
            this.bunkerShells[i][1] -= 10;
            break;
          case 1:
            graphics.drawImage(this.tankShellImage2, this.bunkerShells[i][0] - this.scrollX,
                this.bunkerShells[i][1], 0);
            this.bunkerShells[i][1] -= 16;
            break;
          case 2:
            directGraphics.drawImage(this.tankShellImage, this.bunkerShells[i][0] - this.scrollX,
                this.bunkerShells[i][1], 0, DirectGraphics.FLIP_HORIZONTAL);
            this.bunkerShells[i][0] += 6;
            this.bunkerShells[i][1] -= 10;
            break;
          default:
            break;
        }
        if (this.bunkerShells[i][3] == 1) {
          if (this.hitsPlayer(this.bunkerShells[i][0], this.bunkerShells[i][1], 10, 29)) {
            this.bunkerShells[i][2] = 0;
            this.playerHealth -= 20;
          }
        } else if (this.hitsPlayer(this.bunkerShells[i][0], this.bunkerShells[i][1], 10, 10)) {
          this.bunkerShells[i][2] = 0;
          this.playerHealth -= 20;
        }
        if (this.bunkerShells[i][0] - this.scrollX + 30 < 0
            || this.bunkerShells[i][0] - this.scrollX > this.getWidth()
            || this.bunkerShells[i][1] + 50 < 0
            || this.bunkerShells[i][1] > this.getHeight()) {
          this.bunkerShells[i][2] = 0;
        }
      }
    }
  }

  @Override
  public void hideNotify() {
    // Called when the canvas leaves the screen. A game in progress is paused into the menu with
    // the resume item reachable.
    if (this.state == STATE_PLAYING) {
      this.state = STATE_MENU;
      this.menuIndex = 0;
      this.menuMin = 0;
    }
  }

  public synchronized void setSoundEnabled(final boolean enabled) {
    this.soundEnabled = enabled;
  }

  public void stopSound() {
    if (this.sound != null) {
      this.sound.stop();
    }
  }

  public void disableSound() {
    this.setSoundEnabled(false);
  }

  public void playTone(final int priority, final byte[] data, final int loopCount) {
    if (this.soundEnabled) {
      try {
        // A sound that is still playing is replaced only by a request with higher priority.
        // Otherwise the old Sound is released, and a new one is created at gain 256 and started.
        if ((this.sound != null) && (this.sound.getState() == Sound.SOUND_PLAYING)) {
          if (priority > this.soundPriority) {
            this.sound.stop();
            this.sound.init(data, Sound.FORMAT_TONE);
            this.sound.play(loopCount);
            this.soundPriority = priority;
          }
        } else {
          if (this.sound != null) {
            this.sound.release();
          }
          this.sound = new Sound(data, Sound.FORMAT_TONE);
          this.sound.setGain(256);
          this.sound.play(1);
          this.soundPriority = priority;
        }
      } catch (Exception e) {
        // Any failure resets the priority, so the next request is not blocked by a stale value.
        this.soundPriority = 0;
      }
    }
  }

  public void playSound(final int priority, final String hexData, final int loopCount) {
    try {
      // Malformed hex makes hexToBytes throw. The exception is caught and printed here, and
      // nothing plays.
      this.playTone(priority, this.hexToBytes(hexData), loopCount);
    } catch (Exception exception) {
      System.out.print(exception.getMessage());
    }
  }

  public void vibrate() {
    if (this.soundEnabled) {
      try {
        // Vibration follows the sound setting. Any platform error is ignored.
        DeviceControl.startVibra(100, 300L);
      } catch (Exception e) {
      }
    }
  }

  private byte[] hexToBytes(final String hex) {
    final byte[] bytes = new byte[hex.length() / 2];
    // Each pair of characters becomes one byte, high digit first. Digits and uppercase letters are
    // recognised, and any other character is treated as a lowercase letter. For example, "1F"
    // gives 1 * 16 + 15 = 31. A string of odd length throws when its last character is read.
    for (int j = 0; j < hex.length(); j += 2) {
      final char low = hex.charAt(j + 1);
      int lowValue;
      if ((low >= '0') && (low <= '9')) {
        lowValue = low - 48;
      } else if ((low >= 'A') && (low <= 'Z')) {
        lowValue = low - 65 + 10;
      } else {
        lowValue = low - 97 + 10;
      }

      final char high = hex.charAt(j);
      int value;
      if ((high >= '0') && (high <= '9')) {
        value = lowValue + (high - 48) * 16;
      } else if ((high >= 'A') && (high <= 'Z')) {
        value = lowValue + (high - 65 + 10) * 16;
      } else {
        value = lowValue + (high - 97 + 10) * 16;
      }

      bytes[(j / 2)] = (byte) value;
    }

    return bytes;
  }

  public void updateJetBullets(final Graphics graphics) {
    for (int i = 0; i < 20; i++) {
      if (this.jetBullets[i][2] == 1) {
        // The bullet sprite holds two 4-pixel-high frames stacked together. An 11 by 4 clip shows
        // one frame, and shifting the image up 4 pixels shows the other on alternate frames.
        if (this.jetBullets[i][3] == 0) {
          graphics.setClip(this.jetBullets[i][0] - this.scrollX, this.jetBullets[i][1], 11, 4);
          graphics.drawImage(this.jetBulletImage, this.jetBullets[i][0] - this.scrollX,
              this.jetBullets[i][1], 0);
          graphics.setClip(0, 0, this.getWidth(), this.getHeight());
          this.jetBullets[i][3] = 1;
        } else {
          graphics.setClip(this.jetBullets[i][0] - this.scrollX, this.jetBullets[i][1], 11, 4);
          graphics.drawImage(this.jetBulletImage, this.jetBullets[i][0] - this.scrollX,
              this.jetBullets[i][1] - 4, 0);
          graphics.setClip(0, 0, this.getWidth(), this.getHeight());
          this.jetBullets[i][3] = 0;
        }
        // Jet bullets move 8 pixels left per frame in world x, are tested as 11 by 4 boxes after
        // the move, and cost 10 health.
        this.jetBullets[i][0] -= 8;
        if (this.hitsPlayer(this.jetBullets[i][0], this.jetBullets[i][1], 11, 4)) {
          this.jetBullets[i][2] = 0;
          this.playerHealth -= 10;
        }
        if (this.jetBullets[i][0] - this.scrollX + 11 < 0
            || this.jetBullets[i][0] - this.scrollX > this.getWidth()
            || this.jetBullets[i][1] + 4 < 0
            || this.jetBullets[i][1] > this.getHeight()) {
          this.jetBullets[i][2] = 0;
        }
      }
    }
  }

  public void updateSmallBullets(final Graphics graphics) {
    for (int i = 0; i < 20; i++) {
      if (this.sparks[i][2] == 1) {
        graphics.drawImage(this.smallBulletImage, this.sparks[i][0] - this.scrollX,
            this.sparks[i][1],
            0);
        // Sparks move 10 left and 6 up per frame in world x, are tested as 4 by 4 boxes, and cost
        // 5 health.
        this.sparks[i][0] -= 10;
        this.sparks[i][1] -= 6;
        if (this.hitsPlayer(this.sparks[i][0], this.sparks[i][1], 4, 4)) {
          this.sparks[i][2] = 0;
          this.playerHealth -= 5;
        }
        if (this.sparks[i][0] - this.scrollX + 6 < 0
            || this.sparks[i][0] - this.scrollX > this.getWidth()
            || this.sparks[i][1] + 6 < 0
            || this.sparks[i][1] > this.getHeight()) {
          this.sparks[i][2] = 0;
        }
      }
    }
  }

  public void updateEnemyBullets(final Graphics graphics) {
    if (directGraphics == null) {
      directGraphics = DirectUtils.getDirectGraphics(graphics);
    }
    for (int i = 0; i < 20; i++) {
      if (this.enemyBullets[i][2] == 1) {
        switch (this.enemyBullets[i][3]) {
          case 1:
            // Kind 1 bullets move 10 along each axis, or 16 straight up, and cost 5 health. The
            // upward shot uses a thin 1 by 10 box and the others use 4 by 4.
            switch (this.enemyBullets[i][4]) {
              case 0:
                graphics.drawImage(this.bulletAImage, this.enemyBullets[i][0] - this.scrollX,
                    this.enemyBullets[i][1], 0);
                this.enemyBullets[i][0] -= 10;
                this.enemyBullets[i][1] -= 10;
                break;
              case 1:
                graphics.drawImage(this.bulletBImage, this.enemyBullets[i][0] - this.scrollX,
                    this.enemyBullets[i][1], 0);
                this.enemyBullets[i][1] -= 16;
                break;
              case 2:
                directGraphics.drawImage(this.bulletAImage, this.enemyBullets[i][0] - this.scrollX,
                    this.enemyBullets[i][1], 0, DirectGraphics.FLIP_HORIZONTAL);
                this.enemyBullets[i][0] += 10;
                this.enemyBullets[i][1] -= 10;
                break;
              default:
                break;
            }
            if (this.enemyBullets[i][4] == 1) {
              if (this.hitsPlayer(this.enemyBullets[i][0], this.enemyBullets[i][1], 1, 10)) {
                this.enemyBullets[i][2] = 0;
                this.playerHealth -= 5;
              }
            } else if (this.hitsPlayer(this.enemyBullets[i][0], this.enemyBullets[i][1], 4, 4)) {
              this.enemyBullets[i][2] = 0;
              this.playerHealth -= 5;
            }
            break;
          case 2:
            // Kind 2 shots move 16 along each axis they travel on and cost 10 health. The upward
            // shot uses a 4 by 8 box and the diagonal ones 6 by 6.
            switch (this.enemyBullets[i][4]) {
              case 0:
                graphics.drawImage(this.bombImage2, this.enemyBullets[i][0] - this.scrollX,
                    this.enemyBullets[i][1],
                    0);
                this.enemyBullets[i][0] -= 16;
                this.enemyBullets[i][1] -= 16;
                break;
              case 1:
                graphics.drawImage(this.bombImage, this.enemyBullets[i][0] - this.scrollX,
                    this.enemyBullets[i][1], 0);
                this.enemyBullets[i][1] -= 16;
                break;
              case 2:
                directGraphics.drawImage(this.bombImage2, this.enemyBullets[i][0] - this.scrollX,
                    this.enemyBullets[i][1], 0, DirectGraphics.FLIP_HORIZONTAL);
                this.enemyBullets[i][0] += 16;
                this.enemyBullets[i][1] -= 16;
                break;
              default:
                break;
            }
            if (this.enemyBullets[i][4] == 1) {
              if (this.hitsPlayer(this.enemyBullets[i][0], this.enemyBullets[i][1], 4, 8)) {
                this.enemyBullets[i][2] = 0;
                this.playerHealth -= 10;
              }
            } else if (this.hitsPlayer(this.enemyBullets[i][0], this.enemyBullets[i][1], 6, 6)) {
              this.enemyBullets[i][2] = 0;
              this.playerHealth -= 10;
            }
            break;
          default:
            break;
        }
        // A bullet is removed once it is 16 pixels past any screen edge, whether or not it hit.
        if (this.enemyBullets[i][0] - this.scrollX + 16 < 0
            || this.enemyBullets[i][0] - this.scrollX > this.getWidth()
            || this.enemyBullets[i][1] + 16 < 0
            || this.enemyBullets[i][1] > this.getHeight()) {
          this.enemyBullets[i][2] = 0;
        }
      }
    }
  }

  /** Tests a world-space box against the player's hit box, which depends on the aim mode. */
  public boolean hitsPlayer(final int x, final int y, final int width, final int height) {
    int top;
    int bottom;
    // The player's hit box spans playerX + 18 to playerX + 41. Vertically it covers playerY + 7 to
    // + 23, or + 18 to + 41 in downward-aim mode. At (40, 40) in normal mode that is x 58 to 81
    // and y 47 to 63.
    if (this.altAim) {
      top = 18;
      bottom = 41;
    } else {
      top = 7;
      bottom = 23;
    }

    // x is converted from world to screen by subtracting scrollX. Nothing hits a dying player, so
    // the death sequence cannot be triggered twice.
    return (x - this.scrollX + width > this.playerX + 18)
        && (x - this.scrollX < this.playerX + 41)
        && (y < this.playerY + bottom)
        && (y + height > this.playerY + top)
        && (!this.playerDying);
  }

  public void drawIntroText(final Graphics graphics, final int progress) {
    final String[] ss = { "阿", "玛", "蒂", "斯", "，", "要", "夺", "取", "灵", "魂", "宝",
        "石", "，", "必", "须", "先", "摧", "毁", "人", "类", "和", "精", "灵", "的", "武",
        "装", "。" };
    String[] ss1 = { "好", "的", "明", "白", "了", "！" };
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.setColor(255, 255, 255);
    // One character appears per two progress steps, six per row, 14 pixels apart from (42, 14). At
    // progress 53 all 27 are shown; the last, index 26, sits at column 2 and row 4, which is (70,
    // 70).
    for (int i = 0; i < progress; i++) {
      graphics.drawString(ss[(i / 2)], 42 + (i / 2) % 6 * 14, 14 + (i / 2) / 6 * 14, 0);
    }
    // Once the text is complete, textRevealStep climbs by one per frame and reveals one reply
    // character every two steps. The first frame past 16 starts the game with the full reset.
    if (progress == 53) {
      this.textRevealStep += 1;
      if (this.textRevealStep > 16) {
        this.textRevealStep = 16;
        this.state = STATE_PLAYING;
        this.introFrame = 0;
        this.reachedEnd = false;
        this.textRevealStep = 0;
        this.gameStage = 0;
        this.deathCounter = 0;
        this.deathStage = 0;
        this.bossHealth = 600;
        this.menuIndex = 1;
        this.menuMin = 1;
        this.restartFlag = true;
        this.ammoCount = 40;
        this.scrollX = 2500;
        this.playerHealth = 1500;
        this.slideProgress = 0;
        this.bossMode = false;
        this.playerHidden = false;
        this.textRevealStep = 0;
        this.score = 0;
        this.introFrame = 0;
        this.slideX = -60;
        this.slideTargetX = 190;
        this.slideDone = false;
        this.playerDying = false;
        this.reachedEnd = false;
        this.playerX = 0;
        this.playerY = 40;
      }
      for (int j = 0; j < this.textRevealStep && j / 2 < ss1.length; j++) {
        // The reply characters sit on one row at y 92, 14 pixels apart from x 10. All six are
        // visible by step 12.
        graphics.drawString(ss1[(j / 2)], 10 + (j / 2) % 9 * 14, 172 + (j / 2) / 9 * 14 - 80, 0);
      }
    }
  }
}
