/*
 * Runs a full-screen canvas game with a paced loop thread: run() repaints about every 40 ms, and
 * paint() does both the game logic and the drawing for the current value of state. State 5 plays a
 * level through renderPlaying, and every other state (splash, loading, sound prompt, menu, help,
 * level setup, ending, score prompt, upload) goes through updateState. Level setup fills four
 * shared ObjectLists (characters, platforms, actors, effects), and each play frame updates,
 * collides and draws them in a fixed order. Key callbacks only raise and clear static flags, and
 * the screens read them as pressed/consumed pairs so a held key acts once. Progress is kept in the
 * "Mechanics" SaveStore record, and bonus scores leave through NicknameForm and ScoreSubmitter.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all game state is static and is read by static helpers, so only one instance is usable at
 * a time, and helpers may only draw after paint has stored its Graphics in graphics.
 */
public final class GameEngine
    extends FullCanvas implements Runnable, CommandListener {
  /**
   * Created in initResources; the sound prompt and the menu toggle load the "/in" resource into it
   * and start it, and shutdown and pauseGame stop it while soundOn is set.
   */
  public static SoundPlayer soundPlayer;
  /**
   * Slots 1 to 25 are filled from strings[index - 1] in loading steps 0 and 3, and slot 0 stays
   * null; so the message id given to drawWrappedText is one more than its strings index, e.g. id 4
   * shows strings[3].
   */
  public static final StringBuffer[] textBuffers = new StringBuffer[26];
  public static Font font;
  /**
   * Paging cursor of the help screen: the character offset where the next help page starts, taken
   * from drawWrappedText, which returns -1 once the last page is showing.
   */
  public int helpPageStart;
  /**
   * Last result of drawWrappedText for the message or popup on screen: a character offset while
   * more text remains, -1 on the last page; a confirming key copies it into pageStart to turn
   * the page.
   */
  public int nextPageStart;
  /**
   * Start offset passed to drawWrappedText for the current message; level setup and the
   * failed-level path reset it to 0 so a new message starts at its first word.
   */
  public static int pageStart;
  private static NicknameForm inputForm;
  private static ScoreSubmitter scores;
  /**
   * Read from and written to the save record, prefilled into NicknameForm, and replaced by the
   * form's text when the player confirms.
   */
  public static String playerName;
  /**
   * Supplies display switching and quit(); it must be set before the menu, the score prompt or the
   * form callback run.
   */
  public static Startup midlet;
  /**
   * Graphics of the paint call in progress; every static drawing helper draws through it, so they
   * may only run from inside paint.
   */
  public static Graphics graphics = null;
  /**
   * Loading progress: loadStep counts loading-screen frames from 0, one batch of resource work per
   * frame, and the screen ends once it passes loadTotal (6, set in initResources).
   */
  public static int loadStep = 0;
  public static int loadTotal = 0;
  private static Thread gameThread;
  /**
   * Loop condition of run; only shutdown clears it, and the thread then leaves after the frame in
   * progress.
   */
  public static boolean running = false;
  public static ImageLoader imageLoader;
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Screens with a static backdrop (sound prompt, menu, help, score prompt) draw it only while
   * this is set; menu and help clear it after drawing, and key handlers and enterMenu set it
   * again.
   */
  public static boolean needsRedraw;
  /**
   * Set by game action LEFT or by keys 1, 4 and 7 (the left key column); on the level intro panel
   * it steps the level down.
   */
  public static boolean leftHeld = false;
  /**
   * Set by game action RIGHT or by keys 3, 6 and 9 (the right key column); on the intro panel it
   * steps the level up.
   */
  public static boolean rightHeld = false;
  /**
   * Set by game action FIRE or key 5; the help screen pages on it, and fireConsumed makes one press
   * turn only one page.
   */
  public static boolean fireHeld = false;
  /**
   * Soft-key state: the Pressed flags are set on press and any key release clears all four; the
   * Handled flags mark that the current press has already acted, so the play screen does not act
   * on it again.
   */
  public static boolean leftSoftPressed = false;
  public static boolean rightSoftPressed = false;
  public static boolean leftSoftHandled = false;
  public static boolean rightSoftHandled = false;
  /**
   * Indexed by digit 0 to 9, set on press and cleared on release; keyConsumed at the same index
   * records that a screen has already acted, so a held key triggers its action only once.
   */
  public static boolean[] keyPressed;
  public static boolean[] keyConsumed;
  /**
   * Digits whose devices fired during the current updateCharacters pass; they are copied into
   * keyConsumed only after the whole pass, so every device that shares a digit fires on the same
   * frame, not only the first one found.
   */
  public static boolean[] digitsFired;
  /**
   * Consumed partners of fireHeld, leftHeld and rightHeld; the game-action releases clear them, so
   * a held key acts once per press.
   */
  public static boolean fireConsumed = false;
  public static boolean leftConsumed = false;
  public static boolean rightConsumed = false;
  /**
   * Timing: frameStartTime and currentTime bracket one repaint in run, and the splash reads
   * currentTime; fpsWindowStart and fps count frames inside a one-second window.
   */
  public static long frameStartTime;
  public static long currentTime;
  public static long gameStartTime;
  public static long fpsWindowStart;
  public static int fps;
  /**
   * Screen selector read by paint: 0 splash, 1 sound prompt, 3 menu, 4 level setup, 5 playing, 6
   * ending, 7 help, 8 loading, 9 score prompt, 10 uploading.
   */
  public static byte state;
  /**
   * True from level setup until the run ends; while it is set, the menu's start option returns to
   * state 5 with the current lists instead of rebuilding the level.
   */
  public static boolean inLevel;
  public static Random random;
  /**
   * Number of option lines the menu shows: setMenuMode sets 4 for mode 0, and drawing mode 1
   * recounts it every frame.
   */
  public static byte menuLines;
  /**
   * 0 is the main menu; 1 is the mode list, reached from option 1 once unlockedStage is above 0.
   */
  public static int menuMode;
  public static Image titleImage;
  public static Image spriteSheet;
  /**
   * Counts 3, 2, 1, 0 and wraps back to 3 in each play frame; the upload screen uses its own
   * countdown of it to advance its animation every fourth frame.
   */
  public static byte animTimer;
  /**
   * Shared counter: menu and upload count it down and wrap to 400, play counts it up and wraps
   * after 100, and enterMenu sets it to 300.
   */
  public static int timer;
  /**
   * 101 random values in [0, screenWidth) at indices 1 to 100, with index 0 left at 0; backgrounds
   * and the ending read them as fixed pseudo-random positions and sizes.
   */
  public static int[] particles;
  /**
   * Shared scratch offset: the sprite-sheet x of menu number glyphs, and the frame offset of the
   * upload animation; level 30 sets it to screenHeight.
   */
  public static int textOffset;
  /**
   * 0, 1 or 2. Setting up level 18 raises it to 1, which opens the menu's mode list. Setting up
   * level 30 raises it to 2, which adds the third mode line and level stepping on the intro panel.
   * It is saved with progress.
   */
  public static int unlockedStage;
  /**
   * Value of lives when setup finishes; a failed level and popup 16 restore lives from it.
   */
  public static int startLives;
  /**
   * Compared with requiredLives when the field empties to decide whether the level is passed,
   * drawn as a digit on the bouncing HUD icon, and saved; in the bonus levels, reaching 0 ends the
   * run.
   */
  public static int lives;
  /**
   * Robots put on the field by trySpawn that are still there; removing a dead character in a
   * campaign level decrements it, and trySpawn caps it at 4.
   */
  public static int spawnCount;
  /**
   * Minimum to pass: 2 for levels 0 to 5, 4 from level 6 on, 1 in level 99; setup raises lives to
   * at least this value.
   */
  public static int requiredLives;
  /**
   * Robots still to release this level, starting equal to lives; a campaign level can only end
   * once both this and spawnCount are 0.
   */
  public static int spawnsLeft;
  /**
   * End-of-level timer: set to 32 when the field empties, counted down to 1, where the result is
   * applied; 0 means it is not running.
   */
  public static int countdown;
  /**
   * Intro panel switch: 64 after setup and 0 once dismissed, or from the start for levels 29, 99
   * and 100. While it is above 0, trySpawn, the restart key and the soft-key exits to the menu are
   * held back.
   */
  public static int panelTimer;
  /**
   * Horizontal speed and position of the sliding level panel; on the ending screen panelX is
   * instead the x of the moving picture.
   */
  public static int panelVelocity;
  public static int panelX;
  /**
   * Id of the message box shown over play, -1 for none; level setup also borrows it briefly as
   * scratch while splitting the level number into digits.
   */
  public static int pendingMessage;
  /**
   * Id of the confirm popup over play: key 0 raises 15, and 16 has its own confirm branch; -1 when
   * no popup is open.
   */
  public static int popupId;
  /**
   * Set when a popup is confirmed. The next successful end then keeps the same level, the next
   * setup drops its message and clears this flag, and key 0 cannot reopen the popup until then.
   */
  public static boolean skipAdvance;
  /**
   * Set by a kind-6 actor once it has blown up its linked platform.
   */
  public static boolean stageDone;
  /**
   * Bounce of the lives icon at the bottom left: its y, its vertical speed, and the launch speed
   * for the next landing, which moves one step toward 0 at each landing.
   */
  public static int livesIconY;
  public static int livesIconVelocity;
  public static int livesIconBounce;
  /**
   * Screen position of the top-left corner of the 128x128 playfield: (screenWidth >> 1) - 64 and
   * the same for the height, e.g. 24 on a 176-pixel-wide screen. Object coordinates are relative
   * to the playfield and are shifted by these when drawn.
   */
  public static int viewOffsetY;
  public static int viewOffsetX;
  /**
   * Bonus score as six decimal digits, with index 0 the most significant; addScore carries between
   * them, and computeScore turns them into a number and a text.
   */
  public static int[] scoreDigits;
  public static int scoreValue;
  public static String scoreText;
  public static Image[] images;
  public static Image footerImage;
  public Enemy2 currentSprite;
  public Widget currentPlatform;
  public Enemy currentActor;
  /**
   * Background style 1 to 5, chosen per level and drawn first in every play frame.
   */
  public static int levelType;
  /**
   * Object lists rebuilt at each setup: characters holds robots and numbered devices, platforms
   * the Widgets, actors the Enemy objects, and effects the short-lived Bullet animations. The
   * update loops walk them backwards, so removing the current index does not skip an entry.
   */
  public static ObjectList characters;
  public static ObjectList platforms;
  public static ObjectList actors;
  public static ObjectList effects;
  /**
   * Read from the first int of the save record and used as the start level; saveProgress sets it
   * to a campaign level and writes it into that same slot, so the last saved level is the start.
   */
  public static int bestLevel;
  /**
   * Current level: 0 to 30 in the campaign, 99 and 100 for the two extra modes; values of 99 and
   * above switch the scoring, the HUD and the end rules.
   */
  public static int level;
  /**
   * Set when an extra mode is entered from the menu, so the next setup zeroes the score once and
   * clears the flag; rebuilds after that keep the score.
   */
  public static boolean levelChanged;
  /**
   * Sprite-sheet x offsets (digit times 8) of the two digits drawn on the intro panel, taken from
   * level + 10.
   */
  public static int digitOffset1;
  public static int digitOffset2;
  public static boolean soundOn = true;
  /**
   * Key codes of the left and right soft keys; keyPressed compares incoming codes with them, and a
   * value of 0 disables the check.
   */
  public static int leftSoftKey = -6;
  public static int rightSoftKey = -7;
  /**
   * UI texts. Entry i is copied into textBuffers[i + 1] while loading and drawn from there;
   * drawWrappedText wraps at spaces and starts a new line at ';'.
   */
  public static final String[] strings = {
      "开始游戏", "帮助", "退出",
      "帮助你的 小机械人 穿过各种 场景， 使用 各种道具躲 避危险和死亡 。工具可能 是任何形式 和形状，所 有的道具的 头部标明 数字，按此 数字操作工 具。如何快 速过关是一个 挑战。使用 0键重新开 始一个地图 。汉化: TL_MING HANTEAM ",
      "激活声音?", "是", "否", "声音:开", "声音:关",
      "此版本是一 个时间限制 的版本，仅 供参考[注 非 TL_MING 修改，而是 此英文原版 如此]. 汉化者 TL_MING @HANTEAM.", "打开门让所 有的小机械 人通过.", "放置机械人 错位,重新 玩过?", "使用“停下 道具”避免 小机械人粉 碎，你需要 保存至少2 个机械小人 。", "你需要保存 至少2个机 械小人",
      "重新开始本 关?", "再试一次?", "从现在开始 让所有小人 存活", "感谢玩机械 小人,开发 Brightsoft ,汉化: TL_MING @HANTEAM",
      "上传分数至 rumblex.com?", "你激活了一 个迷你游戏 .现在可以 在主菜单进 入游戏", "泡泡枪",
      "BEAMUP", "返回", "小机械人","菜单"};

  /**
   * Starts on the splash screen with no level running; graphics and the thread stay null until
   * paint and initGame supply them.
   */
  public GameEngine() throws IOException {
    GameEngine.inLevel = false;
    GameEngine.state = 0;
    needsRedraw = true;
    // Seeded from gameStartTime as it stands at construction; the particle values created in
    // initResources come from this generator.
    random = new Random(gameStartTime);
    graphics = null;
    gameThread = null;
  }

  /**
   * Called once per iteration of run; state 5 goes to renderPlaying, and every other state goes to
   * updateState, which both draws and handles input.
   */
  public final void paint(Graphics g) {
    // Stored statically so the helpers can draw through it; it is only valid during this call.
    graphics = g;
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    if (state == 5) {
      renderPlaying();
      return;
    }
    updateState();
  }

  /**
   * Must run before the first frame: it measures the screen, creates the image loader, configures
   * the score service once, restores saved progress and starts the loop thread.
   */
  public final synchronized void initGame() {
    screenWidth = this.getWidth();
    screenHeight = this.getHeight();
    gameStartTime = System.currentTimeMillis();
    imageLoader = new ImageLoader("/pal");
    // The submitter is created and configured only once, even if initGame runs again.
    if (scores == null) {
      scores = new ScoreSubmitter();
      ScoreSubmitter.setClientId(1);
      ScoreSubmitter.setPassword("YOUR_SERVICE_PASSWORD");
      ScoreSubmitter.setGameId(38);
    }
    // Progress is read before the thread starts, so bestLevel, lives and unlockedStage are in
    // place before any menu frame.
    loadSave();
    startThread();
  }

  /**
   * Starts at most one loop thread; a later call while gameThread is set does nothing.
   */
  private void startThread() {
    if (gameThread == null) {
      gameThread = new Thread(this);
      running = true;
      needsRedraw = true;
      gameThread.start();
    }
  }

  /**
   * Frame loop: repaint followed by serviceRepaints blocks until paint has run, so each iteration
   * is one logic-and-draw step, after which the thread sleeps to hold a period of about 40 ms.
   */
  public final void run() {
    fpsWindowStart = System.currentTimeMillis();
    while (running) {
      frameStartTime = System.currentTimeMillis();
      this.repaint();
      this.serviceRepaints();
      currentTime = System.currentTimeMillis();
      // fps counts frames since the last one-second mark and restarts from 0 at each mark.
      if (currentTime - fpsWindowStart > 1000l) {
        fpsWindowStart = System.currentTimeMillis();
        fps = 0;
      }
      else {
        fps++;
      }
      int sleepTime;
      // Example: a frame that took 15 ms sleeps 25 ms, giving a 40 ms period; a frame that took 38
      // ms or more sleeps only 2 ms, so other threads still get time.
      if (currentTime - frameStartTime < 38l) {
        sleepTime =
            (int) (40 - (currentTime - frameStartTime));
      }
      else {
        sleepTime = 2;
      }
      try {
        Thread.sleep(sleepTime);
      }
      catch (InterruptedException ex) {}
    }
  }

  /**
   * Each case draws its screen and reads the input flags; a change of state takes effect on the
   * next frame, since paint calls this method once.
   */
  private void updateState() {
    switch (state) {
      case 0: /* splash */
        // The splash and loading screens read the canvas size again on every frame.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        try {
          // Centred by subtracting 36 and 22 from the screen centre; if the image cannot be read,
          // the exception is ignored and the splash stays white.
          graphics.drawImage(Image.createImage("/lg"), (screenWidth >> 1) - 36,
                             (screenHeight >> 1) - 22, 0);
        }
        catch (IOException ex) {}
        // Two seconds after gameStartTime the resources are allocated and the loading screen takes
        // over; currentTime is the stamp run took after the previous frame.
        if (currentTime - gameStartTime > 2000l) {
          initResources();
          state = 8;
          return;
        }
        break;
      case 1:
        // Sound prompt: the backdrop and both soft-key labels are redrawn on every frame while
        // needsRedraw is set, since this case never clears it.
        if (needsRedraw) {
          graphics.setColor(219, 222, 222);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.setColor(255, 255, 255);
          graphics.fillRect(101, 0, screenWidth - 101, 16);
          graphics.drawImage(titleImage, 0, 0, 20);
          graphics.setColor(0, 0, 0);
          graphics.drawLine(0, 16, screenWidth, 16);
          // The clip limits the images[2] draw to a 16x16 cell at the screen centre.
          graphics.setClip((screenWidth >> 1) - 8, screenHeight >> 1, 16, 16);
          graphics.drawImage(images[2], (screenWidth >> 1) - 8, screenHeight >> 1, 20);
          drawText(textBuffers[5].toString(), (screenHeight >> 1) + 20);
          drawText("汉化 TL_MING", (screenHeight >> 1) - 45);
          drawText("@HANTEAM", (screenHeight >> 1) - 30);
          int footerY = screenHeight - 16;
          drawPanel(1, footerY, screenWidth - 2, 14, false);
          // Both soft-key labels are cut from the sprite sheet by clipping and offsetting the
          // whole sheet.
          graphics.setClip(5, footerY + 3, 16, 8);
          graphics.drawImage(spriteSheet, -75, footerY + 3, 20);
          graphics.setClip(1 + (screenWidth - 20), footerY + 3, 13, 8);
          graphics.drawImage(spriteSheet, 1 + (screenWidth - 20) - 80, footerY - 5, 20);
        }
        // Left soft key: sound on. The load and the wait for readiness run inside paint, so no
        // frame is drawn until the player reports ready.
        if (leftSoftPressed) {
          // soundOn is set just before the test, so this path always starts the track.
          soundOn = true;
          if (soundOn) {
            soundPlayer.load("/in", (byte) 0);
            while (!soundPlayer.isReady()) {
              ;
            }
            soundPlayer.play( -1);
          }
          helpPageStart = 0;
          enterMenu();
        }
        // Right soft key: go to the menu with sound off.
        if (rightSoftPressed) {
          soundOn = false;
          helpPageStart = 0;
          enterMenu();
        }
        break;
      // Main menu and mode list.
      case 3: { /* menu */
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Backdrop, box and border tiles are drawn once per needsRedraw; the option lines are
        // redrawn over them every frame.
        if (needsRedraw) {
          graphics.setColor(219, 222, 222);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.setColor(255, 255, 255);
          graphics.fillRect(101, 0, screenWidth - 101, 16);
          graphics.drawImage(titleImage, 0, 0, 20);
          graphics.setColor(0, 0, 0);
          graphics.drawLine(0, 16, screenWidth, 16);
          int boxX = (screenWidth >> 1) - 60;
          int boxY = (screenHeight >> 1) - 32;
          drawPanel(boxX, boxY, 120, 80, false);
          boxY -= 12;
          int column = 14;
          // 14 tiles 8 pixels apart along the top edge of the 120-wide box, each clipped to 16x12
          // from images[2]; the two end caps follow.
          while (--column >= 0) {
            graphics.setClip(boxX + (column << 3), boxY, 16, 12);
            graphics.drawImage(images[2], boxX + (column << 3) - 62, boxY, 20);
          }
          graphics.setClip(boxX, boxY, 4, 12);
          graphics.drawImage(images[2], boxX - 61, boxY, 20);
          graphics.setClip(boxX + 116, boxY + 1, 5, 11);
          graphics.drawImage(images[2], boxX + 116 - 75, boxY - 19, 20);
          needsRedraw = false;
        }
        // Counts down and wraps to 400.
        if (timer > 0) {
          timer--;
        }
        else {
          timer = 400;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Origin of the option lines, relative to the screen centre.
        int optionX = (screenWidth >> 1) - 46;
        int optionY = (screenHeight >> 1) - 16;
        switch (menuMode) {
          // Main menu: each line gets a sprite-sheet glyph at textOffset 8, 16, 24 and 32, the
          // same 8-pixel cells the play screen uses for digits, so the lines carry the keys 1 to 4
          // handled below; the third line shows the sound-on or sound-off text.
          case 0:
            drawText(textBuffers[25].toString(), optionY - 26);
            textOffset = 8;
            graphics.setClip(optionX, optionY, 8, 8);
            graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
            textOffset += 8;
            drawText(textBuffers[1].toString(), optionY);
            optionY += 12;
            graphics.setClip(optionX, optionY, 8, 8);
            graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
            textOffset += 8;
            drawText(textBuffers[2].toString(), optionY);
            optionY += 12;
            graphics.setClip(optionX, optionY, 8, 8);
            graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
            textOffset += 8;
            if (soundOn) {
              drawText(textBuffers[8].toString(), optionY);
            }
            else {
              drawText(textBuffers[9].toString(), optionY);
            }
            optionY += 12;
            graphics.setClip(optionX, optionY, 8, 8);
            graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
            textOffset += 8;
            drawText(textBuffers[3].toString(), optionY);
            break;
          // Mode list: textOffset still advances by 8 over lines that are not drawn, so each line
          // keeps the glyph of its key, 1 to 4; optionY gets 6 extra pixels after the first line.
          case 1:
            drawText(textBuffers[1].toString(), optionY - 26);
            textOffset = 8;
            graphics.setClip(optionX, optionY, 8, 8);
            graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
            textOffset += 8;
            drawText(textBuffers[24].toString(), optionY);
            // Counts the lines drawn, starting from the first one.
            menuLines = 1;
            optionY += 6;
            if (unlockedStage > 0) {
              optionY += 12;
              graphics.setClip(optionX, optionY, 8, 8);
              graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
              drawText(textBuffers[21].toString(), optionY);
              menuLines++;
            }
            textOffset += 8;
            if (unlockedStage > 1) {
              optionY += 12;
              graphics.setClip(optionX, optionY, 8, 8);
              graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
              drawText(textBuffers[22].toString(), optionY);
              menuLines++;
            }
            textOffset += 8;
            optionY += 12;
            graphics.setClip(optionX, optionY, 8, 8);
            graphics.drawImage(spriteSheet, optionX - textOffset, optionY, 20);
            textOffset += 8;
            drawText(textBuffers[23].toString(), optionY);
            menuLines ++;
            break;
        }

        switch (menuMode) {
          case 0:
            // Key 1: with the mode list unlocked it opens that list; otherwise it starts or
            // resumes the campaign.
            if (keyPressed[1] && !keyConsumed[1]) {
              keyConsumed[1] = true;
              needsRedraw = true;
              if (unlockedStage > 0) {
                setMenuMode(1);
              }
              else if (!inLevel) {
                lives = 4;
                GameEngine.level = GameEngine.bestLevel;
                levelChanged = true;
                state = 4;
              }
              else {
                state = 5;
              }
            }
            // Key 2 opens help at its first page.
            if (keyPressed[2] && !keyConsumed[2]) {
              keyConsumed[2] = true;
              needsRedraw = true;
              helpPageStart = 0;
              state = 7;
              timer = 0;
            }
            // Key 3 toggles sound, stopping the player or loading and restarting "/in" with the
            // same busy wait as the sound prompt.
            if (keyPressed[3] && !keyConsumed[3]) {
              keyConsumed[3] = true;
              needsRedraw = true;
              soundOn = !soundOn;
              if (!soundOn) {
                soundPlayer.stop();
              }
              else {
                soundPlayer.load("/in", (byte) 0);
                while (!soundPlayer.isReady()) {
                  ;
                }
                soundPlayer.play( -1);
              }
            }
            // Key 4 quits through the midlet.
            if (keyPressed[4] && !keyConsumed[4]) {
              keyConsumed[4] = true;
              needsRedraw = true;
              midlet.quit();
            }
            break;
          case 1:
            // Key 1 in the mode list: start or resume the campaign, as in the main menu.
            if (keyPressed[1] && !keyConsumed[1]) {
              keyConsumed[1] = true;
              needsRedraw = true;
              if (!inLevel) {
                lives = 4;
                GameEngine.level = GameEngine.bestLevel;
                levelChanged = true;
                state = 4;
              }
              else {
                state = 5;
              }
            }
            // Key 2 sets up extra mode 99, with levelChanged so its score starts at zero.
            if (keyPressed[2] && !keyConsumed[2]) {
              keyConsumed[2] = true;
              needsRedraw = true;
              level = 99;
              levelChanged = true;
              state = 4;
            }
            // Key 3 sets up extra mode 100 the same way.
            if (keyPressed[3] && !keyConsumed[3]) {
              keyConsumed[3] = true;
              needsRedraw = true;
              level = 100;
              levelChanged = true;
              state = 4;
            }
            // Key 4 returns to the main menu.
            if (keyPressed[4] && !keyConsumed[4]) {
              keyConsumed[4] = true;
              needsRedraw = true;
              setMenuMode(0);
            }
            break;
        }
        break;
      }
      // Level setup: resets shared play state, builds the objects for the current level, and hands
      // over to play (or to the ending for level 30) on the next frame.
      case 4: { /* init */
        // All objects of the previous level are dropped before the new ones are built; the gc call
        // follows so the freed objects can be collected first.
        clearLists();
        System.gc();
        viewOffsetX = (screenWidth >> 1) - 64;
        viewOffsetY = (screenHeight >> 1) - 64;
        countdown = 0;
        panelTimer = 64;
        panelVelocity = 0;
        // The intro panel starts at the right edge and springs toward the centre in renderPlaying.
        panelX = screenWidth;
        animTimer = 0;
        inLevel = true;
        // The lives icon starts on the floor with an upward speed of 8 and a landing bounce of 6.
        livesIconY = screenHeight - 20;
        livesIconVelocity = -8;
        livesIconBounce = -6;
        needsRedraw = true;
        leftHeld = false;
        rightHeld = false;
        spawnCount = 0;
        // A campaign level needs 2 robots below level 6 and 4 from level 6 on.
        if (level < 6) {
          requiredLives = 2;
        }
        else {
          requiredLives = 4;
        }
        // Extra modes: the score is zeroed only on the first setup after entry, and the intro
        // panel is skipped and parked at the centre.
        if (level > 98) {
          if (levelChanged) {
            int index = 6;
            while (--index >= 0) {
              scoreDigits[index] = 0;
            }
            levelChanged = false;
          }
          panelTimer = 0;
          panelX = (screenWidth >> 1) - 56;
        }
        // Never start with fewer than required; e.g. lives 2 on level 7 becomes 4.
        if (lives < requiredLives) {
          lives = requiredLives;
        }
        // startLives and spawnsLeft are copied after the minimum has been applied; a level case
        // may still change lives below.
        startLives = lives;
        spawnsLeft = lives;
        // Play starts on the next frame unless a level case sets another state, as level 30 does.
        state = 5;
        nextPageStart = 0;
        pageStart = 0;
        popupId = -1;
        // Level number digits: level 5 gives 15, so digitOffset2 = 5 << 3 = 40 and digitOffset1 =
        // 1 << 3 = 8; level 99 gives 109, offsets 72 and 0. Adding 10 keeps the quotient non-zero,
        // so digitOffset1 is always updated.
        pendingMessage = level + 10;
        digitOffset2 = pendingMessage % 10 << 3;
        pendingMessage /= 10;
        if (pendingMessage != 0) {
          digitOffset1 = pendingMessage % 10 << 3;
        }
        // The scratch value is cleared before the level cases, which may set a real message id.
        pendingMessage = -1;
        switch (level) {
          // Level 0. Each level adds its actors first: kind 0 at -(24 + viewOffsetX) and kind 1 at
          // 152 + viewOffsetX, which draw outside the visible screen. Widgets in playfield
          // coordinates follow, then numbered devices. Kind 0 actors are skipped in the robot
          // collision of updateActors, and kind 1 ones remove any robot they touch.
          case 0:
            levelType = 1;
            actors.add(new Enemy( -(24 + viewOffsetX), 41, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 41, 0, 0, (byte) 1, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 43, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 0, 128, 28, 4, (byte) 5));
            platforms.add(new Widget(0, 75, 128, 53, 4, (byte) 5));
            // Three kind-7 devices on key 5; updateCharacters turns robots around at a kind-7
            // device while the device is in state 1, and the middle one starts in that state.
            currentSprite = new Enemy2(22, 28, 0, 0, (byte) 7, 1, 5);
            currentSprite.targetY = 75;
            characters.add(currentSprite);
            currentSprite = new Enemy2(64, 28, 0, 0, (byte) 7, 1, 5);
            currentSprite.targetY = 75;
            currentSprite.state = 1;
            currentSprite.altY = 75;
            characters.add(currentSprite);
            currentSprite = new Enemy2(106, 28, 0, 0, (byte) 7, 1, 5);
            currentSprite.targetY = 75;
            characters.add(currentSprite);
            // Shows message 11 (strings[10]) over the first frames.
            pendingMessage = 11;
            break;
          case 1:
            levelType = 1;
            actors.add(new Enemy( -(24 + viewOffsetX), 41, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 41, 0, 0, (byte) 1, 5));
            actors.add(new Enemy(0, 43, 1, 0, (byte) 2, -1));
            // A kind-3 actor: a robot touching it gets a Bullet of kind 3 and dies, in
            // updateActors.
            actors.add(new Enemy(72, 16, 0, 64, (byte) 3, 6));
            platforms.add(new Widget(0, -16, 128, 32, 4, (byte) 5));
            platforms.add(new Widget(0, 64, 128, 80, 4, (byte) 5));
            characters.add(new Enemy2(56, 43, 0, 0, (byte) 1, 1, 5));
            pendingMessage = 13;
            break;
          case 2:
            levelType = 1;
            actors.add(new Enemy( -(24 + viewOffsetX), 61, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 43, 0, 0, (byte) 1, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 43, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, -16, 128, 24, 4, (byte) 5));
            platforms.add(new Widget(0, 82, 72, 128, 4, (byte) 5));
            platforms.add(new Widget(100, 64, 28, 64, 4, (byte) 5));
            characters.add(new Enemy2(53, 61, 0, 0, (byte) 1, 1, 5));
            // A kind-2 device on key 4: in state 2 it takes the first robot that touches it as
            // that robot's target and moves to state 3.
            currentSprite = new Enemy2(104, 43, 0, 0, (byte) 2, 1, 4);
            currentSprite.homeY = 9;
            currentSprite.altY = 9;
            currentSprite.targetX = 30;
            currentSprite.targetY = 54;
            characters.add(currentSprite);
            break;
          case 3:
            // Level 3: a kind-3 device on key 5; in state 2 it sends one resting robot toward
            // (targetX, targetY) = (104, 12).
            levelType = 3;
            actors.add(new Enemy( -(24 + viewOffsetX), 43, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 43, 0, 0, (byte) 1, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 43, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 0, 128, 8, 3, (byte) 4));
            platforms.add(new Widget(0, 64, 72, 16, 4, (byte) 5));
            platforms.add(new Widget(100, 64, 28, 64, 3, (byte) 4));
            platforms.add(new Widget(0, 96, 128, 32, 0, (byte) 3));
            currentSprite = new Enemy2(53, 43, 0, 0, (byte) 3, 1, 5);
            currentSprite.altY = 53;
            currentSprite.altY = 41;
            currentSprite.targetX = 104;
            currentSprite.targetY = 12;
            characters.add(currentSprite);
            break;
          case 4:
            levelType = 3;
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 80, 0, 0, (byte) 1, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(96, 66, 0, 96, (byte) 3, 6));
            platforms.add(new Widget(120, 0, 8, 34, 0, (byte) 1));
            platforms.add(new Widget(0, 34, 128, 32, 4, (byte) 5));
            platforms.add(new Widget(0, 96, 128, 32, 3, (byte) 4));
            platforms.add(new Widget(0, 66, 16, 30, 0, (byte) 1));
            // Level 4: a kind-4 device moves a robot that touches it while in state 1 to (altX,
            // altY), here (20, 72).
            currentSprite = new Enemy2(96, 10, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 20;
            currentSprite.altY = 72;
            currentSprite.targetX = 20;
            currentSprite.targetY = 72;
            characters.add(currentSprite);
            characters.add(new Enemy2(80, 75, 0, 0, (byte) 1, 1, 4));
            break;
          case 5:
            levelType = 1;
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 80, 0, 0, (byte) 1, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(120, 0, 8, 34, 0, (byte) 1));
            platforms.add(new Widget(0, 34, 128, 16, 4, (byte) 5));
            platforms.add(new Widget(0, 96, 56, 32, 0, (byte) 1));
            platforms.add(new Widget(96, 96, 32, 32, 3, (byte) 4));
            platforms.add(new Widget(0, 50, 8, 45, 4, (byte) 5));
            currentSprite = new Enemy2(56, 10, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 56;
            currentSprite.altY = 52;
            currentSprite.targetX = 56;
            currentSprite.targetY = 52;
            characters.add(currentSprite);
            // A kind-5 device on key 5, with its own alt and target points.
            currentSprite = new Enemy2(14, 75, 0, 0, (byte) 5, 1, 5);
            currentSprite.altX = 48;
            currentSprite.altY = 104;
            currentSprite.targetX = 104;
            currentSprite.targetY = 72;
            characters.add(currentSprite);
            break;
          case 6:
            levelType = 1;
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 80, 0, 0, (byte) 1, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 36, 50, 16, 4, (byte) 5));
            platforms.add(new Widget(76, 36, 52, 16, 4, (byte) 5));
            platforms.add(new Widget(0, 52, 16, 48, 3, (byte) 4));
            platforms.add(new Widget(0, 100, 74, 28, 4, (byte) 5));
            platforms.add(new Widget(74, 112, 30, 16, 2, (byte) 3));
            platforms.add(new Widget(104, 110, 24, 28, 3, (byte) 4));
            characters.add(new Enemy2(36, 15, 0, 0, (byte) 1, 1, 5));
            // Level 6: a kind-6 device on key 4; message 17 is shown at the start.
            currentSprite = new Enemy2(79, 15, 0, 0, (byte) 6, 1, 4);
            currentSprite.altX = 79;
            currentSprite.altY = 42;
            currentSprite.targetX = 79;
            currentSprite.targetY = 104;
            characters.add(currentSprite);
            pendingMessage = 17;
            break;
          case 7:
            // Level 7 has no kind-2 actor, only the kind-0 and kind-1 pair.
            levelType = 2;
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 93, 0, 0, (byte) 1, 5));
            platforms.add(new Widget(0, 28, 40, 118, 0, (byte) 1));
            platforms.add(new Widget(80, 0, 48, 69, 4, (byte) 5));
            platforms.add(new Widget(80, 117, 48, 11, 4, (byte) 5));
            currentSprite = new Enemy2(96, 96, 0, 0, (byte) 5, 1, 5);
            currentSprite.altX = 32;
            currentSprite.altY = 99;
            currentSprite.targetX = 90;
            currentSprite.targetY = 88;
            characters.add(currentSprite);
            break;
          case 8:
            levelType = 2;
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 93, 0, 0, (byte) 1, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 0, (byte) 2, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 93, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 35, 128, 16, 4, (byte) 1));
            platforms.add(new Widget(112, 0, 128, 35, 4, (byte) 1));
            platforms.add(new Widget(0, 92, 24, 36, 4, (byte) 5));
            platforms.add(new Widget(24, 96, 52, 32, 4, (byte) 3));
            platforms.add(new Widget(76, 92, 16, 36, 4, (byte) 5));
            platforms.add(new Widget(92, 96, 24, 32, 4, (byte) 3));
            platforms.add(new Widget(116, 92, 12, 36, 4, (byte) 5));
            // Level 8: one kind-4 device on key 2 and three kind-6 devices on keys 4, 5 and 6.
            currentSprite = new Enemy2(0, 11, 0, 0, (byte) 4, 1, 2);
            currentSprite.altX = 0;
            currentSprite.altY = 68;
            currentSprite.targetX = 0;
            currentSprite.targetY = 68;
            characters.add(currentSprite);
            currentSprite = new Enemy2(28, 14, 0, 0, (byte) 6, 1, 4);
            currentSprite.altX = 33;
            currentSprite.altY = 38;
            currentSprite.targetX = 33;
            currentSprite.targetY = 92;
            characters.add(currentSprite);
            currentSprite = new Enemy2(54, 14, 0, 0, (byte) 6, 1, 5);
            currentSprite.altX = 58;
            currentSprite.altY = 38;
            currentSprite.targetX = 58;
            currentSprite.targetY = 92;
            characters.add(currentSprite);
            currentSprite = new Enemy2(94, 14, 0, 0, (byte) 6, 1, 6);
            currentSprite.altX = 97;
            currentSprite.altY = 38;
            currentSprite.targetX = 97;
            currentSprite.targetY = 92;
            characters.add(currentSprite);
            break;
          case 9:
            levelType = 1;
            // Level 9 has two kind-0 and two kind-1 actors, one of each per floor.
            actors.add(new Enemy( -(24 + viewOffsetX), 90, 1, 0, (byte) 0, 5));
            actors.add(new Enemy( -(24 + viewOffsetX), 21, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 16, 0, 0, (byte) 1, 5));
            actors.add(new Enemy(152 + viewOffsetX, 98, 0, 0, (byte) 1, 5));
            platforms.add(new Widget(0, 110, 64, 18, 0, (byte) 0));
            platforms.add(new Widget(0, 34, 45, 18, 0, (byte) 0));
            platforms.add(new Widget(64, 114, 64, 14, 0, (byte) 3));
            platforms.add(new Widget(108, 34, 20, 18, 0, (byte) 1));
            platforms.add(new Widget(108, 110, 20, 18, 0, (byte) 1));
            currentSprite = new Enemy2(40, 90, 0, 0, (byte) 3, 1, 4);
            currentSprite.altX = 112;
            currentSprite.altY = 64;
            currentSprite.targetX = 112;
            currentSprite.targetY = 64;
            characters.add(currentSprite);
            currentSprite = new Enemy2(30, 15, 0, 0, (byte) 3, 1, 6);
            currentSprite.altX = 112;
            currentSprite.altY = 0;
            currentSprite.targetX = 112;
            currentSprite.targetY = 0;
            characters.add(currentSprite);
            break;
          case 10:
            // Level 10 chains two kind-4 devices: the second starts where the first sends robots,
            // (60, 34).
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 68, 1, 0, (byte) 0, 5));
            actors.add(new Enemy(152 + viewOffsetX, 55, 0, 0, (byte) 1, 5));
            platforms.add(new Widget(0, 75, 43, 53, 4, (byte) 5));
            platforms.add(new Widget(60, 0, 24, 29, 3, (byte) 4));
            platforms.add(new Widget(105, 75, 23, 53, 4, (byte) 5));
            currentSprite = new Enemy2(22, 51, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 60;
            currentSprite.altY = 34;
            currentSprite.targetX = 60;
            currentSprite.targetY = 34;
            characters.add(currentSprite);
            currentSprite = new Enemy2(60, 34, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 105;
            currentSprite.altY = 49;
            currentSprite.targetX = 105;
            currentSprite.targetY = 49;
            characters.add(currentSprite);
            break;
          case 11:
            levelType = 4;
            // Level 11 places its kind-0 actor inside the playfield at (50, 86), not off screen.
            actors.add(new Enemy(50, 86, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 70, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 70, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 0, 128, 28, 4, (byte) 6));
            platforms.add(new Widget(0, 94, 40, 34, 4, (byte) 6));
            platforms.add(new Widget(88, 94, 40, 34, 4, (byte) 6));
            platforms.add(new Widget(40, 120, 48, 8, 3, (byte) 4));
            // A kind-4 actor falls into the default branch of updateActors and kills any robot it
            // touches.
            actors.add(new Enemy(51, 28, 0, 0, (byte) 4, 8));
            currentSprite = new Enemy2(50, 96, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 9;
            currentSprite.altY = 30;
            currentSprite.targetX = 9;
            currentSprite.targetY = 30;
            characters.add(currentSprite);
            currentSprite = new Enemy2(9, 70, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 94;
            currentSprite.altY = 70;
            currentSprite.targetX = 94;
            currentSprite.targetY = 70;
            characters.add(currentSprite);
            break;
          case 12:
            levelType = 1;
            actors.add(new Enemy( -(24 + viewOffsetX), 10, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 104, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 10, 1, 0, (byte) 2, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 70, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(128, 70, -1, 0, (byte) 2, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 108, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 31, 110, 14, 4, (byte) 5));
            platforms.add(new Widget(0, 80, 36, 12, 4, (byte) 5));
            platforms.add(new Widget(68, 80, 60, 12, 4, (byte) 5));
            platforms.add(new Widget(0, 116, 128, 12, 4, (byte) 6));
            characters.add(new Enemy2(65, 10, 0, 0, (byte) 1, 1, 5));
            // Level 12: a Widget and a kind-6 Enemy linked through stage; the kind-6 actor frees
            // robots held by the kind-8 device on key 6 and, in phase 2, kills them.
            currentPlatform = new Widget(36, 80, 32, 12, 0, (byte) 1);
            currentActor = new Enemy(40, 56, 0, 0, (byte) 6, 9);
            currentActor.stage = currentPlatform;
            platforms.add(currentPlatform);
            actors.add(currentActor);
            // Kind-8 device: in state 1 it puts a resting robot into state 2 with a Bullet
            // attached.
            currentSprite = new Enemy2(108, 59, 0, 0, (byte) 8, 1, 6);
            currentSprite.altX = 0;
            currentSprite.targetX = 90;
            currentSprite.targetY = 45;
            characters.add(currentSprite);
            currentSprite = new Enemy2(28, 44, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 78;
            characters.add(currentSprite);
            currentSprite = new Enemy2(66, 44, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 78;
            characters.add(currentSprite);
            break;
          case 13:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 20, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 95, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 10, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 0, 73, 5, 4, (byte) 5));
            platforms.add(new Widget(73, 0, 55, 45, 3, (byte) 4));
            platforms.add(new Widget(0, 46, 40, 89, 4, (byte) 5));
            platforms.add(new Widget(40, 110, 88, 18, 0, (byte) 6));
            platforms.add(new Widget(63, 77, 65, 12, 4, (byte) 5));
            platforms.add(new Widget(120, 82, 8, 29, 0, (byte) 0));
            currentPlatform = new Widget(80, 45, 12, 33, 0, (byte) 1);
            platforms.add(currentPlatform);
            currentActor = new Enemy(56, 53, 0, 0, (byte) 6, 9);
            currentActor.stage = currentPlatform;
            actors.add(currentActor);
            currentSprite = new Enemy2(8, 25, 0, 0, (byte) 8, 1, 5);
            currentSprite.altX = 0;
            currentSprite.targetX = 33;
            currentSprite.targetY = 5;
            characters.add(currentSprite);
            currentSprite = new Enemy2(100, 86, 0, 0, (byte) 4, 1, 6);
            currentSprite.altX = 0;
            currentSprite.altY = 6;
            currentSprite.targetX = 0;
            currentSprite.targetY = 6;
            characters.add(currentSprite);
            break;
          case 14:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 89, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 95, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 40, 1, 0, (byte) 2, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 89, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 40, -1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 109, 128, 19, 0, (byte) 6));
            platforms.add(new Widget(0, 60, 128, 12, 4, (byte) 5));
            platforms.add(new Widget(0, 0, 16, 60, 4, (byte) 5));
            platforms.add(new Widget(45, 0, 36, 8, 3, (byte) 4));
            platforms.add(new Widget(107, 0, 21, 60, 4, (byte) 5));
            platforms.add(new Widget(79, 72, 12, 38, 0, (byte) 1));
            currentSprite = new Enemy2(21, 86, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 20;
            currentSprite.altY = 0;
            currentSprite.targetX = 20;
            currentSprite.targetY = 0;
            characters.add(currentSprite);
            currentSprite = new Enemy2(52, 86, 0, 0, (byte) 4, 1, 6);
            currentSprite.altX = 82;
            currentSprite.altY = 0;
            currentSprite.targetX = 82;
            currentSprite.targetY = 0;
            characters.add(currentSprite);
            currentSprite = new Enemy2(51, 36, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 92;
            currentSprite.altY = 86;
            currentSprite.targetX = 92;
            currentSprite.targetY = 86;
            characters.add(currentSprite);
            actors.add(new Enemy(51, 8, 0, 0, (byte) 4, 8));
            break;
          case 15:
            levelType = 3;
            actors.add(new Enemy( -(24 + viewOffsetX), 55, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 55, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 55, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(96, 0, 122, 2, 4, (byte) 8));
            platforms.add(new Widget(0, 70, 128, 18, 4, (byte) 8));
            platforms.add(new Widget(60, 30, 20, 40, 0, (byte) 0));
            platforms.add(new Widget(15, 88, 16, 40, 0, (byte) 7));
            platforms.add(new Widget(86, 88, 16, 40, 0, (byte) 7));
            currentSprite = new Enemy2(15, 49, 0, 0, (byte) 3, 1, 5);
            currentSprite.targetX = 58;
            currentSprite.targetY = 0;
            characters.add(currentSprite);
            actors.add(new Enemy(98, 2, 0, 0, (byte) 4, 8));
            break;
          case 16:
            levelType = 3;
            actors.add(new Enemy( -(24 + viewOffsetX), 65, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 98, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 62, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(128 + viewOffsetX, 28, -1, 0, (byte) 2, -1));
            platforms.add(new Widget(100, 0, 16, 18, 3, (byte) 4));
            platforms.add(new Widget(48, 36, 80, 12, 4, (byte) 5));
            platforms.add(new Widget(0, 80, 100, 12, 4, (byte) 5));
            platforms.add(new Widget(70, 118, 58, 10, 4, (byte) 6));
            platforms.add(new Widget(70, 92, 24, 27, 3, (byte) 4));
            currentSprite = new Enemy2(7, 59, 0, 0, (byte) 3, 1, 5);
            currentSprite.targetX = 47;
            currentSprite.targetY = 0;
            characters.add(currentSprite);
            // Level 16: a kind-9 device with value 99, so it carries no digit label and no key; in
            // state 1 it turns robots around at homeX 92.
            currentSprite = new Enemy2(111, 28, 0, 0, (byte) 9, 1, 99);
            currentSprite.homeX = 92;
            currentSprite.homeY = 44;
            currentSprite.targetY = 80;
            currentSprite.altY = 80;
            currentSprite.state = 1;
            characters.add(currentSprite);
            // A kind-10 device on key 6 switches touching robots between the full 16x21 and the
            // small 8x14 form.
            characters.add(new Enemy2(54, 12, 0, 0, (byte) 10, 1, 6));
            break;
          case 17:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 35, 1, 0, (byte) 0, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 90, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 35, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(128 + viewOffsetX, 35, -1, 0, (byte) 2, -1));
            actors.add(new Enemy(128 + viewOffsetX, 90, -1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 0, 128, 9, 0, (byte) 0));
            platforms.add(new Widget(0, 48, 43, 14, 4, (byte) 8));
            platforms.add(new Widget(74, 48, 30, 14, 4, (byte) 8));
            platforms.add(new Widget(0, 110, 128, 18, 4, (byte) 8));
            platforms.add(new Widget(74, 62, 12, 32, 0, (byte) 7));
            currentSprite = new Enemy2(27, 27, 0, 0, (byte) 8, 1, 5);
            currentSprite.altX = 0;
            currentSprite.targetX = 16;
            currentSprite.targetY = 9;
            characters.add(currentSprite);
            currentSprite = new Enemy2(72, 9, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 48;
            characters.add(currentSprite);
            currentSprite = new Enemy2(42, 86, 0, 0, (byte) 4, 1, 6);
            currentSprite.altX = 100;
            currentSprite.targetX = 100;
            currentSprite.altY = 10;
            currentSprite.targetY = 10;
            characters.add(currentSprite);
            characters.add(new Enemy2(100, 86, 0, 0, (byte) 10, 1, 2));
            currentPlatform = new Widget(43, 48, 31, 14, 0, (byte) 1);
            platforms.add(currentPlatform);
            currentActor = new Enemy(47, 24, 0, 0, (byte) 6, 9);
            currentActor.stage = currentPlatform;
            actors.add(currentActor);
            currentPlatform = new Widget(0, 62, 14, 66, 0, (byte) 1);
            platforms.add(currentPlatform);
            currentActor = new Enemy(16, 86, 0, 0, (byte) 6, 9);
            currentActor.stage = currentPlatform;
            actors.add(currentActor);
            break;
          case 18:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 90, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 90, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 90, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(128 + viewOffsetX, 35, -1, 0, (byte) 2, -1));
            platforms.add(new Widget(102, 0, 26, 2, 3, (byte) 4));
            platforms.add(new Widget(32, 56, 96, 14, 4, (byte) 5));
            platforms.add(new Widget(56, 62, 12, 32, 0, (byte) 7));
            platforms.add(new Widget(0, 110, 128, 18, 4, (byte) 8));
            currentSprite = new Enemy2(21, 86, 0, 0, (byte) 4, 1, 6);
            currentSprite.altX = 100;
            currentSprite.targetX = 100;
            currentSprite.altY = 32;
            currentSprite.targetY = 32;
            characters.add(currentSprite);
            characters.add(new Enemy2(51, 32, 0, 0, (byte) 10, 1, 5));
            actors.add(new Enemy(104, 1, 0, 0, (byte) 4, 8));
            // Reaching level 18 for the first time opens the mode list, saves at once and shows
            // message 20.
            if (unlockedStage < 1) {
              unlockedStage = 1;
              saveProgress();
              pendingMessage = 20;
            }
            break;
          case 19:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 24, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 16, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 24, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(128 + viewOffsetX, 89, -1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 40, 32, 88, 0, (byte) 1));
            platforms.add(new Widget(20, 0, 12, 8, 3, (byte) 4));
            platforms.add(new Widget(32, 112, 50, 10, 4, (byte) 5));
            platforms.add(new Widget(87, 32, 41, 10, 4, (byte) 5));
            platforms.add(new Widget(108, 112, 20, 16, 3, (byte) 4));
            platforms.add(new Widget(64, 64, 42, 10, 0, (byte) 5));
            platforms.add(new Widget(32, 118, 76, 10, 0, (byte) 3));
            currentSprite = new Enemy2(62, 88, 0, 0, (byte) 4, 1, 6);
            currentSprite.altX = 90;
            currentSprite.targetX = 90;
            currentSprite.altY = 8;
            currentSprite.targetY = 8;
            characters.add(currentSprite);
            currentPlatform = new Widget(32, 66, 32, 8, 0, (byte) 1);
            platforms.add(currentPlatform);
            currentActor = new Enemy(35, 42, 0, 0, (byte) 6, 9);
            // This kind-6 actor starts with timer 40.
            currentActor.timer = 40;
            currentActor.stage = currentPlatform;
            actors.add(currentActor);
            currentSprite = new Enemy2(69, 43, 0, 0, (byte) 8, 1, 5);
            currentSprite.altX = 0;
            currentSprite.targetX = 108;
            currentSprite.targetY = 42;
            characters.add(currentSprite);
            // A kind-10 actor: while its phase is above 0 it lifts a touching robot to 21 pixels
            // above itself and moves to phase 2.
            actors.add(new Enemy(93, 116, 93, 104, (byte) 10, 1));
            currentSprite = new Enemy2(20, 8, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 40;
            characters.add(currentSprite);
            currentSprite = new Enemy2(88, 42, 0, 0, (byte) 7, 1, 2);
            currentSprite.targetY = 64;
            characters.add(currentSprite);
            break;
          case 20:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 60, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 100, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 60, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(128 + viewOffsetX, 60, -1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 75, 60, 53, 4, (byte) 5));
            platforms.add(new Widget(44, 0, 16, 35, 3, (byte) 4));
            platforms.add(new Widget(95, 75, 16, 8, 3, (byte) 8));
            platforms.add(new Widget(0, 110, 128, 18, 4, (byte) 5));
            currentPlatform = new Widget(60, 88, 68, 22, 3, (byte) 3);
            platforms.add(currentPlatform);
            // A kind-11 device tethered to the Widget just added; updateCharacters activates it
            // whenever any robot touches it.
            currentSprite = new Enemy2(64, 102, 0, 0, (byte) 11, 1, 99);
            currentSprite.tether = currentPlatform;
            characters.add(currentSprite);
            // A kind-7 actor switches the first robot it touches to state 5 with a Bullet
            // attached, and then removes itself.
            actors.add(new Enemy(92, 59, 0, 0, (byte) 7, 3));
            currentSprite = new Enemy2(20, 51, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 110;
            currentSprite.targetX = 110;
            currentSprite.altY = 24;
            currentSprite.targetY = 24;
            characters.add(currentSprite);
            currentSprite = new Enemy2(45, 35, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 75;
            characters.add(currentSprite);
            break;
          case 21:
            // levelType 5 picks the blue background with two bands.
            levelType = 5;
            actors.add(new Enemy( -(24 + viewOffsetX), 30, 1, 0, (byte) 0, -1));
            actors.add(new Enemy(152 + viewOffsetX, 100, 0, 0, (byte) 1, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 30, 1, 0, (byte) 2, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(128 + viewOffsetX, 64, -1, 0, (byte) 2, -1));
            actors.add(new Enemy(46, 58, 0, 0, (byte) 7, 3));
            platforms.add(new Widget(0, 42, 55, 10, 4, (byte) 8));
            platforms.add(new Widget(84, 42, 12, 32, 4, (byte) 7));
            platforms.add(new Widget(51, 74, 77, 10, 4, (byte) 8));
            platforms.add(new Widget(0, 118, 128, 10, 4, (byte) 5));
            platforms.add(new Widget(34, 0, 32, 2, 3, (byte) 4));
            currentPlatform = new Widget(55, 42, 29, 10, 0, (byte) 1);
            platforms.add(currentPlatform);
            currentActor = new Enemy(58, 18, 0, 0, (byte) 6, 9);
            currentActor.stage = currentPlatform;
            actors.add(currentActor);
            currentSprite = new Enemy2(104, 50, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 9;
            currentSprite.targetX = 9;
            currentSprite.altY = 54;
            currentSprite.targetY = 54;
            characters.add(currentSprite);
            currentSprite = new Enemy2(35, 2, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 42;
            characters.add(currentSprite);
            currentSprite = new Enemy2(84, 21, 0, 0, (byte) 8, 1, 6);
            currentSprite.altX = 0;
            currentSprite.targetX = 47;
            currentSprite.targetY = 2;
            characters.add(currentSprite);
            currentPlatform = new Widget(0, 84, 128, 34, 3, (byte) 3);
            platforms.add(currentPlatform);
            currentSprite = new Enemy2(30, 110, 0, 0, (byte) 11, 1, 99);
            currentSprite.tether = currentPlatform;
            characters.add(currentSprite);
            break;
          case 22:
            levelType = 5;
            actors.add(new Enemy( -(24 + viewOffsetX), 24, 1, 0, (byte) 0, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 24, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 100, 0, 0, (byte) 1, -1));
            actors.add(new Enemy(128 + viewOffsetX, 24, -1, 0, (byte) 2, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 34, 44, 10, 4, (byte) 8));
            platforms.add(new Widget(78, 34, 50, 10, 4, (byte) 8));
            platforms.add(new Widget(74, 73, 12, 28, 4, (byte) 7));
            platforms.add(new Widget(0, 118, 128, 10, 4, (byte) 5));
            platforms.add(new Widget(126, 44, 2, 48, 4, (byte) 7));
            actors.add(new Enemy(55, 73, 55, 73, (byte) 10, 1));
            actors.add(new Enemy(82, 57, 0, 0, (byte) 7, 3));
            currentSprite = new Enemy2(31, 94, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 103;
            currentSprite.targetX = 103;
            currentSprite.altY = 9;
            currentSprite.targetY = 9;
            characters.add(currentSprite);
            characters.add(new Enemy2(76, 9, 0, 0, (byte) 10, 1, 5));
            characters.add(new Enemy2(30, 13, 0, 0, (byte) 1, 1, 6));
            currentPlatform = new Widget(0, 80, 128, 38, 3, (byte) 3);
            platforms.add(currentPlatform);
            currentSprite = new Enemy2(103, 110, 0, 0, (byte) 11, 1, 99);
            currentSprite.tether = currentPlatform;
            characters.add(currentSprite);
            break;
          case 23:
            levelType = 5;
            actors.add(new Enemy( -(24 + viewOffsetX), 24, 1, 0, (byte) 0, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 24, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 100, 0, 0, (byte) 1, -1));
            actors.add(new Enemy(128 + viewOffsetX, 24, -1, 0, (byte) 2, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(0, 34, 45, 10, 4, (byte) 8));
            platforms.add(new Widget(78, 34, 50, 10, 4, (byte) 8));
            platforms.add(new Widget(0, 118, 128, 10, 4, (byte) 5));
            platforms.add(new Widget(20, 0, 20, 2, 3, (byte) 4));
            platforms.add(new Widget(80, 0, 10, 2, 3, (byte) 4));
            actors.add(new Enemy(9, 73, 55, 73, (byte) 10, 1));
            actors.add(new Enemy(28, 73, 55, 73, (byte) 10, 1));
            actors.add(new Enemy(47, 73, 55, 73, (byte) 10, 1));
            actors.add(new Enemy(65, 73, 55, 73, (byte) 10, 1));
            currentPlatform = new Widget(45, 34, 33, 10, 0, (byte) 1);
            platforms.add(currentPlatform);
            currentActor = new Enemy(47, 10, 0, 0, (byte) 6, 9);
            currentActor.stage = currentPlatform;
            actors.add(currentActor);
            currentSprite = new Enemy2(2, 13, 0, 0, (byte) 8, 1, 5);
            currentSprite.altX = 0;
            currentSprite.targetX = 20;
            currentSprite.targetY = 2;
            characters.add(currentSprite);
            actors.add(new Enemy(8, 57, 0, 0, (byte) 7, 3));
            currentSprite = new Enemy2(33, 2, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 34;
            characters.add(currentSprite);
            currentSprite = new Enemy2(79, 2, 0, 0, (byte) 7, 1, 6);
            currentSprite.targetY = 34;
            characters.add(currentSprite);
            currentPlatform = new Widget(0, 80, 128, 38, 3, (byte) 3);
            platforms.add(currentPlatform);
            currentSprite = new Enemy2(49, 110, 0, 0, (byte) 11, 1, 99);
            currentSprite.tether = currentPlatform;
            characters.add(currentSprite);
            break;
          case 24:
            levelType = 5;
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 0, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 100, 0, 0, (byte) 1, -1));
            platforms.add(new Widget(0, 118, 128, 10, 4, (byte) 5));
            platforms.add(new Widget(34, 0, 12, 118, 4, (byte) 7));
            platforms.add(new Widget(78, 74, 50, 8, 4, (byte) 8));
            platforms.add(new Widget(126, 0, 2, 74, 4, (byte) 7));
            platforms.add(new Widget(98, 0, 28, 2, 3, (byte) 4));
            actors.add(new Enemy(70, 58, 0, 0, (byte) 7, 3));
            actors.add(new Enemy(100, 2, 0, 0, (byte) 4, 8));
            currentPlatform = new Widget(46, 78, 82, 40, 3, (byte) 3);
            platforms.add(currentPlatform);
            currentSprite = new Enemy2(81, 110, 0, 0, (byte) 11, 1, 99);
            currentSprite.tether = currentPlatform;
            characters.add(currentSprite);
            currentSprite = new Enemy2(16, 14, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 98;
            currentSprite.targetX = 98;
            currentSprite.altY = 48;
            currentSprite.targetY = 48;
            characters.add(currentSprite);
            currentSprite = new Enemy2(0, 97, 0, 0, (byte) 3, 1, 5);
            currentSprite.altX = 8;
            currentSprite.altY = 0;
            currentSprite.targetX = 8;
            currentSprite.targetY = 0;
            characters.add(currentSprite);
            break;
          case 25:
            levelType = 1;
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 0, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 16, 0, 0, (byte) 1, -1));
            platforms.add(new Widget(0, 118, 128, 10, 4, (byte) 5));
            platforms.add(new Widget(26, 76, 92, 8, 4, (byte) 8));
            platforms.add(new Widget(70, 24, 58, 8, 4, (byte) 8));
            platforms.add(new Widget(126, 31, 2, 97, 4, (byte) 7));
            currentSprite = new Enemy2(52, 94, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 100;
            currentSprite.targetX = 100;
            currentSprite.altY = 52;
            currentSprite.targetY = 52;
            characters.add(currentSprite);
            currentSprite = new Enemy2(40, 52, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 74;
            currentSprite.targetX = 74;
            currentSprite.altY = 0;
            currentSprite.targetY = 0;
            characters.add(currentSprite);
            actors.add(new Enemy(81, 31, 0, 0, (byte) 4, 8));
            characters.add(new Enemy2(26, 55, 0, 0, (byte) 1, 1, 6));
            break;
          case 26:
            levelType = 3;
            actors.add(new Enemy(152 + viewOffsetX, 20, -1, 0, (byte) 0, -1));
            actors.add(new Enemy(128 + viewOffsetX, 20, -1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 100, 0, 0, (byte) 1, -1));
            actors.add(new Enemy(0 - viewOffsetX, 100, 1, 0, (byte) 2, -1));
            platforms.add(new Widget(22, 35, 106, 10, 4, (byte) 5));
            platforms.add(new Widget(40, 72, 61, 12, 4, (byte) 8));
            platforms.add(new Widget(0, 118, 128, 10, 4, (byte) 5));
            platforms.add(new Widget(40, 84, 12, 34, 4, (byte) 7));
            currentSprite = new Enemy2(38, 10, 0, 0, (byte) 4, 1, 4);
            currentSprite.altX = 30;
            currentSprite.targetX = 30;
            currentSprite.altY = 48;
            currentSprite.targetY = 48;
            characters.add(currentSprite);
            characters.add(new Enemy2(21, 14, 0, 0, (byte) 1, 1, 6));
            platforms.add(new Widget(0, 100, 40, 18, 3, (byte) 3));
            currentPlatform = new Widget(52, 100, 76, 18, 3, (byte) 3);
            platforms.add(currentPlatform);
            currentSprite = new Enemy2(100, 110, 0, 0, (byte) 11, 1, 99);
            currentSprite.tether = currentPlatform;
            characters.add(currentSprite);
            actors.add(new Enemy(60, 57, 0, 0, (byte) 7, 3));
            break;
          case 27:
            levelType = 3;
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 0, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 16, 0, 0, (byte) 1, -1));
            platforms.add(new Widget(0, 118, 107, 10, 4, (byte) 5));
            platforms.add(new Widget(107, 118, 121, 10, 3, (byte) 3));
            platforms.add(new Widget(0, 60, 70, 12, 4, (byte) 8));
            platforms.add(new Widget(0, 0, 0, 60, 4, (byte) 7));
            platforms.add(new Widget(90, 32, 38, 12, 4, (byte) 8));
            platforms.add(new Widget(48, 0, 24, 2, 4, (byte) 7));
            currentSprite = new Enemy2(32, 96, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 47;
            currentSprite.targetX = 47;
            currentSprite.altY = 36;
            currentSprite.targetY = 36;
            characters.add(currentSprite);
            currentSprite = new Enemy2(0, 36, 0, 0, (byte) 4, 1, 2);
            currentSprite.altX = 90;
            currentSprite.targetX = 90;
            currentSprite.altY = 6;
            currentSprite.targetY = 6;
            characters.add(currentSprite);
            currentSprite = new Enemy2(14, 72, 0, 0, (byte) 7, 1, 4);
            currentSprite.targetY = 118;
            characters.add(currentSprite);
            characters.add(new Enemy2(59, 97, 0, 0, (byte) 1, 1, 6));
            actors.add(new Enemy(48, 2, 0, 0, (byte) 4, 8));
            break;
          case 28:
            levelType = 3;
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 0, -1));
            actors.add(new Enemy( -(24 + viewOffsetX), 100, 1, 0, (byte) 2, -1));
            actors.add(new Enemy(152 + viewOffsetX, 100, 0, 0, (byte) 1, -1));
            platforms.add(new Widget(0, 118, 128, 10, 4, (byte) 5));
            platforms.add(new Widget(126, 0, 2, 96, 4, (byte) 7));
            platforms.add(new Widget(58, 60, 14, 58, 0, (byte) 1));
            platforms.add(new Widget(56, 0, 24, 2, 4, (byte) 7));
            platforms.add(new Widget(0, 86, 16, 8, 4, (byte) 5));
            currentPlatform = new Widget(72, 64, 56, 54, 3, (byte) 3);
            platforms.add(currentPlatform);
            currentSprite = new Enemy2(100, 110, 0, 0, (byte) 11, 1, 99);
            currentSprite.tether = currentPlatform;
            characters.add(currentSprite);
            actors.add(new Enemy(72, 54, 0, 0, (byte) 7, 3));
            actors.add(new Enemy(56, 2, 0, 0, (byte) 4, 8));
            currentSprite = new Enemy2(23, 97, 0, 0, (byte) 3, 1, 5);
            currentSprite.altX = 49;
            currentSprite.altY = 16;
            currentSprite.targetX = 49;
            currentSprite.targetY = 16;
            characters.add(currentSprite);
            break;
          case 29:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 24, 1, 0, (byte) 0, -1));
            platforms.add(new Widget(0, 64, 128, 64, 4, (byte) 5));
            // Level 29 has no devices: one floor, a kind-11 actor that marks touching robots dead,
            // and no intro panel.
            actors.add(new Enemy(64, 0, 0, 0, (byte) 11, 10));
            panelTimer = 0;
            panelX = (screenWidth >> 1) - 56;
            break;
          // Level 30 is the ending screen: the picture starts off the left edge, the mode list
          // gets its third line, and the saved start level returns to 0.
          case 30:
            panelX = -80;
            textOffset = screenHeight;
            pageStart = 0;
            state = 6;
            if (unlockedStage < 2) {
              unlockedStage = 2;
              level = 0;
              saveProgress();
            }
            break;
          // Extra mode 99: a kind-12 actor replaces the kind-0 one, the score service gets sub
          // game 1, and one robot is both given and required.
          case 99:
            levelType = 4;
            actors.add(new Enemy( -(24 + viewOffsetX), 13, 1, 8, (byte) 12, 5));
            actors.add(new Enemy(152 + viewOffsetX, 93, 0, 0, (byte) 1, 5));
            platforms.add(new Widget(0, 28, 40, 118, 3, (byte) 4));
            platforms.add(new Widget(80, 117, 48, 11, 4, (byte) 5));
            platforms.add(new Widget(28, 119, 52, 9, 3, (byte) 3));
            currentSprite = new Enemy2(96, 96, 0, 0, (byte) 5, 1, 5);
            currentSprite.altX = 32;
            currentSprite.altY = 99;
            currentSprite.targetX = 90;
            currentSprite.targetY = 88;
            characters.add(currentSprite);
            ScoreSubmitter.setSubGameId(1);
            requiredLives = 1;
            lives = 1;
            break;
          // Extra mode 100 uses sub game 2 and gives 2 robots; required stays at the campaign
          // value for level 100.
          case 100:
            levelType = 3;
            actors.add(new Enemy( -(24 + viewOffsetX), 52, 1, 12, (byte) 12, 5));
            actors.add(new Enemy(152 + viewOffsetX, 52, 0, 0, (byte) 1, 5));
            platforms.add(new Widget(0, 68, 16, 60, 3, (byte) 4));
            platforms.add(new Widget(108, 68, 20, 60, 4, (byte) 5));
            platforms.add(new Widget(16, 103, 92, 25, 3, (byte) 3));
            currentSprite = new Enemy2(26, 70, 0, 0, (byte) 4, 1, 5);
            currentSprite.altX = 67;
            currentSprite.altY = 30;
            currentSprite.targetX = 67;
            currentSprite.targetY = 30;
            characters.add(currentSprite);
            currentSprite = new Enemy2(76, 70, 0, 0, (byte) 4, 1, 6);
            currentSprite.altX = 112;
            currentSprite.targetX = 112;
            currentSprite.altY = 20;
            currentSprite.targetY = 20;
            characters.add(currentSprite);
            ScoreSubmitter.setSubGameId(2);
            lives = 2;
            break;
        }
        // After a confirmed popup the rebuilt level shows no opening message; the flag is consumed
        // here.
        if (skipAdvance) {
          pendingMessage = -1;
        }
        skipAdvance = false;
        return;
      }
      // Ending: the picture crosses the screen, the title box rises with it, and the closing text
      // appears near the end.
      case 6: { /* ending */
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(70, 79, 110);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Five images[3] sprites at fixed positions from particles, at indices row * 16 and row *
        // 8.
        for (int row = 4; row >= 0; row--) {
          graphics.setClip(particles[row << 4], particles[row << 3], 16, 16);
          graphics.drawImage(images[3], particles[row << 4] - 80, particles[row << 3] - 64, 20);
        }
        // The picture moves 2 pixels per frame until it reaches the right edge.
        if (panelX < screenWidth) {
          panelX += 2;
        }
        graphics.setClip(panelX, (screenHeight >> 1) - 32, 64, 64);
        graphics.drawImage(images[10], panelX, (screenHeight >> 1) - 32, 20);
        int boxX = (screenWidth >> 1) - 39;
        int boxY;
        if (panelX < 0) {
          boxY = screenHeight >> 1;
        }
        else {
          // The title box rises as the picture moves right: at panelX 40 it sits 10 pixels above
          // the centre.
          boxY = (screenHeight >> 1) - (panelX >> 2);
        }
        graphics.setClip(boxX, boxY, 78, 16);
        graphics.drawImage(images[5], boxX, boxY - 32, 20);
        // Once the picture is within 48 pixels of the right edge, message 18 is shown and paged
        // with key 5.
        if (panelX > screenWidth - 48) {
          int panelY = screenHeight - 64;
          drawPanel(4, panelY - 4, screenWidth - 8, 64, true);
          graphics.setClip(8, panelY, 24, 24);
          graphics.drawImage(images[2], 8, panelY - 16, 20);
          nextPageStart = drawWrappedText(36, panelY, 18, screenWidth - 44, 52, pageStart);
          // A consumed press returns at once. Otherwise, while text remains the page advances; on
          // the last page play state is reset, level 0 is saved and the menu opens.
          if (keyPressed[5]) {
            if (keyConsumed[5]) {
              return;
            }
            fireConsumed = true;
            keyConsumed[5] = true;
            if (nextPageStart >= 0) {
              pageStart = nextPageStart;
              return;
            }
            pendingMessage = -1;
            inLevel = false;
            level = 0;
            saveProgress();
            enterMenu();
          }
        }
        break;
      }
      // Help: message 4 (strings[3]) is paged with fire, and the press after the last page returns
      // to the menu.
      case 7: /* help */
        if (needsRedraw) {
          int boxY = (screenHeight >> 1) - 60;
          drawPanel(4, boxY - 4, screenWidth - 8, 128, true);
          graphics.setClip(8, boxY, 24, 24);
          graphics.drawImage(images[2], 8, boxY - 16, 20);
          // The returned offset becomes the next page start, or -1 after the last page.
          helpPageStart = drawWrappedText(36, boxY, 4, screenWidth - 44, 112, helpPageStart);
          needsRedraw = false;
        }
        if (fireHeld) {
          if (fireConsumed) {
            return;
          }
          fireConsumed = true;
          // More text remains: redraw from the new offset on the next frame.
          if (helpPageStart >= 0) {
            needsRedraw = true;
            return;
          }
          helpPageStart = 0;
          enterMenu();
        }
        break;
      // Loading: the progress bar is drawn, then one batch of texts or images is loaded per frame.
      case 8: { /* loading */
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        int barX = (screenWidth >> 1) - 32;
        int barY = screenHeight - 18;
        int fill = 0;
        // Bar width in pixels out of 64: for loadStep 3 of 6, 3000 / 60 = 50, 100 / 50 = 2, and 64
        // / 2 = 32. At step 0 the division by zero is caught and the width stays 0.
        try {
          fill = 64 /
              (100 / (loadStep * 1000 / (loadTotal * 10)));
        }
        catch (Exception ex) {}
        graphics.setColor(255, 128, 0);
        graphics.fillRect(barX, barY + 1, fill, 3);
        graphics.setColor(215, 78, 0);
        graphics.fillRect(barX, barY + 3, fill, 3);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(barX, barY, 64, 6);
        // Steps 0 and 3 copy texts into textBuffers, and the others load images into fixed images
        // slots that later code indexes directly.
        switch (loadStep) {
          case 0:
            for (int index = 1; index < 12; index++) {
              textBuffers[index] = new StringBuffer(strings[index - 1]);
            }
            break;
          case 1:
            images[0] = imageLoader.loadImage("/po1");
            images[1] = imageLoader.loadImage("/po2");
            break;
          case 2:
            images[2] = imageLoader.loadImage("/mnu");
            images[3] = imageLoader.loadImage("/fx");
            break;
          case 3:
            for (int index = 12; index < 26; index++) {
              textBuffers[index] = new StringBuffer(strings[index - 1]);
            }
            break;
          case 4:
            images[5] = imageLoader.loadImage("/w01");
            break;
          case 5:
            images[6] = imageLoader.loadImage("/a01");
            images[7] = imageLoader.loadImage("/a02");
            images[8] = imageLoader.loadImage("/a03");
            break;
          case 6:
            images[9] = imageLoader.loadImage("/a04");
            images[10] = imageLoader.loadImage("/a05");
            break;
        }
        loadStep++;
        // After step 6 loadStep becomes 7 and the sound prompt follows.
        if (loadStep > loadTotal) {
          state = 1;
        }
        break;
      }
      // Score prompt after an extra mode: message 19 with soft-key labels; left opens the nickname
      // form, right returns to the menu.
      case 9:
        if (needsRedraw) {
          int panelY = screenHeight - 86;
          drawPanel(4, panelY - 4, screenWidth - 8, 64, false);
          graphics.setClip(8, panelY, 24, 24);
          graphics.drawImage(images[2], 8, panelY - 16, 20);
          graphics.setClip(8, panelY + 48, 16, 8);
          graphics.drawImage(spriteSheet, -72, panelY + 48, 20);
          graphics.setClip(8 + (screenWidth - 32), panelY + 48, 13, 8);
          graphics.drawImage(spriteSheet, 8 + (screenWidth - 32) - 80, panelY + 40, 20);
          nextPageStart = drawWrappedText(36, panelY, 19, screenWidth - 44, 52, pageStart);
        }
        if (leftSoftPressed) {
          leftSoftHandled = true;
          // The form is prefilled with the stored name, and its commands come back to
          // commandAction on this canvas.
          inputForm = new NicknameForm(playerName);
          inputForm.setCommandListener(this);
          midlet.display.setCurrent(inputForm);
          state = 10;
        }
        if (rightSoftPressed) {
          rightSoftHandled = true;
          enterMenu();
        }
        break;
      // Upload: waits until the submitter reports done, then saves progress and returns to the
      // menu.
      case 10: /* upload */
        if (scores.finished) {
          saveProgress();
          enterMenu();
        }
        else {
          graphics.setClip(0, 0, screenWidth, screenHeight);
          if (timer > 0) {
            timer--;
          }
          else {
            timer = 400;
          }
          int iconX = (screenWidth >> 1) - 10;
          int iconY = (screenHeight >> 1) - 21;
          graphics.setClip(iconX, iconY, 16, 21);
          // A 16x21 frame of images[0], chosen by textOffset 0 to 80 in steps of 16 and advanced
          // every fourth frame.
          graphics.drawImage(images[0], iconX - textOffset, iconY, 20);
          if (animTimer > 0) {
            animTimer--;
          }
          else {
            animTimer = 3;
            textOffset += 16;
            if (textOffset > 80) {
              textOffset = 0;
            }
          }
          drawText("UPLOADING", 72);
        }
        break;
    }
  }

  /**
   * One play frame: background, input for menu and restart, object updates, HUD, end-of-level
   * rules, message box, intro panel and popup, drawn in that order so later parts cover earlier
   * ones.
   */
  private void renderPlaying() {
    if (animTimer > 0) {
      animTimer--;
    }
    else {
      animTimer = 3;
    }
    timer++;
    if (timer > 100) {
      timer = 0;
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
    switch (levelType) {
      case 1:
        graphics.setColor(79, 95, 119);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Vertical stripe groups every 64 pixels; (screenWidth >> 6) + 1 groups cover the width
        // even when it is not a multiple of 64.
        int stripe = (screenWidth >> 6) + 1;
        while (--stripe >= 0) {
          graphics.setColor(156, 179, 214);
          graphics.fillRect(stripe << 6, 0, 2, screenHeight);
          graphics.fillRect( (stripe << 6) + 8, 0, 2, screenHeight);
          graphics.setColor(122, 145, 180);
          graphics.fillRect( (stripe << 6) + 2, 0, 6, screenHeight);
        }
        break;
      case 2:
        graphics.setColor(190, 229, 236);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(160, 199, 206);
        // Six pale blocks placed and sized from particles; the modulo keeps them on screen, and
        // the sizes range from 24 to 55.
        int index = 6;
        while (--index >= 0) {
          graphics.fillRect(particles[index] % screenWidth,
                            particles[index + 1] % screenHeight,
                            24 + particles[index << 1] % 32,
                            24 + particles[index << 2] % 32);
        }
        break;
      case 3:
        graphics.setColor(168, 192, 104);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Two stripe pairs and a light band around a 64-pixel column centred on the screen.
        int x = (screenWidth >> 1) - 32;
        graphics.setColor(80, 94, 59);
        graphics.fillRect(x, 0, 2, screenHeight);
        graphics.fillRect(x + 8, 0, 2, screenHeight);
        graphics.fillRect(x + 60, 0, 2, screenHeight);
        graphics.fillRect(x + 52, 0, 2, screenHeight);
        graphics.setColor(140, 158, 118);
        graphics.fillRect(x + 2, 0, 6, screenHeight);
        graphics.fillRect(x + 54, 0, 6, screenHeight);
        graphics.setColor(182, 191, 170);
        graphics.fillRect(x + 10, 0, 42, screenHeight);
        break;
      case 4:
        graphics.setColor(170, 103, 157);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int rowY = (screenHeight >> 1) - 32;
        graphics.setColor(184, 143, 177);
        // Side panels widen with viewOffsetX, so they fill the space outside the 128-pixel
        // playfield.
        graphics.fillRect(1, 1, viewOffsetX + 30, screenHeight - 2);
        graphics.fillRect(96 - viewOffsetX, 0, 32 + viewOffsetX, screenHeight);
        graphics.setColor(191, 184, 217);
        graphics.drawRect(0, 0, viewOffsetX + 32, screenHeight);
        graphics.drawRect(screenWidth - (viewOffsetX + 32), 0, 32 + viewOffsetX, screenHeight);
        graphics.drawRect(0, rowY, viewOffsetX + 32, 16);
        graphics.drawRect(screenWidth - (viewOffsetX + 32), rowY, 32 + viewOffsetX, 16);
        rowY += 48;
        graphics.drawRect(0, rowY, viewOffsetX + 32, 16);
        graphics.drawRect(screenWidth - (viewOffsetX + 32), rowY, 32 + viewOffsetX, 16);
        break;
      case 5:
        graphics.setColor(4, 124, 159);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Two darker bands and two outlined boxes relative to the screen centre.
        rowY = (screenHeight >> 1) - 32;
        graphics.setColor(0, 104, 139);
        graphics.fillRect((screenWidth >> 1) - 48, 0, 32, screenHeight);
        graphics.fillRect((screenWidth >> 1) + 16, 0, 32, screenHeight);
        graphics.setColor(24, 144, 179);
        graphics.drawRect((screenWidth >> 1) - 52, rowY, 40, rowY + 16);
        graphics.drawRect((screenWidth >> 1) + 12, rowY, 40, rowY + 16);
        break;
    }
    // Only with no popup and the intro panel gone: a new soft-key press opens the menu, and key 0
    // opens restart popup 15 unless a restart is already pending.
    if (popupId < 0 && panelTimer <= 0) {
      if (leftSoftPressed && !leftSoftHandled) {
        enterMenu();
      }
      if (rightSoftPressed && !rightSoftHandled) {
        enterMenu();
      }
      if (keyPressed[0] && !keyConsumed[0] && !skipAdvance) {
        popupId = 15;
        pageStart = 0;
      }
    }
    // Any exception from the object updates is printed and the rest of the frame still runs, so
    // the loop thread keeps going.
    try {
      // Order matters: platforms first correct robot positions, then characters move and trigger
      // devices, then actors and effects act on the corrected positions.
      updatePlatforms();
      updateCharacters();
      updateActors();
      updateEffects();
      // Extra modes show the six score digits along the top right instead of the lives icon; the
      // loop walks from index 5 down, so the ones digit sits rightmost.
      if (level >= 99) {
        int digitX = screenWidth - 32;
        int digitIndex = 6;
        while (--digitIndex >= 0) {
          graphics.setClip(digitX, 2, 8, 10);
          graphics.drawImage(spriteSheet, digitX - (scoreDigits[digitIndex] << 3), -6, 20);
          digitX -= 8;
        }
      }
      else {
        // Lives icon bounce: speed grows by 1 per frame up to 8. At each landing the bounce moves
        // one step toward 0 (-6 gives -5, then -4, and so on) and becomes the new speed, so the
        // hops shrink until the icon rests.
        livesIconY += livesIconVelocity;
        if (livesIconVelocity < 8) {
          livesIconVelocity++;
        }
        if (livesIconY > screenHeight - 20) {
          if (livesIconBounce < 0) {
            livesIconBounce++;
          }
          if (livesIconBounce > 0) {
            livesIconBounce--;
          }
          livesIconY = screenHeight - 20;
          livesIconVelocity = livesIconBounce;
        }
        graphics.setClip(4, livesIconY, 28, 18);
        graphics.drawImage(images[2], -20, livesIconY - 16, 20);
        graphics.setClip(22, livesIconY + 5, 8, 10);
        // The lives digit is the sprite-sheet cell lives * 8.
        graphics.drawImage(spriteSheet, 22 - (lives << 3), livesIconY - 3, 20);
      }
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
    // Campaign end: once no robot is on the field and none is left to spawn, a 32-frame countdown
    // starts and the result is applied when it reaches 1.
    if (level < 99) {
      if (spawnCount == 0 && spawnsLeft == 0) {
        if (countdown == 0) {
          countdown = 32;
        }
        else if (countdown > 1) {
          countdown--;
        }
        // While short of the minimum, a failure banner from images[5] slides down as countdown
        // falls: y is h/2 - 64 at 32 and h/2 - 2 at 1.
        if (lives < requiredLives) {
          int popupX = (screenWidth >> 1) - 21;
          int popupY = (screenHeight >> 1) - (countdown << 1);
          graphics.setClip(popupX, popupY, 43, 16);
          graphics.drawImage(images[5], popupX, popupY - 16, 20);
        }
        if (countdown == 1) {
          // Passed: advance unless a restart was confirmed, save, and rebuild; past level 30 the
          // run ends at the menu.
          if (lives >= requiredLives) {
            if (!skipAdvance) {
              level++;
            }
            saveProgress();
            countdown = 0;
            if (level > 30) {
              inLevel = false;
              enterMenu();
            }
            else {
              state = 4;
            }
          }
          else {
            // Failed: rebuild the same level with message 12 from its first page and the lives it
            // started with.
            pendingMessage = 12;
            nextPageStart = 0;
            pageStart = 0;
            lives = startLives;
            state = 4;
          }
        }
      }
    }
    else if (lives <= 0) {
      // Extra modes end when lives reaches 0, with the same banner and countdown, then go to the
      // score prompt.
      if (countdown == 0) {
        countdown = 32;
      }
      else if (countdown > 1) {
        countdown--;
      }
      int popupX = (screenWidth >> 1) - 21;
      int popupY = (screenHeight >> 1) - (countdown << 1);
      graphics.setClip(popupX, popupY, 43, 16);
      graphics.drawImage(images[5], popupX, popupY - 16, 20);
      if (countdown == 1) {
        inLevel = false;
        showResult();
      }
    }
    // Message box at the top; key 5 turns a page, and on the last page it closes the box, which
    // lets trySpawn run again.
    if (pendingMessage > -1) {
      drawPanel(4, 0, screenWidth - 8, 64, true);
      graphics.setClip(8, 4, 24, 24);
      graphics.drawImage(images[2], 8, -12, 20);
      nextPageStart = drawWrappedText(36, 4, pendingMessage, screenWidth - 44, 52, pageStart);
      if (keyPressed[5] && !keyConsumed[5]) {
        fireConsumed = true;
        keyConsumed[5] = true;
        if (nextPageStart >= 0) {
          pageStart = nextPageStart;
        }
        else {
          pendingMessage = -1;
        }
      }
    }
    // Intro panel: while panelTimer is above 0 the panel springs around the centre with speed
    // capped at 8, e.g. from the right edge the speed goes -1, -2 … -8, overshoots and swings
    // back.
    int hudY = (screenHeight >> 1) - 8;
    if (panelTimer > 0) {
      int targetX = (screenWidth >> 1) - 39;
      if (panelX > targetX) {
        if (panelVelocity > -8) {
          panelVelocity--;
        }
      }
      else if (panelX < targetX && panelVelocity < 8) {
        panelVelocity++;
      }
      panelX += panelVelocity;
      graphics.setClip(panelX, hudY, 78, 16);
      graphics.drawImage(images[5], panelX, hudY, 20);
      hudY += 16;
      // Level digits with a footerImage cell between them, using the offsets computed at setup.
      int digitX = (screenWidth >> 1) - 12;
      graphics.setClip(digitX, hudY, 8, 10);
      graphics.drawImage(spriteSheet, digitX - digitOffset1, hudY - 8, 20);
      digitX += 8;
      graphics.setClip(digitX, hudY, 8, 8);
      graphics.drawImage(footerImage, digitX - 80, hudY - 24, 20);
      digitX += 8;
      graphics.setClip(digitX, hudY, 8, 10);
      graphics.drawImage(spriteSheet, digitX - digitOffset2, hudY - 8, 20);
      // With level stepping unlocked, arrow cells appear on the sides that lead to a valid level,
      // 0 to 29.
      if (unlockedStage > 1) {
        if (level > 0) {
          int buttonX = (screenWidth >> 1) - 20;
          graphics.setClip(buttonX, hudY, 8, 8);
          graphics.drawImage(footerImage, buttonX - 24, hudY, 20);
        }
        if (level < 29) {
          int buttonX = (screenWidth >> 1) + 14;
          graphics.setClip(buttonX, hudY, 8, 8);
          graphics.drawImage(footerImage, buttonX - 32, hudY, 20);
        }
      }
      drawPanel(1, screenHeight - 16, screenWidth - 2, 14, false);
      graphics.setClip(4, screenHeight - 13, 22, 8);
      graphics.drawImage(images[2], -48, screenHeight - 31, 20);
      graphics.setClip(28, screenHeight - 13, 8, 8);
      graphics.drawImage(footerImage, 28, screenHeight - 13, 20);
      graphics.setClip(screenWidth - 26, screenHeight - 13, 22, 8);
      graphics.drawImage(images[2], screenWidth - 78, screenHeight - 39, 20);
      // Left soft key or key 5 dismisses the panel; the press is marked handled so it does not
      // also open the menu or reach a message box.
      if (leftSoftPressed || keyPressed[5]) {
        panelTimer = 0;
        leftSoftHandled = true;
        keyConsumed[5] = true;
      }
      else if (rightSoftPressed) {
        enterMenu();
        rightSoftHandled = true;
      }
      // Level stepping rebuilds at once; the Consumed flags keep a held key to one step.
      if (unlockedStage > 1) {
        if (leftHeld && !leftConsumed && level > 0) {
          leftConsumed = true;
          level--;
          state = 4;
        }
        else if (rightHeld && !rightConsumed && level < 29) {
          rightConsumed = true;
          level++;
          state = 4;
        }
      }
    }
    else if (panelX > -128) {
      if (panelVelocity > -8) {
        panelVelocity--;
      }
      panelX += panelVelocity;
      graphics.setClip(panelX, hudY, 78, 16);
      graphics.drawImage(images[5], panelX, hudY, 20);
    }
    // Confirm popup with soft-key labels; left confirms the action and pages the text, right only
    // pages or closes.
    if (popupId > -1) {
      int panelY = screenHeight - 86;
      drawPanel(4, panelY - 4, screenWidth - 8, 64, false);
      graphics.setClip(8, panelY, 24, 24);
      graphics.drawImage(images[2], 8, panelY - 16, 20);
      graphics.setClip(8, panelY + 48, 16, 8);
      graphics.drawImage(spriteSheet, -72, panelY + 48, 20);
      graphics.setClip(8 + (screenWidth - 32), panelY + 48, 13, 8);
      graphics.drawImage(spriteSheet, 8 + (screenWidth - 32) - 80, panelY + 40, 20);
      nextPageStart = drawWrappedText(36, panelY, popupId, screenWidth - 44, 52, pageStart);
      if (leftSoftPressed) {
        leftSoftHandled = true;
        switch (popupId) {
          case 15:
            // Restart: every robot (digit < 0) goes to state 3 with staggered timers 32 + index
            // * 8, e.g. 48 for index 2, so they leave one after another, and the level then ends
            // without advancing.
            int index = characters.size;
            while (--index >= 0) {
              currentSprite = (Enemy2) characters.get(index);
              if (currentSprite != null && currentSprite.digit < 0) {
                currentSprite.setState(3);
                currentSprite.timer = 32 + (index << 3);
                currentSprite.animOffset = 80;
                currentSprite.animStep = 0;
                currentSprite.frame = 42;
                currentSprite.velX = 0;
                currentSprite.target = null;
              }
            }
            skipAdvance = true;
            break;
          case 16:
            // Popup 16 restores the starting lives and marks a restart.
            skipAdvance = true;
            lives = startLives;
            break;
        }
        // A popup with more text stays open on its next page; after its last page it closes.
        if (nextPageStart >= 0) {
          pageStart = nextPageStart;
        }
        else {
          popupId = -1;
        }
      }
      if (rightSoftPressed) {
        rightSoftHandled = true;
        if (nextPageStart >= 0) {
          pageStart = nextPageStart;
          return;
        }
        popupId = -1;
      }
    }
  }

  /**
   * Adds a walking robot (last Enemy2 argument -1, which the update loops treat as digit < 0)
   * only when robots remain, the intro panel and message box are gone, and fewer than 4 are on the
   * field; e.g. with 4 on the field a call does nothing even if spawnsLeft is 3.
   */
  public static final void trySpawn(int x, int y, int velX, int velY) {
    if (spawnsLeft > 0 && panelTimer == 0 && pendingMessage < 0 && spawnCount < 4) {
      characters.add(new Enemy2(x, y, velX, velY, (byte) 0, 0, -1));
      spawnsLeft--;
      spawnCount++;
    }
  }

  /**
   * Stops sound, drops all objects and ends the loop; the thread exits after its current frame.
   */
  public static void shutdown() {
    if (soundOn) {
      soundPlayer.stop();
    }
    clearLists();
    System.gc();
    running = false;
  }

  /**
   * Only records key state; the screens act on the flags on their next frame.
   */
  public final void keyPressed(int keyCode) {
    if (leftSoftKey != 0 && keyCode == leftSoftKey) {
      leftSoftPressed = true;
    }
    if (rightSoftKey != 0 && keyCode == rightSoftKey) {
      rightSoftPressed = true;
    }
    // The game actions LEFT, RIGHT and FIRE set leftHeld, rightHeld and fireHeld.
    switch (getGameAction(keyCode)) {
      case LEFT:
        leftHeld = true;
        break;

      case RIGHT:
        rightHeld = true;
        break;

      case FIRE:
        fireHeld = true;
        break;
    }
    // Each digit key sets its keyPressed slot; keys 1/4/7 also set leftHeld, 3/6/9 set rightHeld,
    // and 5 sets fireHeld.
    if (keyCode == KEY_NUM0) {
      keyPressed[0] = true;
    }
    if (keyCode == KEY_NUM1) {
      leftHeld = true;
      keyPressed[1] = true;
    }
    if (keyCode == KEY_NUM2) {
      keyPressed[2] = true;
    }
    if (keyCode == KEY_NUM3) {
      rightHeld = true;
      keyPressed[3] = true;
    }
    if (keyCode == KEY_NUM4) {
      leftHeld = true;
      keyPressed[4] = true;
    }
    if (keyCode == KEY_NUM5) {
      fireHeld = true;
      keyPressed[5] = true;
    }
    if (keyCode == KEY_NUM6) {
      rightHeld = true;
      keyPressed[6] = true;
    }
    if (keyCode == KEY_NUM7) {
      leftHeld = true;
      keyPressed[7] = true;
    }
    if (keyCode == KEY_NUM8) {
      keyPressed[8] = true;
    }
    if (keyCode == KEY_NUM9) {
      rightHeld = true;
      keyPressed[9] = true;
    }
  }

  /**
   * Releases clear the flags set by keyPressed, including the Consumed partners, so the next press
   * acts again.
   */
  public final void keyReleased(int keyCode) {
    // Releasing '*' during play opens the menu.
    if (keyCode == KEY_STAR && state == 5) {
      enterMenu();
    }
    // Any key release clears both soft-key flags and their handled marks.
    leftSoftPressed = false;
    leftSoftHandled = false;
    rightSoftPressed = false;
    rightSoftHandled = false;
    switch (getGameAction(keyCode)) {
      case LEFT:
        leftHeld = false;
        leftConsumed = false;
        break;

      case RIGHT:
        rightHeld = false;
        rightConsumed = false;
        break;

      case FIRE:
        fireHeld = false;
        fireConsumed = false;
        break;
    }
    if (keyCode == KEY_NUM0) {
      keyPressed[0] = false;
      keyConsumed[0] = false;
    }
    if (keyCode == KEY_NUM1) {
      leftHeld = false;
      leftConsumed = false;
      keyPressed[1] = false;
      keyConsumed[1] = false;
    }
    if (keyCode == KEY_NUM2) {
      keyPressed[2] = false;
      keyConsumed[2] = false;
    }
    if (keyCode == KEY_NUM3) {
      rightHeld = false;
      rightConsumed = false;
      keyPressed[3] = false;
      keyConsumed[3] = false;
    }
    if (keyCode == KEY_NUM4) {
      leftHeld = false;
      leftConsumed = false;
      keyPressed[4] = false;
      keyConsumed[4] = false;
    }
    if (keyCode == KEY_NUM5) {
      fireHeld = false;
      fireConsumed = false;
      keyPressed[5] = false;
      keyConsumed[5] = false;
    }
    if (keyCode == KEY_NUM6) {
      rightHeld = false;
      rightConsumed = false;
      keyPressed[6] = false;
      keyConsumed[6] = false;
    }
    if (keyCode == KEY_NUM7) {
      leftHeld = false;
      leftConsumed = false;
      keyPressed[7] = false;
      keyConsumed[7] = false;
    }
    if (keyCode == KEY_NUM8) {
      keyPressed[8] = false;
      keyConsumed[8] = false;
    }
    if (keyCode == KEY_NUM9) {
      rightHeld = false;
      rightConsumed = false;
      keyPressed[9] = false;
      keyConsumed[9] = false;
    }
  }

  public final void hideNotify() {
  }

  public final void showNotify() {
  }

  /**
   * Leaving play opens the menu with sound stopped; a fire key still held is marked consumed so
   * its release does not act on the menu's screens.
   */
  public static void pauseGame() {
    needsRedraw = true;
    if (state == 5) {
      if (soundOn) {
        soundPlayer.stop();
      }
      enterMenu();
      if (fireHeld) {
        fireConsumed = true;
      }
    }
  }

  /**
   * Empties all four lists; level setup and shutdown use it.
   */
  private static void clearLists() {
    effects.clear();
    actors.clear();
    platforms.clear();
    characters.clear();
    System.gc();
  }

  /**
   * Centred on the screen width, drawn in black with the clip reset.
   */
  private static void drawText(String text, int y) {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(0);
    graphics.drawString(text, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Save record layout: start level, lives, player name, unlockedStage. With no record yet,
   * defaults (level 0, 4 lives, empty name, stage 0) are set and written, and any failure leaves
   * the fields as they are.
   */
  private static void loadSave() {
    SaveStore store = new SaveStore("Mechanics");
    try {
      if (store.load()) {
        bestLevel = store.input.readInt();
        lives = store.input.readInt();
        playerName = store.input.readUTF();
        unlockedStage = store.input.readInt();
        return;
      }
      bestLevel = 0;
      lives = 4;
      playerName = "";
      unlockedStage = 0;
      store.out.writeInt(bestLevel);
      store.out.writeInt(lives);
      store.out.writeUTF(playerName);
      store.out.writeInt(unlockedStage);
      store.save();
    }
    catch (Exception ex) {}
  }

  /**
   * Writes the same layout as loadSave, with the last campaign level in the first slot, so an
   * extra mode's 99 or 100 never becomes the start level; errors are ignored.
   */
  private static void saveProgress() {
    SaveStore store = new SaveStore("Mechanics");
    try {
      if (level < 99) {
        bestLevel = level;
      }
      store.out.writeInt(bestLevel);
      store.out.writeInt(lives);
      store.out.writeUTF(playerName);
      store.out.writeInt(unlockedStage);
      store.save();
    }
    catch (Exception ex) {}
  }

  /**
   * Ends an extra-mode run: fixes the score as a number and a text, then shows the upload prompt.
   */
  private static void showResult() {
    inLevel = false;
    computeScore();
    state = 9;
  }

  /**
   * Runs once when the splash ends: allocates image slots, input arrays, lists and the sound
   * player, and loads the three images every screen uses; the rest loads in the loading steps.
   */
  private void initResources() {
    images = new Image[11];
    loadStep = 0;
    loadTotal = 6;
    titleImage = imageLoader.loadImage("/tit");
    spriteSheet = imageLoader.loadImage("/nrs");
    footerImage = imageLoader.loadImage("/ft");
    particles = new int[101];
    for (int index = 100; index > 0; index--) {
      // Shifting left and then unsigned right clears the sign bit, so the modulo gives a value in
      // [0, screenWidth).
      particles[index] = (random.nextInt() << 1 >>> 1) % screenWidth;
    }
    scoreDigits = new int[6];
    keyPressed = new boolean[10];
    keyConsumed = new boolean[10];
    digitsFired = new boolean[10];
    characters = new ObjectList();
    platforms = new ObjectList();
    actors = new ObjectList();
    effects = new ObjectList();
    pendingMessage = -1;
    nextPageStart = 0;
    pageStart = 0;
    soundPlayer = new SoundPlayer();
    font = Font.getDefaultFont();
  }

  /**
   * Switches to the main menu with a fresh backdrop draw and the menu timer at 300.
   */
  private static void enterMenu() {
    System.gc();
    timer = 300;
    setMenuMode(0);
    state = 3;
    System.gc();
    needsRedraw = true;
  }

  /**
   * Only mode 0 fixes the option count; mode 1 recounts while drawing.
   */
  private static void setMenuMode(int mode) {
    menuMode = mode;
    switch (menuMode) {
      case 0:
        menuLines = 4;
        break;
    }
  }

  /**
   * Removes platforms marked for removal, with corner effects and vibration unless type 3, then
   * draws the rest and pushes robots out of them.
   */
  private static void updatePlatforms() {
    int index = platforms.size;
    Widget platform;
    while (--index >= 0) {
      if ( (platform = (Widget) platforms.get(index)) != null && platform.height > 0) {
        // A removed platform that is not type 3 spawns kind-10 Bullets at its four corners and
        // vibrates for 500 ms.
        if (platform.removed) {
          if (platform.type != 3) {
            effects.add(new Bullet(platform.x, platform.y, (byte) 10));
            effects.add(new Bullet(platform.x + platform.width, platform.y, (byte) 10));
            effects.add(new Bullet(platform.x + platform.width, platform.y + platform.height,
                                   (byte) 10));
            effects.add(new Bullet(platform.x, platform.y + platform.height, (byte) 10));
            vibrate(500);
          }
          platforms.remove(index);
        }
        else {
          platform.paint(graphics, viewOffsetX, viewOffsetY);
          int enemyIndex = characters.size;
          while (--enemyIndex >= 0) {
            Enemy2 sprite;
            // Only robots (digit < 0) collide, and robots in state 3 stop colliding once their
            // timer is 15 or lower.
            if ( (sprite = (Enemy2) characters.get(enemyIndex)) != null && sprite.digit < 0 &&
                (sprite.state != 3 || sprite.timer > 15) &&
                platform.hitTest(sprite.posX, sprite.posY, sprite.width, sprite.height,
                                 sprite.state)) {
              // Type-3 platforms kill robots, with an effect at the robot's x on the platform top.
              if (platform.type == 3) {
                sprite.die();
                effects.add(new Bullet(sprite.posX, platform.y - 8, (byte) 4));
              }
              else if (sprite.velY >= 0 && sprite.posY + sprite.height >= platform.y &&
                       sprite.posY < platform.y) {
                // Landing: a robot falling or resting with its bottom past the top edge is placed
                // on top; e.g. platform y 64, robot y 45 and height 21 ends at y 43.
                sprite.velY = 0;
                sprite.posY = platform.y - sprite.height;
              }
              else if (sprite.velY < 0 && sprite.posY > platform.y + platform.height - 8 &&
                       sprite.posY < platform.y + platform.height + 16) {
                // Rising into the underside within 8 pixels above to 16 below the bottom edge: the
                // robot is pushed under it and stops.
                sprite.velY = 0;
                sprite.posY = platform.y + platform.height;
              }
              else if (sprite.velX > 0 && sprite.posX + sprite.width > platform.x) {
                // Otherwise a side hit: the robot is put one pixel outside the wall and walks back
                // at speed 1.
                sprite.velX = -1;
                sprite.posX = platform.x - sprite.width - 1;
              }
              else if (sprite.velX < 0 && sprite.posX < platform.x + platform.width) {
                sprite.velX = 1;
                sprite.posX = platform.x + platform.width + 1;
              }
            }
          }
        }
      }
    }
    platform = null;
  }

  /**
   * Updates every Enemy, applies its effect on touching robots, removes dead ones and draws the
   * rest.
   */
  private static void updateActors() {
    int index = actors.size;
    Enemy enemy;
    while (--index >= 0) {
      if ( (enemy = (Enemy) actors.get(index)) != null) {
        enemy.update();
        // Base hit box: position plus the enemy's offsetX and offsetY; kinds 6, 11 and 9 narrow it
        // for robot tests.
        int hitX = enemy.posX + enemy.offsetX;
        int hitY = enemy.posY + enemy.offsetY;
        int hitW = enemy.width;
        int hitH = enemy.height;
        // Kind 0 and non-solid actors never affect robots.
        if (enemy.kind != 0 && enemy.solid) {
          int index2 = characters.size;
          while (--index2 >= 0) {
            Enemy2 target;
            if ( (target = (Enemy2) characters.get(index2)) != null) {
              if (enemy.kind == 6) {
                hitX = enemy.posX + enemy.offsetX + 6;
                hitY = enemy.posY + enemy.offsetY;
                hitW = 10;
              }
              if (enemy.kind == 11) {
                hitX = enemy.posX + enemy.offsetX + 16;
                hitY = enemy.posY + enemy.offsetY;
                hitW = 10;
              }
              if (enemy.kind == 9) {
                hitX = enemy.posX + enemy.offsetX + 4;
                hitY = enemy.posY + enemy.offsetY + 4;
                hitW = 10;
                hitH = 10;
              }
              // Only robots (digit < 0) react to actors.
              if (target.intersects(hitX, hitY, hitW, hitH) && target.digit < 0) {
                switch (enemy.kind) {
                  // Kinds 1 and 11 mark the robot dead, and it is removed in updateCharacters.
                  case 1:
                    target.dead = true;
                    break;

                  case 2:
                    // Kind 2 sets the robot's velocity to the actor's targetX and targetY.
                    target.velX = enemy.targetX;
                    target.velY = enemy.targetY;
                    break;

                  case 3:
                    effects.add(new Bullet(target.posX, enemy.targetY + 11, (byte) 3));
                    target.die();
                    break;

                  case 6:
                    // Kind 6 in phase 0 frees a robot held in state 2, restoring its previous
                    // state, removing its bubble and attaching a new effect to itself; in phase 2
                    // it kills the robot instead.
                    if (enemy.phase == 0) {
                      if (target.state == 2) {
                        target.setState(target.prevState);
                        target.attachedBullet.dead = true;
                        target.attachedBullet = null;
                        enemy.phase = 1;
                        enemy.bobMin = 24;
                        enemy.bobMax = 24;
                        enemy.attached = new Bullet(enemy.posX + 9, enemy.posY - 7, (byte) 8);
                        effects.add(enemy.attached);
                      }
                    }
                    else if (enemy.phase == 2) {
                      target.die();
                    }
                    break;

                  case 7:
                    // Kind 7 acts once: the first robot not yet in state 5 gets that state with a
                    // Bullet, and the actor is removed.
                    if (target.state != 5) {
                      target.setState(5);
                      target.attachedBullet = new Bullet(target.posX + 9, target.posY - 7,
                                                         (byte) 11);
                      effects.add(target.attachedBullet);
                      enemy.dead = true;
                    }
                    break;

                  case 9:
                    // Kind 9 carries the robot 4 pixels above itself with its own velocity.
                    target.posX = enemy.posX;
                    target.posY = enemy.posY - 4;
                    target.velX = enemy.velX;
                    target.velY = enemy.velY;
                    break;

                  case 10:
                    // Kind 10 in a phase above 0 stands the robot 21 pixels above it and moves to
                    // phase 2 with timer 8.
                    if (enemy.phase > 0) {
                      target.posY = enemy.posY - 21;
                      target.velY = 0;
                      enemy.phase = 2;
                      enemy.timer = 8;
                    }
                    break;

                  case 11:
                    target.dead = true;
                    break;

                  default:
                    target.die();
                    break;
                }
              }
              // The kind-specific box is undone after each robot, so drawing below uses the base
              // box.
              hitX = enemy.posX + enemy.offsetX;
              hitY = enemy.posY + enemy.offsetY;
            }
          }
        }
        // A chasing actor that touches any platform is destroyed with a kind-7 effect.
        if (enemy.chasing) {
          int index2 = platforms.size;
          while (--index2 >= 0) {
            if ( ( (Widget) platforms.get(index2)).hitTest(enemy.posX, enemy.posY, enemy.width,
                enemy.height, 0)) {
              enemy.dead = true;
              effects.add(new Bullet(enemy.posX - 8, enemy.posY - 8, (byte) 7));
            }
          }
        }
        if (enemy.dead) {
          // A dying kind-8 actor, like the one a lift creates, leaves a kind-1 effect.
          if (enemy.kind == 8) {
            effects.add(new Bullet(enemy.posX, enemy.posY, (byte) 1));
          }
          actors.remove(index);
        }
        else {
          // Draws the actor's cell from images, offset by bobPos and frameY, then lets it paint its
          // own extras.
          int screenX = hitX + viewOffsetX;
          int screenY = hitY + viewOffsetY;
          if (enemy.imageIndex >= 0) {
            graphics.setClip(screenX, screenY, enemy.width, enemy.height);
            graphics.drawImage(images[enemy.imageIndex], screenX - enemy.bobPos,
                               screenY - enemy.frameY, 20);
          }
          enemy.paint(graphics, viewOffsetX, viewOffsetY);
        }
      }
    }
  }

  /**
   * Updates and draws robots and devices, fires devices whose digit key is pressed, and applies
   * each device's effect on the robots it touches.
   */
  private static void updateCharacters() {
    int flag = 9;
    while (--flag >= 0) {
      digitsFired[flag] = false;
    }
    int index = characters.size;
    Enemy2 sprite;
    while (--index >= 0) {
      if ( (sprite = (Enemy2) characters.get(index)) == null) {
        continue;
      }
      sprite.update();
      int screenX = viewOffsetX + sprite.posX;
      int screenY = viewOffsetY + sprite.posY;
      // Removing a dead character frees a spawn slot in the campaign; in the extra modes it adds
      // 10 points instead.
      if (sprite.dead) {
        characters.remove(index);
        if (level < 99) {
          spawnCount--;
        }
        else {
          addScore(0, 0, 0, 0, 1, 0);
        }
        needsRedraw = true;
      }
      else {
        graphics.setClip(screenX, screenY, sprite.width, sprite.height);
        graphics.drawImage(images[sprite.imageIndex], screenX - sprite.animOffset,
                           screenY - sprite.frame, 20);
        sprite.paint(graphics, viewOffsetX, viewOffsetY);
        // Devices act only while no message box is open; values below 99 carry a digit label that
        // bobs with wobblePhase.
        if (sprite.digit >= 0 && pendingMessage < 0) {
          if (sprite.digit < 99) {
            int labelX = screenX + ( (sprite.width >> 1) - 4);
            int labelY = screenY - (10 + sprite.wobblePhase);
            graphics.setClip(labelX, labelY, 8, 8);
            graphics.drawImage(spriteSheet, labelX - (sprite.digit << 3), labelY, 20);
          }
          // A pressed and unconsumed digit activates the device; the digit is consumed only after
          // the loop.
          if (sprite.digit < 99 && keyPressed[sprite.digit] &&
              !keyConsumed[sprite.digit]) {
            sprite.activate();
            digitsFired[sprite.digit] = true;
          }
          // Device effects on every other robot it overlaps.
          int otherIndex = characters.size;
          Enemy2 other;
          while (--otherIndex >= 0) {
            if ( (other = (Enemy2) characters.get(otherIndex)) != null && otherIndex != index &&
                other.digit < 0 &&
                sprite.intersects(other.posX, other.posY, other.width, other.height)) {
              switch (sprite.kind) {
                // Kind 1 in state 1 turns back robots walking in from more than 8 pixels away and
                // sets them 16 pixels to that side; e.g. device x 60 and robot x 50 moving right
                // gives x 44 moving left.
                case 1:
                  if (sprite.state == 1) {
                    if (other.velX > 0 && other.posX < sprite.posX - 8) {
                      other.velX = -other.velX;
                      other.posX = sprite.posX - 16;
                    }
                    if (other.velX < 0 && other.posX > sprite.posX + 8) {
                      other.velX = -other.velX;
                      other.posX = sprite.posX + 16;
                    }
                  }
                  break;

                case 2:
                  // Kind 2 in state 2 becomes the target of the first robot it touches and moves
                  // to state 3.
                  if (sprite.state == 2) {
                    other.target = sprite;
                    sprite.state = 3;
                  }
                  break;

                case 3:
                  // Kind 3 lift: a resting robot takes the device's target, rises 2 pixels and
                  // gets unit speeds toward it, e.g. x 50 and targetX 104 gives velX 1. A kind-8
                  // actor with timer 64 is tied to it, and the device returns to state 0, so one
                  // activation moves one robot.
                  if (other.state == 0 && sprite.state == 2) {
                    other.targetY = sprite.targetY;
                    other.targetX = sprite.targetX;
                    other.setState(1);
                    other.timer = 64;
                    other.posY -= 2;
                    if (other.targetX > other.posX) {
                      other.velX = 1;
                    }
                    else if (other.targetX < other.posX) {
                      other.velX = -1;
                    }
                    if (other.targetY > other.posY) {
                      other.velY = 1;
                    }
                    else if (other.targetY < other.posY) {
                      other.velY = -1;
                    }
                    Enemy spawned = new Enemy(other.posX, other.posY, 0, 0, (byte) 8, 7);
                    spawned.timer = 64;
                    actors.add(spawned);
                    other.attachedEffect = spawned;
                    sprite.state = 0;
                  }
                  break;

                case 4:
                  // Kind 4 sends one robot to (altX, altY) with an effect at its old spot, then
                  // rests in state 2 for 10 frames.
                  if (sprite.state == 1) {
                    effects.add(new Bullet(other.posX, other.posY, (byte) 2));
                    other.posX = sprite.altX;
                    other.posY = sprite.altY;
                    other.setState(99);
                    other.timer = 4;
                    sprite.timer = 10;
                    sprite.animOffset = 0;
                    sprite.state = 2;
                  }
                  break;

                case 7:
                  // Kind 7 turns robots back like kind 1, but from 4 pixels away.
                  if (sprite.state == 1) {
                    if (other.velX > 0 && other.posX < sprite.posX - 4) {
                      other.velX = -other.velX;
                      other.posX = sprite.posX - 16;
                    }
                    if (other.velX < 0 && other.posX > sprite.posX + 4) {
                      other.velX = -other.velX;
                      other.posX = sprite.posX + 16;
                    }
                  }
                  break;

                case 8:
                  // Kind 8 traps a resting robot in state 2 with a bubble Bullet, which a kind-6
                  // actor later frees.
                  if (sprite.state == 1 && other.state == 0) {
                    other.setState(2);
                    other.timer = 12;
                    other.attachedBullet = new Bullet(other.posX + 4, other.posY - 6, (byte) 8);
                    effects.add(other.attachedBullet);
                  }
                  break;

                case 9:
                  // Kind 9 turns robots back around homeX instead of its own x.
                  if (sprite.state == 1) {
                    if (other.velX > 0 && other.posX < sprite.homeX - 4) {
                      other.velX = -other.velX;
                      other.posX = sprite.homeX - 16;
                    }
                    if (other.velX < 0 && other.posX > sprite.homeX + 4) {
                      other.velX = -other.velX;
                      other.posX = sprite.homeX + 16;
                    }
                  }
                  break;

                case 10:
                  // Kind 10 toggles a robot between state 4 (8x14, 8-pixel frames up to 40) and
                  // state 0 (16x21, 16-pixel frames up to 80).
                  if ( (other.state == 0 || other.state == 2 || other.state == 4) &&
                      sprite.state == 1) {
                    if (other.state == 4) {
                      other.setState(0);
                      other.animBase = 0;
                      other.animOffset = 0;
                      other.animStep = 16;
                      other.animLimit = 80;
                      other.width = 16;
                      other.height = 21;
                    }
                    else {
                      other.setState(4);
                      other.animBase = 0;
                      other.animOffset = 0;
                      other.animStep = 8;
                      other.animLimit = 40;
                      other.width = 8;
                      other.height = 14;
                    }
                  }
                  break;

                case 11:
                  // Kind 11 needs no key: it activates whenever a robot overlaps it.
                  sprite.activate();
                  break;

              }
            }
          }
        }
      }
    }
    // Digits fired this pass are consumed now, after every device has seen the press.
    int flagIndex = 9;
    while (--flagIndex >= 0) {
      if (digitsFired[flagIndex]) {
        keyConsumed[flagIndex] = true;
      }
    }
    sprite = null;
  }

  /**
   * Advances every effect, removes finished ones and draws the rest from images[3].
   */
  private static void updateEffects() {
    int index = effects.size;
    Bullet bullet;
    while (--index >= 0) {
      if ( (bullet = (Bullet) effects.get(index)) != null) {
        bullet.advance();
        if (bullet.dead) {
          effects.remove(index);
        }
        else {
          int screenX = viewOffsetX + bullet.posX;
          int screenY = viewOffsetY + bullet.posY;
          graphics.setClip(screenX, screenY, bullet.width, bullet.height);
          graphics.drawImage(images[3], screenX - bullet.animPos, screenY - bullet.frameOffset,
                             20);
        }
      }
    }
    bullet = null;
  }

  /**
   * Example: digits 0,0,0,1,2,0 give scoreValue 120 and scoreText "000120".
   */
  private static void computeScore() {
    scoreValue = scoreDigits[5] + scoreDigits[4] * 10 + scoreDigits[3] * 100 +
        scoreDigits[2] * 1000 + scoreDigits[1] * 10000 +
        scoreDigits[0] * 100000;
    scoreText = (new StringBuffer(Integer.toString(scoreDigits[0]))).append(
        Integer.toString(scoreDigits[1])).append(Integer.toString(scoreDigits[2])).append(
        Integer.toString(scoreDigits[3])).append(Integer.toString(scoreDigits[4])).append(Integer
        .toString(scoreDigits[5])).toString();
  }

  /**
   * Adds a value per decimal place, then carries from the ones digit upward; e.g. a tens digit of
   * 9 plus 1 becomes 0 and adds 1 to the hundreds.
   */
  static void addScore(int digit0, int digit1, int digit2, int digit3, int digit4,
                       int digit5) {
    scoreDigits[5] += digit5;
    scoreDigits[4] += digit4;
    scoreDigits[3] += digit3;
    scoreDigits[2] += digit2;
    scoreDigits[1] += digit1;
    scoreDigits[0] += digit0;
    int index = 6;
    while (--index >= 0) {
      while (scoreDigits[index] > 9) {
        scoreDigits[index] -= 10;
        scoreDigits[index - 1]++;
      }
    }
  }

  /**
   * The form's OK returns the display to the canvas, stores the name and hands name and score to
   * the submitter; the upload screen then waits for scores.finished.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == NicknameForm.okCommand) {
      midlet.display.setCurrent(this);
      playerName = NicknameForm.nicknameField.getString();
      inputForm = null;
      ScoreSubmitter.prepareScore(playerName, scoreValue, scoreText);
      scores.submit();
    }
  }

  /**
   * Draws textBuffers[index] from startOffset inside a box, wrapping at spaces and breaking lines
   * at ';'. It returns -1 when the text ended on this page, or the offset the next page starts
   * from. Example: "AB CD;EF" draws "AB CD" on one line and "EF" on the next, then returns -1.
   */
  private static int drawWrappedText(int x, int y, int index, int width, int height,
                                     int startOffset) {
    graphics.setColor(0, 0, 0);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    int textTop = y + 4;
    int cursorX = x;
    int last = textBuffers[index].length() - 1;
    char[] chars = new char[32];
    int end = startOffset;
    int start = startOffset;
    int done = 0;
    while (done == 0) {
      // Scans to the next space or ';' to find the end of the current word.
      for (; end < last && textBuffers[index].charAt(end) != ' ' &&
          textBuffers[index].charAt(end) != ';'; end++) {
        ;
      }
      // A trailing space is kept with its word; a ';' is left for the line break below.
      if (textBuffers[index].charAt(end) != ';' && end <= last) {
        end++;
      }
      textBuffers[index].getChars(start, end, chars, 0);
      // A word that would pass the right edge moves to a new line first.
      if (cursorX + font.charsWidth(chars, 0, end - start) > x + width) {
        y += font.getHeight();
        cursorX = x;
      }
      // A word that no longer fits the box height is not drawn, and the page ends just before it.
      if (y + font.getHeight() <= textTop + height) {
        graphics.drawChars(chars, 0, end - start, cursorX, y, 20);
        cursorX += font.charsWidth(chars, 0, end - start);
      }
      else {
        end = start - 1;
        done = 1;
      }
      // ';' starts a new line and is skipped.
      if (end < last && textBuffers[index].charAt(end) == ';') {
        cursorX = x;
        y += font.getHeight();
        if (end < last) {
          end++;
        }
      }
      if (y + font.getHeight() > textTop + height || end >= last) {
        done = 1;
      }
      start = end;
    }
    if (end >= last) {
      return -1;
    }
    return end;
  }

  /**
   * White box with a double orange border; withIcon adds a footerImage cell at the bottom centre.
   */
  private static void drawPanel(int x, int y, int width, int height, boolean withIcon) {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(255, 255, 255);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(245, 181, 95);
    graphics.drawRect(x, y, width, height);
    graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    if (withIcon) {
      graphics.setClip(x + (width >> 1) - 4, y + height - 10, 8, 8);
      graphics.drawImage(footerImage, x + (width >> 1) - 4, y + height - 10, 20);
    }
  }

  /**
   * Vibrates through the device control API at level 100; any exception, such as no vibration
   * support, is ignored.
   */
  public static final void vibrate(int duration) {
    try {
      DeviceControl.startVibra(100, duration);
    }
    catch (Exception ex) {}

  }

}
