package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas
  implements Runnable
{
  public Game game = null;
  public static int viewCenterX = 120;
  public static int viewShift = 0;
  public long elapsedTime = 0L;
  public long pausedTime = 0L;
  public boolean levelReady = true;
  private Sprite selectedBody = null;
  private Sprite[] movers = null;
  private boolean moverActive = false;
  private static int frameCounter = 0;
  public static int collisionCount = 0;
  public static int landedCount = 0;
  public static int fallenCount = 0;
  public static int staticBodyCount;
  public boolean paused = false;
  public String[] levelFiles = { "/dat/1.btb", "/dat/2.btb", "/dat/3.btb", "/dat/4.btb", "/dat/5.btb", "/dat/6.btb", "/dat/7.btb", "/dat/8.btb", "/dat/9.btb", "/dat/10.btb", "/dat/11.btb", "/dat/12.btb", "/dat/13.btb", "/dat/14.btb", "/dat/15.btb", "/dat/16.btb", "/dat/17.btb", "/dat/18.btb", "/dat/19.btb", "/dat/20.btb", "/dat/21.btb", "/dat/22.btb", "/dat/23.btb", "/dat/24.btb", "/dat/25.btb", "/dat/26.btb", "/dat/27.btb", "/dat/28.btb", "/dat/29.btb", "/dat/30.btb" };
  public static int levelIndex = 0;
  private static int stage;
  private static int chapter;
  public static int unlockedStage;
  private int menuIndex;
  private byte[] chapterActions = { 0, 1, 2 };
  private int[][] flyerStates = { { 90, 0, 290, 4, 0 }, { 150, 240, 290, -4, 0 }, { 40, 0, 290, 4, 0 }, { 206, 240, 290, -4, 0 } };

  private int[] flyerStartX = { 0, 240, 0, 240 };
  private FireworkSprite[] flyerSprites = new FireworkSprite[4];
  private int flyerTimer;
  private final String[] manImagePaths = { "/res/man1.png", "/res/man2.png" };

  private final String[] manDataPaths = { "/res/man1.dat", "/res/man2.dat" };

  public static CellList cellList = new CellList();
  public static FireworkSprite[] fireworks = new FireworkSprite[5];
  private FireworkSprite[] extraFireworks = new FireworkSprite[3];
  private FireworkSprite sunriseSprite;
  private boolean showSunrise;
  private int[] markX = new int[4];
  private int[] markY = new int[4];
  private int[] markFrame = new int[4];
  private int markTimer;
  private int markCount;
  private int[] trailX = new int[10];
  private int[] trailY = new int[10];
  private int[] trailDX = new int[10];
  private int[] trailDY = new int[10];
  private int[] trailLife = new int[10];
  private int[] skyColors = { 10340018, 3052645 };

  public Random random = new Random();
  private int[] bounceOffsets = { 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 12, 10, 8, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0 };

  private boolean playing;
  private int countdown;
  public Player player;
  private boolean musicStarted = false;
  public static Board world = new Board(new Vec2(0.0F, 10.0F), 4, new Rate(20, 5));
  public Board decorWorld = new Board(new Vec2(0.0F, 10.0F), 4, new Rate(20, 5));
  private int shakeTimer = 0;
  private static int timeLimit = 8000;
  private boolean levelWon = false;
  private boolean levelLost = false;
  public static boolean levelOver = false;
  private long lastFrameTime = 0L;
  private long startTime = 0L;
  private long pauseStart = 0L;
  private long pauseTotal = 0L;
  private long lastTick = 0L;
  public static boolean running = false;

  public static boolean exiting = false;
  private boolean showNormals = false;
  private boolean showContacts = false;

  public boolean soundEnabled;
  private Thread thread = null;
  public static byte gameMode = 0;
  public int selection;
  private boolean touched = false;
  private int dragX = 0;
  private int stepCount = 0;
  public static boolean demoMode = false;
  public RmsStore store;
  public static int stageCount = 10;
  private static byte dialogState;
  private int scrollY;
  private int scrollX = 0;
  private int scrollSpeed = 0;
  private Image bufferImage = null;
  private Graphics bufferGraphics = null;
  private Image backImage = null;
  private Graphics backGraphics = null;
  private int touchX;
  private int touchY;
  private int touchState;
  private int touchDelay;
  private boolean keyLeft;
  private boolean keyRight;
  private boolean keyFire = false;
  private long keyTime;
  private long holdTime;
  private long releaseTime;
  private boolean aiming;
  private boolean charging;
  private boolean aimLocked;
  private boolean released;
  private boolean landed;
  private boolean settled;
  private static StringBuffer textBuffer;
  private static int messageOffset = 0;
  private static int messageTicks = 0;
  public static byte popupState;
  private int cursor;
  private int editX = 0;
  private int editY = 0;
  private int editWidth = 0;
  private int editHeight = 0;
  private int editAngle = 0;
  private int textMargin = 15;
  private int textSpacing = 2;
  private int textIndent = 14;
  private int listTop = 40;
  private int iconWidth = 44;
  private int iconHeight = 55;
  private int titleHeight = 33;
  private int listRowHeight = 40;
  private int visibleRows;
  private int firstRow;
  private boolean editAdding = false;
  private boolean editDeleting = false;
  private boolean editDone = false;
  private boolean editMoving = false;
  private boolean editRotating = false;
  private boolean editResizing = false;
  private int editField;
  private final String[] editCommands = { "添加", "删除", "完成" };
  private int commandX = 240 - Gfx.labelWidth() - 1;
  private int commandY = 320 - Gfx.lineHeight * 3;
  /**
   * The three edit commands sit one above another, 3, 2 and 1 line heights up from the bottom edge
   * at 320.
   */
  private int[][] commandPositions = { { commandX, commandY }, { commandX, 320 - Gfx.lineHeight * 2 }, { commandX, 320 - Gfx.lineHeight } };
  private CellList editStatics = new CellList();
  private CellList editMovers = new CellList();
  private CellList editRemoved = new CellList();
  private CellList editAdded = new CellList();
  private final String[] boxFieldNames = { "角度", "宽", "高", "X", "Y", "触参" };
  private final String[] moverFieldNames = { "角度", "宽", "高", "质量" };
  private final String[] pointFieldNames = { "X", "Y", "触参" };
  private static final int[] firstLevelIds = { 20, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
  private static final int[] secondLevelIds = { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
  private int levelCursor = 0;
  private static final int[] angleSteps = { 0, 45, 90, 180, 225, 270 };
  private static int angleIndex = 0;
  private static int angleCursor = 0;
  public static byte selectedChapter;
  public byte selectedStage;
  private int listOffset;
  private int listCount;
  public static String[] helpLines;
  public static String[] aboutLines;
  public static int[] lineWidths;
  private static final int[][] menuPositions = { { 60, 60 }, { 60, 90 }, { 60, 120 }, { 60, 150 }, { 60, 180 }, { 60, 210 }, { 60, 240 }, { 60, 270 }, { 60, 300 } };
  private static int menuCursor;
  public static int menuCount = 9;
  public static int menuTop;
  private static int menuTimer;
  private static String titleText;
  private static String tipText;
  public static String statusText;
  public static byte[] saveData;
  private RmsStore settingsStore;
  private byte[][] recordData;
  private String[] recordNames;
  private int[] recordIds;
  private ByteArrayInputStream byteInput;
  private DataInputStream dataInput;
  private static boolean resourcesLoaded;
  public Panel panel;
  private boolean showMessage;
  private boolean showHint;
  private boolean showWarning;
  private int hintTimer;
  private static Sprite draggedBody;
  public static int launchCount = 0;
  public static boolean firstRun = false;
  public static int bestScore;
  private int scoreTimer;
  public static int totalScore;
  private int bonusX;
  private int bonusY;
  private int bonusTimer;
  private boolean winShown;
  private boolean loseShown;
  public LevelView levelView;
  private boolean firstFrame;
  private boolean menuOpen;
  private boolean helpOpen;
  private boolean canRestart = true;
  public static boolean vibrationOn;
  private int animFrame;
  private int animTimer;
  public static int cameraX;
  public static int cameraY;
  public static byte cameraMode;
  public static int cameraTimer;
  private boolean transitionIn;
  private boolean transitionOut;
  private int transitionX;
  private int transitionY;
  private int transitionWidth;
  private int transitionHeight;
  private int transitionStep;
  private int transitionTimer;
  private Image loadingImage = null;
  private Image logoImage = null;
  public Image titleImage;
  public Image menuImage;
  public Image frameImage;
  public Image arrowImage;
  public Image cursorImage;
  public Image[] digitImages = new Image[5];
  public Image[] buttonImages = new Image[6];
  private Image[] soundImages = new Image[2];
  private Image[] starImages = new Image[3];
  private Image winImage;
  private Image loseImage;
  private Image pauseImage;
  private Image lockImage;
  private Image levelImage;
  private Image chapterImage;
  private Image scoreImage;
  private Image timeImage;
  private Image helpImage;
  private Image[] manImages = new Image[3];
  private Image groundImage;
  private Image cloudImage;
  private Image birdImage;
  private Image treeImage;
  private Image houseImage;
  private Image boxImage;
  private Image ballImage;
  private Image plankImage;
  private Image ropeImage;
  private Image bombImage;
  private Image flagImage;
  private Image leftArrowImage;
  private Image rightArrowImage;
  private Image okImage;
  private Image cancelImage;
  public static Image shadowImage;
  public static Image highlightImage;
  private Image[] leftButtonImages = new Image[3];

  private Image[] rightButtonImages = new Image[3];
  public Image[] iconImages = new Image[4];
  public Image[] tabImages = new Image[3];
  private Image dialogImage = null;
  private Image dialogTopImage = null;
  private Image dialogBottomImage = null;
  public Image[] cornerImages = new Image[4];
  private Image editBackImage;
  private Image editGridImage;
  private Image sunBackImage = null;
  public int speedSetting = 30;
  public int strengthSetting = 50;
  public int settingIndex = 0;
  public boolean useBaseSettings = true;
  public byte stageStep = 5;
  public int lastBoostedStage = 0;
  public int offsetX = 0;
  public int offsetY = 0;
  public int minOffsetX = -50;
  public int maxOffsetX = 50;
  public int minOffsetY = -80;
  public int maxOffsetY = 80;
  public int boundsIndex = 0;
  public byte pauseSelection = -1;
  public String[] pauseMenuItems = { "返回游戏", "帮助关于", "游戏设置", "退出游戏" };

  private int deviceIndex = 0;
  public Image[] deviceImages = new Image[2];
  public Image snapshotImage = null;
  public static byte[] keyBytes = null;
  public boolean deviceChecked = false;
  public int labelHeight;
  public int panelLeft;
  public int panelTop;
  public int panelTextX;
  public int panelTextY;
  public int barUnit;
  public int barTop;
  public int barWidth;
  public int barLeft;

  public GameCanvas(byte mode)
  {
    Gfx.labelWidth();
    this.labelHeight = Gfx.labelHeight();

    this.panelLeft = 5;

    this.panelTop = 10;
    this.panelTextX = this.panelLeft + Gfx.labelWidth();
    this.panelTextY = this.panelTop + this.titleHeight;
    this.barUnit = 10;
    this.barTop = 80;
    this.barWidth = this.barUnit * 10;
    // 240 - 100 - 3 places the 100-pixel bar at x 137, 3 pixels from the right edge.
    this.barLeft = 240 - this.barWidth - 3;

    setFullScreenMode(true);

    this.deviceIndex = 0;

    this.deviceImages[0] = Gfx.loadImage("zc/N97_320");
    this.deviceImages[1] = Gfx.loadImage("zc/N97_360");

    this.game = new Game(this, -6, -7, 240, 320, 0);

    gameMode = mode;
    // (320 - 40) / 40 gives 7 list rows.
    this.visibleRows = (320 - this.listTop) / this.listRowHeight;
    this.firstRow = 0;
    this.firstFrame = true;
    this.store = new RmsStore("gameRms", 1);

    loadKeyBytes();
    applyUnlocks();

    this.sunBackImage = Gfx.loadImage("sun_back");

    this.sunriseSprite = new FireworkSprite("/res/sunrise.dat", "/res/sunrise_mask.png");

    // The thread is started last, so run() sees a fully initialised canvas.
    startThread();
  }

  private void startThread()
  {
    this.thread = new Thread(this);
    this.thread.start();
    running = true;
    exiting = false;
  }

  private void beginPlay()
  {
    this.playing = true;
    VecFactory.reset();
    resetState();
    initResources();
    switchScreen(1);
    switchScreen(6);
    // startTime is read after the collection, so the time spent collecting is not counted as play
    // time.
    System.gc();
    this.startTime = System.currentTimeMillis();
  }

  private void resetState()
  {
    this.stepCount = 0;

    this.keyTime = 0L;
    this.holdTime = 0L;
    this.releaseTime = 0L;
    this.aiming = false;
    this.charging = false;
    this.released = false;
    this.landed = false;
    this.settled = false;
    this.elapsedTime = 0L;
    this.pausedTime = 0L;
    timeLimit = 8000;
    launchCount = 0;

    this.scoreTimer = 0;
    this.touchX = 0;
    this.touchY = 0;
    this.touchState = 0;
    this.bonusX = 0;
    this.bonusY = 0;
    this.bonusTimer = 0;
    levelOver = false;
    // Example: chapter 2, stage 3 gives 23. levelFiles has 30 entries, so chapter 0..2 and stage
    // 0..9 keep the index in range.
    levelIndex = chapter * 10 + stage;
    this.levelWon = false;
    this.levelLost = false;
    frameCounter = 0;
    this.moverActive = false;

    world.clear();
    world.setOffset(0.0F, 30.0F);
    collisionCount = 0;
    landedCount = 0;
    fallenCount = 0;
    staticBodyCount = 0;

    this.decorWorld.clear();
    this.decorWorld.setOffset(0.0F, 30.0F);
    // Both worlds are cleared and offset before they are refilled. Building first would leave old
    // bodies mixed in with the new ones.
    buildWorld(world);
    loadSprites();

    for (int i = 0; i < 4; i++)
    {
      // Java's % keeps the sign of nextInt(), so each reset shifts column 0 by -4 to 4. Column 0
      // is never restored from a start value, so the shifts add up over repeated resets.
      this.flyerStates[i][0] += this.random.nextInt() % 5;
      this.flyerStates[i][4] = 0;
      this.flyerStates[i][1] = this.flyerStartX[i];
      // Even flyers start at x 0 and move +4. Odd flyers start at x 240 and move -4, matching
      // flyerStartX.
      if (i % 2 == 0) this.flyerStates[i][3] = 4;
      else {
        this.flyerStates[i][3] = -4;
      }
    }
    this.flyerTimer = 0;
    cellList.clear();
    this.touchDelay = 6;
    // chapterActions has three entries, so chapter must be 0, 1 or 2 here.
    switchAction(this.chapterActions[chapter]);
    this.showSunrise = true;
    this.markTimer = 0;
    this.markCount = 0;
    this.animTimer = 0;
    this.animFrame = 0;
    cameraTimer = 0;
    this.countdown = 6;
  }

  private void loadSprites() {
    int count = Gfx.decorData.length;
    for (int j = 0; j < count; j++) {
      Sprite sprite = new NetSprite("", new Spark(10.0F));

      // decorData columns used here are [0] tag, [1] and [2] position, and [6] kind.
      sprite.kind = Gfx.decorData[j][6];
      sprite.tag = Gfx.decorData[j][0];
      sprite.setPosition(Gfx.decorData[j][1], Gfx.decorData[j][2]);

      this.decorWorld.add(sprite);
    }
  }

  private void buildWorld(Board board) {
    // every stageStep stages past the first ones, the current chapter's setting is raised once
    if ((stage <= this.stageStep) && (this.useBaseSettings)) {
      this.speedSetting = 30;
      this.strengthSetting = 50;
      this.useBaseSettings = false;
    }
    else if ((stage > this.stageStep) && (stage - this.stageStep > 0) && ((stage - this.stageStep) % this.stageStep == 0) && (this.lastBoostedStage != stage)) {
      this.lastBoostedStage = stage;
      switch (chapter) {
      case 1:
        this.speedSetting += 5;
        break;
      case 2:
        this.strengthSetting += 5;
        break;
      }
    }
    // Mode 5 and mode 12 skip the level file. Every other mode reads levelFiles[levelIndex], so
    // levelIndex must already be set. resetState assigns it before calling buildWorld.
    switch (gameMode) {
    case 5:
      syncTables();
      break;
    case 12:
      break;
    default:
      Midi.load(this.levelFiles[levelIndex]);
    }

    Gfx.viewX = 0;
    Gfx.viewStep = 15;
    this.levelReady = true;

    staticBodyCount = Gfx.staticData.length;

    // The one buffer is reused for every body name. prefixEnd is one less than the length of
    // "Static", which is 5.
    int count = staticBodyCount; StringBuffer name = new StringBuffer("Static"); int prefixEnd = name.length() - 1;
    for (int k = 0; k < count; k++)
    {
      name.append(k);

      switch (Gfx.staticData[k][0]) {
      case 0:
        Sprite box = new NetSprite(name.toString(), new Vector2(Gfx.staticData[k][3], Gfx.staticData[k][4]));

        box.kind = Gfx.staticData[k][6];
        box.setPosition(Gfx.staticData[k][1], Gfx.staticData[k][2]);
        // 0.017453292 is pi/180, which converts the degree column to radians.
        box.angle = Gfx.staticData[k][5] * 0.017453292F;
        box.friction = 1.5F;

        board.add(box);
        break;
      case 1:
        Sprite circle = new NetSprite(name.toString(), new Spark(Gfx.staticData[k][3]));

        circle.kind = Gfx.staticData[k][6];
        circle.setPosition(Gfx.staticData[k][1], Gfx.staticData[k][2]);
        circle.angle = Gfx.staticData[k][5] * 0.017453292F;
        circle.friction = 1.5F;

        board.add(circle);
        break;
      case 2:
        // For polygons the angle column goes to rotateCorners, and sprite.angle is left unset.
        // Boxes and circles instead keep unrotated shapes and set the angle.
        Vec2[] corners = rotateCorners(Gfx.staticData[k][3], Gfx.staticData[k][4], Gfx.staticData[k][5]);

        Sprite polygon = new NetSprite(name.toString(), new PolygonShape(corners));

        polygon.kind = Gfx.staticData[k][6];
        polygon.setPosition(Gfx.staticData[k][1], Gfx.staticData[k][2]);
        polygon.friction = 1.5F;

        board.add(polygon);
        break;
      }

      // Cuts the buffer back to prefixEnd characters so the indices don't pile up from one pass to
      // the next.
      name.delete(prefixEnd, name.length());
    }

    int moverCount = Gfx.moverData.length;
    this.movers = new Sprite[moverCount];
    name.delete(0, name.length());
    name.append("Mover");
    int moverPrefixEnd = name.length() - 1;

    for (int m = 0; m < moverCount; m++)
    {
      name.append(m);
      // Shape type must be 0, 1 or 2. Any other value leaves movers[m] null, and setVelocity below
      // then throws NullPointerException. The static loop above simply skips unknown types.
      switch (Gfx.moverData[m][0]) {
      case 0:
        // moverData columns are [0] shape type, [1] and [2] size, [3] the third constructor
        // argument, and [5] polygon angle.
        this.movers[m] = new Sprite(name.toString(), new Vector2(Gfx.moverData[m][1], Gfx.moverData[m][2]), Gfx.moverData[m][3]);
        break;
      case 1:
        this.movers[m] = new Sprite(name.toString(), new Spark(Gfx.moverData[m][1]), Gfx.moverData[m][3]);
        break;
      case 2:
        Vec2[] corners = rotateCorners(Gfx.moverData[m][1], Gfx.moverData[m][2], Gfx.moverData[m][5]);
        this.movers[m] = new Sprite(name.toString(), new PolygonShape(corners), Gfx.moverData[m][3]);
        break;
      }

      // Every mover starts at the same point and velocity, whatever its data row says. 120 is half
      // the 240-pixel width.
      this.movers[m].setVelocity(new Vec2(0.0F, 105.0F));
      this.movers[m].setPosition(120.0F, 60.0F);
      name.delete(moverPrefixEnd, name.length());
    }

    selectLevel();
  }

  private void drawBody(Graphics graphics, Sprite sprite)
  {
    if ((sprite instanceof NetSprite))
      graphics.setColor(16777215);
    else {
      graphics.setColor(15305984);
    }
    if ((sprite.shape instanceof Vector2))
      drawBox(graphics, sprite, (Vector2)sprite.shape);
    if ((sprite.shape instanceof Spark))
      drawCircle(graphics, sprite, (Spark)sprite.shape);
    if ((sprite.shape instanceof Trail))
      drawPolyline(graphics, sprite, (Trail)sprite.shape);
  }

  private static void drawPolyline(Graphics graphics, Sprite sprite, Trail trail)
  {
    Vec2[] points = trail.points(sprite.position, sprite.angle);

    int last = points.length - 1;

    // Fans triangles out from points[0]. This fills correctly only for convex outlines and needs
    // at least 3 points.
    for (int k = 1; k < last; k++)
      Gfx.fillTriangle(graphics, points[0], points[k], points[(k + 1)]);
    graphics.setColor(0);
    // Starting previous at the last index makes the first segment close the outline from the last
    // point back to the first.
    int previous = last;
    for (int k = 0; k < points.length; k++) {
      Gfx.drawLine(graphics, points[k], points[previous]);
      previous = k;
    }
  }

  private static void drawBox(Graphics graphics, Sprite sprite, Vector2 box)
  {
    Vec2[] corners = box.corners(sprite.position, sprite.angle);

    Vec2 first = corners[0];
    Vec2 second = corners[1];
    Vec2 third = corners[2];
    Vec2 fourth = corners[3];

    // The quad is split along the diagonal from first to third into two triangles.
    Gfx.fillTriangle(graphics, first, second, third);
    Gfx.fillTriangle(graphics, first, third, fourth);
    graphics.setColor(0);
    Gfx.drawLine(graphics, first, second);
    Gfx.drawLine(graphics, second, third);
    Gfx.drawLine(graphics, third, fourth);
    Gfx.drawLine(graphics, fourth, first);
  }

  private static void drawCircle(Graphics graphics, Sprite sprite, Spark circle)
  {
    // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative coordinates. The
    // cast on its own truncates toward zero.
    int x = (int)(sprite.position.getX() + 0.5F);
    int y = (int)(sprite.position.getY() + 0.5F);
    float radius = circle.radius;
    float angle = sprite.angle;
    int diameter = (int)(radius * 2.0F);

    int dx = (int)(Math.cos(angle) * radius);
    int dy = (int)(Math.sin(angle) * radius);

    // The bordered path insets the fill by 2 pixels on each side. At radius 2 the inner diameter
    // would be 4 - 4 = 0, so small circles get a plain fill and thin outline instead.
    if (radius < 3.0F) {
      graphics.fillArc((int)(x - radius), (int)(y - radius), diameter, diameter, 0, 360);
      graphics.setColor(0);
      graphics.drawArc((int)(x - radius), (int)(y - radius), diameter, diameter, 0, 360);
      graphics.drawLine(x, y, x + dx, y + dy); return;
    }
    // Keeps the fill colour chosen by drawBody, because the outline pass below switches to black.
    int color = graphics.getColor();

    // black outline first, then the body colour inset by the border width
    graphics.setColor(0);
    graphics.fillArc((int)(x - radius), (int)(y - radius), diameter, diameter, 0, 360);
    graphics.setColor(color);
    float border = 2.0F;

    graphics.fillArc((int)(x - (radius - border)), (int)(y - (radius - border)), diameter - 2 * (int)border, diameter - 2 * (int)border, 0, 360);

    graphics.setColor(0);
    graphics.drawLine(x, y, x + dx, y + dy);
  }

  private void drawContact(Graphics graphics, HudItem contact)
  {
    int x = (int)contact.point.getX();
    int y = (int)contact.point.getY();

    if (this.showContacts) {
      graphics.setColor(255);
      graphics.fillArc(x - 3, y - 3, 6, 6, 0, 360);
    }

    if (this.showNormals) {
      // The normal is drawn scaled by 10 pixels from the contact point.
      int dx = (int)(contact.normal.getX() * 10.0F);
      int dy = (int)(contact.normal.getY() * 10.0F);
      graphics.setColor(13421772);
      graphics.drawLine(x, y, x + dx, y + dy);
    }
  }

  private void drawMessage(Graphics graphics, String text, int type)
  {
    switch (type) {
    case 2:
      int x = 0;
      int y = 0; int width = 0; int height = 0;

      if (messageTicks <= 18) {
        // The box is sized for ten '变' glyphs plus 14 pixels per side and centred on x 120.
        // Example: with a 12-pixel glyph, x = 120 - 60 - 14 = 46 and width = 240 - 92 = 148.
        x = 120 - (Gfx.font.charWidth('变') * 10 >> 1) - 14;
        y = 160 - (Gfx.font.getHeight() >> 1) - 10;
        width = 240 - (x << 1);
        height = Gfx.font.getHeight() + 20;

        Gfx.fillRoundRect(graphics, x, y, width, height, 10, 255);

        // The inner box moves in 3 pixels but shrinks in height by only 4. The outer frame
        // therefore shows 3 pixels at the top, left and right, and 1 pixel at the bottom.
        x += 3;
        y += 3;
        width -= 6;
        height -= 4;

        Gfx.fillRoundRect(graphics, x, y, width, height, 10, 13421772);
        Gfx.drawText(graphics, text, 120, 160 - (Gfx.font.getHeight() >> 1), 17, 16711680, Gfx.font, true);
      }

      // messageTicks is static and shared by both message types. The box is drawn for ticks 0 to
      // 18, 19 calls in all, and the counter resets once it passes 18.
      messageTicks += 1;
      if (messageTicks > 18) {
        popupState = 0;
        messageTicks = 0;
      }
      break;
    case 1:
      if (this.showMessage) {
        // These variables are declared in case 2. All cases of a switch share one scope, so this
        // case only reassigns them.
        x = 0;
        y = 0; width = 0; height = 0;
        if (messageTicks <= 18) {
          x = 120 - (Gfx.font.charWidth('变') * 10 >> 1) - 14;
          y = 160 - (Gfx.font.getHeight() >> 1) - 10;
          width = 240 - (x << 1);
          height = Gfx.font.getHeight() + 20;

          Gfx.fillRoundRect(graphics, x, y, width, height, 10, 255);

          x += 3;
          y += 3;
          width -= 6;
          height -= 4;

          Gfx.fillRoundRect(graphics, x, y, width, height, 10, 13421772);
          Gfx.drawText(graphics, text, 120, 160 - (Gfx.font.getHeight() >> 1), 17, 16711680, Gfx.font, true);
        }

        messageTicks += 1;
        if (messageTicks > 18) {
          this.showMessage = false;
          messageTicks = 0;
        }
        return;
      }
      break;
    }
  }

  private static boolean isBeyondEdge(float value)
  {
    // 320 is the screen height. The check returns true at or past it and false for NaN.
    if (value >= 320.0F)
    {
      return true;
    }
    return false;
  }
}
