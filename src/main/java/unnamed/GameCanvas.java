/*
 * Runs the whole game on one canvas. A thread started by the constructor loops about every 50 ms.
 * While the canvas is shown, each pass calls dispatchState, which hands the last key or touch code
 * in action to the handler chosen by the static gameState and then clears it; updateState then
 * advances physics, fades, slides and the blink timer, and the loop repaints. paint draws the
 * current screen into a 240x320 area, centred on 320- and 360-wide displays, with a device frame
 * drawn over it. Play builds racks, falling totems and collectible gods from the Config tables
 * into the static board and the gods board, and ends with a win when the countdown runs out or a
 * loss when a totem falls below y 320. The editor keeps four row lists that syncTables turns into
 * those same tables, and the store and my-levels screens move level records through RmsStore and
 * HttpRequest.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import main.GameMidlet;

public final class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * The Engine that paint draws and dispatchState feeds keys to while gameState is 15; the
   * constructor creates it with this canvas.
   */
  public Engine game = null;
  public static int viewCenterX = 120;
  public static int viewShift = 0;
  public long elapsedTime = 0L;
  public boolean swingForward = true;
  private PageCell selectedBody = null;
  private PageCell[] totems = null;
  private boolean nextReady = false;
  private static int launchedCount = 0;
  public static int targetIndex = 0;
  public static int spawnedCount = 0;
  public static int extraCount = 0;
  public static int rackCount;
  /**
   * Level files indexed by levelIndex in buildWorld. resetState sets levelIndex to chapterIndex *
   * 10 + selectedLevel, so chapter 1 level 3 gives index 13 and loads the fourteenth entry.
   */
  public String[] levelFiles = { "/dat/1.btb", "/dat/2.btb", "/dat/3.btb", "/dat/4.btb", "/dat/5.btb", "/dat/6.btb", "/dat/7.btb", "/dat/8.btb", "/dat/9.btb", "/dat/10.btb", "/dat/11.btb", "/dat/12.btb", "/dat/13.btb", "/dat/14.btb", "/dat/15.btb", "/dat/16.btb", "/dat/17.btb", "/dat/18.btb", "/dat/19.btb", "/dat/20.btb", "/dat/21.btb", "/dat/22.btb", "/dat/23.btb", "/dat/24.btb", "/dat/25.btb", "/dat/26.btb", "/dat/27.btb", "/dat/28.btb", "/dat/29.btb", "/dat/30.btb" };
  public static int levelIndex = 0;
  public static int unlockedStage;
  /**
   * resetState indexes this by chapterIndex to pick the loadBackground case, so chapters 0, 1 and
   * 2 get backgrounds 0, 1 and 2.
   */
  private byte[] chapterActions = { 0, 1, 2 };
  /**
   * One row per walking figure drawn in drawScene: [0] the x where it stops, [1] current x, [2] y,
   * [3] pixels moved per frame (0 once stopped), [4] the animation index passed to draw. On every
   * reset, resetState adds random.nextInt() % 5, a value in -4..4, to [0] and restores [1], [3]
   * and [4].
   */
  private int[][] flyerStates = { { 90, 0, 290, 4, 0 }, { 150, 240, 290, -4, 0 }, { 40, 0, 290, 4, 0 }, { 206, 240, 290, -4, 0 } };

  /**
   * Start x for each figure. Even rows enter from x 0 and walk right; odd rows enter from x 240
   * and walk left.
   */
  private int[] flyerStartX = { 0, 240, 0, 240 };
  private FireworkSprite[] flyerSprites = new FireworkSprite[4];
  /**
   * Number of figures drawn. Each drop raises it by one, up to 4, so it also bounds the indexes
   * into flyerStates and manSprites.
   */
  private int launchStreak;
  private final String[] manImagePaths = { "/res/man1.png", "/res/man2.png" };

  private final String[] manDataPaths = { "/res/man1.dat", "/res/man2.dat" };

  /**
   * Only resetState touches this list in the code here, and it only resets it.
   */
  public static Counter cellList = new Counter();
  public static FireworkSprite[] fireworks = new FireworkSprite[5];
  private FireworkSprite[] extraFireworks = new FireworkSprite[3];
  private FireworkSprite sunriseSprite;
  private boolean animating;
  private int[] markX = new int[4];
  private int[] markY = new int[4];
  private int[] markFrame = new int[4];
  private int frameCounter;
  private int buttonFrame;
  private int[] trailX = new int[10];
  private int[] trailY = new int[10];
  private int[] trailDX = new int[10];
  private int[] trailDY = new int[10];
  private int[] trailLife = new int[10];
  private int[] skyColors = { 10340018, 3052645 };

  public Random random = new Random();
  /**
   * Vertical lift in pixels that paintHud subtracts for queued cell column c, read at index
   * bounceIdx - c. bounceIdx runs 6..25 and c runs 0..6, so the index stays within 0..25. As
   * bounceIdx advances, the raised bump passes across the columns like a wave.
   */
  private int[] bounceOffsets = { 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 12, 10, 8, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * While true, updateGame advances bounceIdx once per update. beginPlay sets it.
   */
  private boolean isBounce;
  private int bounceIdx;
  private boolean musicStarted = false;
  /**
   * Physics board for racks, totems, spawned hidden racks and the net. It is static, so every
   * canvas and the static helpers addNetSprite and removeNetSprite share it. Body order matters:
   * hangNextTotem computes the hanging totem's index from counts of the bodies added before it.
   */
  public static Board board = new Board(new Vec2(0.0F, 10.0F), 4, new Grid(20, 5));
  /**
   * Separate board for the god bodies. It is never stepped; collide tests each god against the
   * moving bodies and removes it on contact.
   */
  public Board gods = new Board(new Vec2(0.0F, 10.0F), 4, new Grid(20, 5));
  private int shakeTimer = 0;
  /**
   * Countdown length in milliseconds after the last totem drops. resetState restores 8000, and
   * shortenCountdown cuts 3000 from it, down to 2000.
   */
  private static int timeLimit = 8000;
  /**
   * Set by updateGame when a moving body's y reaches 320. It ends the round as a loss and stops
   * further physics steps.
   */
  private boolean fellOff = false;
  /**
   * Set when the countdown expires. It ends the round as a win and triggers scoring in gameState
   * 3.
   */
  private boolean timeUp = false;
  /**
   * Becomes true once the last totem is dropped or discarded. From then on updateGame compares the
   * time since lastDrop with timeLimit, and the crane rope is no longer drawn.
   */
  public static boolean countdownRunning = false;
  private long lastFrameTime = 0L;
  private long pauseTotal = 0L;
  private long lastTick = 0L;
  /**
   * Gate for the run loop: while false, no logic runs and nothing is painted.
   */
  public static boolean shown = false;

  /**
   * run leaves its loop once this is true; startThread clears it.
   */
  public static boolean exiting = false;
  private boolean showNormals = false;
  private boolean showContacts = false;

  public boolean soundEnabled;
  private Thread thread = null;
  /**
   * Screen selector read by dispatchState, updateState and paint. The code here uses 0 splash, 1
   * main menu, 3 chapter play, 5 editor, 6 store, 11 my levels, 12 play of a stored level, 13
   * slide transition, 15 engine, 16 tutorial, 17 help text, 18 difficulty, 19 music switch, 22
   * pause menu, 30 quit question and 31 exit screen.
   */
  public static byte gameState = 0;
  public int selection;
  private boolean touched = false;
  private int dragX = 0;
  private int stepCount = 0;
  /**
   * Every quit path shown calls save on this store before ending the application.
   */
  public RmsStore progressStore;
  public static int stageCount = 10;
  private static byte dialogState;
  private int scrollY;
  private int scrollX = 0;
  private int scrollSpeed = 0;
  /**
   * Off-screen 240x320 play frame. drawScene paints gameplay into it and then copies it to the
   * screen. initResources creates it and releaseResources nulls it.
   */
  private Image bufferImage = null;
  private Graphics bufferGraphics = null;
  /**
   * Off-screen 240x240 panel used by the skill and score screens and by the slides between them
   * and play.
   */
  private Image backImage = null;
  private Graphics backGraphics = null;
  /**
   * Counts of god hits by hitType 3, 4 and 5. collide raises them, and computeScore weights them
   * 10, 30 and 20.
   */
  private int typeThreeHits;
  private int typeFourHits;
  private int typeFiveHits;
  /**
   * Fade step used when a skill is confirmed: it starts at 6, falls to 0 and climbs back.
   */
  private int fadeLevel;
  private boolean keyLeft;
  private boolean keyFire = false;
  /**
   * pauseStart marks when the skill screen opened during the countdown. On leaving, the gap is
   * added to pauseTime, and both the countdown test and computeScore subtract pauseTime.
   */
  private long pauseStart;
  private long pauseLength;
  private long pauseTime;
  private boolean paused;
  /**
   * netUsed here, together with timeSkillUsed, exorcismUsed and discardUsed below, are
   * one-use-per-level skill flags. resetState clears them, and the skill screen refuses a skill
   * whose flag is set.
   */
  private boolean netUsed;
  private boolean aimLocked;
  private boolean timeSkillUsed;
  private boolean exorcismUsed;
  private boolean discardUsed;
  private static StringBuffer textBuffer;
  private static int messageOffset = 0;
  /**
   * Frame counter shared by drawMessage and the skill hint in drawScene. It is static, so
   * whichever message is drawing advances it.
   */
  private static int messageTicks = 0;
  /**
   * Editor sub-page: 0 menu, 1 racks, 2 totems, 3 gods, 4 hidden racks, 5 test play, 7 while a
   * slide runs.
   */
  public static byte editorPage;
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
  /**
   * Rows that fit in the editor table: the constructor sets (320 - 40) / 40 = 7.
   */
  private int visibleRows;
  /**
   * Index of the first data row shown in an editor table. The data row under the cursor is
   * firstVisible + selectedRow.
   */
  private int firstVisible;
  private boolean editAdding = false;
  private boolean editDeleting = false;
  private boolean editDone = false;
  private boolean editMoving = false;
  private boolean editRotating = false;
  private boolean editResizing = false;
  private int editField;
  private final String[] editCommands = { "添加", "删除", "完成" };
  private int commandX = 240 - Config.labelWidth() - 1;
  private int commandY = 320 - Config.rowGap * 3;
  private int[][] commandPositions = { { commandX, commandY }, { commandX, 320 - Config.rowGap * 2 }, { commandX, 320 - Config.rowGap } };
  private Counter editStatics = new Counter();
  private Counter editMovers = new Counter();
  private Counter editRemoved = new Counter();
  private Counter editAdded = new Counter();
  private final String[] boxFieldNames = { "角度", "宽", "高", "X", "Y", "触参" };
  private final String[] moverFieldNames = { "角度", "宽", "高", "质量" };
  private final String[] pointFieldNames = { "X", "Y", "触参" };
  private static final int[] firstLevelIds = { 20, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
  private static final int[] secondLevelIds = { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
  private int levelCursor = 0;
  private static final int[] angleSteps = { 0, 45, 90, 180, 225, 270 };
  private static int angleCursor = 0;
  public byte selectedStage;
  private int listOffset;
  private int listCount;
  public static String[] helpLines;
  public static String[] aboutLines;
  public static int[] lineWidths;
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
  public OptionsForm panel;
  private boolean showMessage;
  private boolean showWarning;
  private int hintTimer;
  private static PageCell draggedBody;
  public static int launchCount = 0;
  public static boolean firstRun = false;
  public static int bestScore;
  /**
   * levelScore comes from computeScore; totalScore accumulates it across levels through
   * addToTotal.
   */
  private int levelScore;
  public static int totalScore;
  private boolean winShown;
  private boolean loseShown;
  public LevelView levelView;
  private boolean loadPending;
  private boolean menuOpen;
  private boolean helpOpen;
  private boolean canRestart = true;
  public static boolean vibrationOn;
  private int animFrame;
  private int animTimer;
  public static int cameraX;
  public static int cameraY;
  public static byte cameraMode;
  /**
   * Direction for updateScreenSlide: 1 starts right and moves left, 2 starts left and moves right.
   * Any other value leaves the slide untouched.
   */
  public static int slideDirection;
  private boolean transitionIn;
  private boolean transitionOut;
  private int transitionX;
  private int transitionY;
  private int transitionWidth;
  private int transitionHeight;
  private int transitionStep;
  private int transitionTimer;
  private Image loadingImage = null;
  public Image menuImage;
  public Image frameImage;
  public Image arrowImage;
  public Image[] digitImages = new Image[5];
  private Image[] soundImages = new Image[2];
  private Image[] starImages = new Image[3];
  private Image pauseImage;
  private Image levelImage;
  private Image chapterImage;
  private Image scoreImage;
  private Image timeImage;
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
  /**
   * Per-chapter settings. buildWorld raises them every stageStep levels, and the reset key in
   * chapter play lowers them according to menuCursor.
   */
  public int speedSetting = 30;
  public int strengthSetting = 50;
  public int settingIndex = 0;
  /**
   * While true, buildWorld resets the settings to 30 and 50 for a level up to stageStep, then
   * clears the flag.
   */
  public boolean useBaseSettings = true;
  public byte stageStep = 5;
  /**
   * Last selectedLevel that got a boost, so replaying that level does not raise the setting again.
   */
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

  /**
   * Device frame index drawn by paint: 0 for a 320-wide screen, 1 for a 360-wide one. Other widths
   * keep the previous value.
   */
  private int screenIndex = 0;
  /**
   * Frame images drawn over the whole screen after each paint.
   */
  public Image[] deviceImages = new Image[2];
  public Image snapshotImage = null;
  /**
   * Progress bytes from KeyLoader. Bytes 2 + level, 12 + level and 22 + level hold 1 for each
   * cleared level of chapters 0, 1 and 2; handlePlayKey writes them and applyUnlocks reads them.
   */
  public static byte[] keyBytes = null;
  public boolean deviceChecked = false;
  public int lineHeight;
  public int panelLeft;
  public int panelTop;
  public int panelTextX;
  public int panelTextY;
  public int barUnit;
	public GameMidlet midlet = null;
	/**
	 * Time the pause menu opened or the canvas was hidden. On resume during the countdown, the gap
	 * is added to elapsedTime.
	 */
	public long pausedAt = 0L;
	/**
	 * Difficulty 1 lets updateScroll move the crane within ±80, 2 and 3 clamp it to ±50, and only
	 * 3 adds a swing impulse on drop. handleDifficultyKey sets it to menuCursor + 1, and opening
	 * the editor forces 2.
	 */
	public static int difficulty;
	/**
	 * Only its length is read: updateGame wraps bounceIdx back to 6 once it passes the last index,
	 * 25.
	 */
	private int[] bounceEff = { 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 12, 10, 8, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0 };
	private boolean suspended = false;
	/**
	 * Time of the drop that started the countdown.
	 */
	private long lastDrop = 0L;
	/**
	 * Restart request from the reset key. updateGame runs resetState at the end of its next call,
	 * even after the round has ended.
	 */
	public boolean resetPending;
	private boolean locked = false;
	/**
	 * Updates since the last forced collection. At 300, about 15 s at 50 ms per frame, updateGame
	 * calls System.gc.
	 */
	private int gcTicks = 0;
	/**
	 * Horizontal shift of the level bar in 40-px steps, either 0 or negative. With 8 levels it
	 * reaches -120, which brings slots 5..7 into the 200-px window.
	 */
	private int barScroll = 0;
	private int extraTicks = 0;
	private int hitTotal;
	private static int pendingIndex = 0;
	private int panelGap = 33;
	private boolean skillActive = false;
	private boolean skillShown = false;
	private int groundY = 320 - Config.rowGap * 3;
	/**
	 * 0 shows the stored-level list; 1 shows the details of the chosen level.
	 */
	public byte myLevelsPage;
	/**
	 * Set when a test play of the editor level survives the countdown. handleMenuAction case 13
	 * requires it before it opens the upload form.
	 */
	private static boolean testPassed;
	private boolean loaded;
	/**
	 * Text box shared by the help screen, the skill screen and the level detail pages. updateState
	 * scrolls it while the scroll flags are set.
	 */
	public LevelView textView;
	/**
	 * While true, updateState runs updateScreenSlide every frame.
	 */
	public static boolean screenSliding;
	/**
	 * Set together with timeUp or fellOff. While it holds, drawScene queues nextState 15 or 16;
	 * updateBlink clears it after eight ticks, which also lets the win slide start.
	 */
	private boolean roundOver;
	/**
	 * Crane movement key being held: -4 right, -3 left, 0 none. handlePlayKey sets it;
	 * handleKeyRelease or pointerReleased clears it.
	 */
	public int heldKey = 0;
	/**
	 * Crane offset limits that updateScroll applies: swingMin/swingMax for difficulties 2 and 3,
	 * moveMin/moveMax for difficulty 1.
	 */
	public int swingMin = -50;
	public int swingMax = 50;
	public int moveMin = -80;
	public int moveMax = 80;
	/**
	 * Cursor in the pause menu, wrapping over the four menuItems.
	 */
	public int menuIndex = 0;
	/**
	 * State to resume after the pause menu, or -1 when none. A value of 0 or more also stops
	 * hideNotify from overwriting pausedAt and stops the resume handlers from adding hidden time a
	 * second time.
	 */
	public byte returnState = -1;
	public String[] menuItems = { "\u8fd4\u56de\u6e38\u620f", "\u5e2e\u52a9\u5173\u4e8e", "\u6e38\u620f\u8bbe\u7f6e",
			"\u9000\u51fa\u6e38\u620f" };
    /**
     * The crane rope runs from (craneTopX + Config.craneX, craneTopY) to the hanging totem; craneX
     * is the offset that updateScroll changes.
     */
    public static int craneTopX = 120;
    public static int craneTopY = 0;

    /**
     * The totem now hanging, board.bodies at targetIndex; hangNextTotem sets it.
     */
    private PageCell activeSprite = null;
    public static int fireCount = 0;
    private int menuCursor;
    /**
     * Indexed by chapterIndex to choose paintBackground's case during play.
     */
    private byte[] chapterStep = 
    {
        0, 1, 2
    };
    /**
     * Four walking figures. initResources builds each from one of two sprite files picked at
     * random.
     */
    private FireworkSprite[] manSprites = new FireworkSprite[4];
  
    /**
     * Firework sprites drawn during play while alive. While any is alive, anyActive switches the
     * standing figures to animation 3.
     */
    public static FireworkSprite[] rocketSprites = new FireworkSprite[5];
    /**
     * Three firework sprites drawn at fixed spots on the win overlay in state 3. The first one
     * finishing (draw returns -1) is one of the conditions for the slide to the score screen.
     */
    private FireworkSprite[] sparkSprites = new FireworkSprite[3];
    /**
     * Music switch toggled in state 19. hideNotify and the resume handlers stop or restart the
     * player only while it is set.
     */
    private boolean musicOn = false;

    /**
     * Main menu cursor over the eight icons.
     */
    public int selectedIndex;
    /**
     * Blocks a second drop until updateState's frame timer releases it.
     */
    private boolean dropLocked = false;

    /**
     * Skill chosen on the skill screen, 0..3. updateSlide applies 0 as exorcism, 1 as the time
     * skill, 2 as discard and 3 as the net.
     */
    private int selectedSkill = 0;

    /**
     * Set when the splash sunrise animation has finished; paint then shows the prompt.
     */
    private boolean sunriseDone = false;
    /**
     * Requests the once-per-level hint on the skill screen.
     */
    private boolean showOnceHint;
    private int submenuY = 320 - Config.rowGap * 3;
    /**
     * Static skill budget. It starts at 3, gains 1 per cleared level, and updateSlide spends it.
     */
    public static int skillPoints = 3;
    /**
     * Score parts computed by computeScore and drawn as bar widths on the score screen.
     */
    private int rankScore, godScore, timeScore;
    /**
     * While set, updateBlink runs every frame. After eight ticks it clears this flag and acts on
     * nextState.
     */
    private boolean actionPending;
    private boolean blink = true;
    /**
     * Code handed to handleNextState after the blink. Codes 15 and 16 only end the round's blink.
     */
    private int nextState;
    /**
     * Draw position of slideImage in state 13. slideX animates; slideY stays fixed.
     */
    public static int slideX, slideY;

    /**
     * True while updateSlide moves slideFrom and slideTo.
     */
    private boolean sliding;
    /**
     * Slide kind: 1 chapter themes, 2 between play and the skill screen, 3 between play and the
     * score screen.
     */
    private int slideMode;
    /**
     * Draw offsets of slideFrom and slideTo. Only the y values move.
     */
    private int slideFromX;
    private int slideFromY;
    private int slideToX;
    private int slideToY;
    /**
     * 1 moves both images up by 60 per frame; 2 moves them down.
     */
    private int slideSign;
    private Image slideFrom = null, slideTo = null;
    /**
     * Main menu item images, loaded by loadGroup(1). Their count sets where selectedIndex wraps.
     */
    public Image[] icons = new Image[8];
    private Image titleImage, cursorImage, leftButton, rightButton;
    /**
     * One theme image per chapter, indexed by chapterIndex.
     */
    private Image[] themeImages = new Image[3];
    private Image taskDone1;
    private Image taskUndone1, taskDone2, taskUndone2;
    private Image downImage, upImage, leftImage, rightImage;
    private Image selectImage;
    private Image helpImage, lockImage, difficultyImage;
    private Image difficulty1Image, difficulty2Image, difficulty3Image;
    public static Image slideImage;
    /**
     * Three tutorial pages per tutorial, indexed by frameCounter in state 16.
     */
    private Image[] tutorial1Images = new Image[3];
    private Image[] tutorial2Images = new Image[3];
    private Image mapUpImage = null;
    private Image godImage = null, skillImage = null;
    public Image[] skillImages = new Image[4];
    private Image menu6Image1, menu6Image2, sunBackImage = null;
    /**
     * Increments on each splash paint; its parity moves the prompt by one pixel.
     */
    public int pulse = 0;
    /**
     * Loaded on the first paint of state 31 and kept afterwards.
     */
    public Image lastImage = null;

    /**
     * Set by hideNotify. run then skips logic, and paint shows a paused screen; the next key or
     * touch only resumes.
     */
    public boolean idle = false;

    /**
     * Score screen bar geometry: statsY is the first bar row, statsMax (100) the full width, and
     * statsX (137) the left edge, so bars end at x 237.
     */
    public int statsY, statsMax, statsX;
	/**
	 * Cloud positions and speeds for chapter 2's background.
	 */
	private int[] cloudX = new int[4];
	private int[] cloudY = new int[4];
	private int[] cloudSpeed = new int[4];
	/**
	 * Star values that loadBackground case 1 sets.
	 */
	private int[] starX = new int[10];
	private int[] starY = new int[10];
	private int[] starSize = new int[10];
	private int[] starColor = new int[10];
	private int[] slotValues = new int[10];
	private int[] colors = new int[] { 10340018, 3052645 };
	/**
	 * x offset of the top or bottom point of the 45 and 225 degree triangle icons in drawCell; 10
	 * is the middle of the 20-px cell.
	 */
	public static int slopeOffset;
	/**
	 * Editor menu cursor, wrapping over 0..4.
	 */
	private int editorMenuIndex;
	/**
	 * Top y of editor rows in drawRow; it is the same 40 as listTop.
	 */
	private int menuTopY = 40;
	/**
	 * Selected entry in the editor's three-entry submenu: add, delete, finish.
	 */
	private int menuSelection;
	private final String[] submenuLabels = { "\u6dfb\u52a0", "\u5220\u9664", "\u5b8c\u6210" };
	/**
	 * menuX is 240 - labelWidth - 1, so the submenu sits at the right edge. menuPositions holds
	 * the three label positions, one rowGap apart, the last one rowGap above the bottom.
	 */
	private int menuX = 240 - Config.labelWidth() - 1;
	private int[][] menuPositions = { { menuX, submenuY }, { menuX, 320 - Config.rowGap * 2 }, { menuX, 320 - Config.rowGap } };
	/**
	 * Store sub-screen: 0 type choice, 1 search choice, 2 result list, 4 level details, and 5
	 * while a slide runs (nothing is drawn).
	 */
	public static byte screenState;
	/**
	 * Choices on the store menus. storeTypeIndex wraps over 2 entries and storeSearchIndex over 3;
	 * both go into the query.
	 */
	private int storeTypeIndex;
	private int storeSearchIndex;
	/**
	 * Parallel lists for the store or my-levels list, indexed by pageStart + listIndex.
	 */
	public static String[] levelNames;
	public static String[] levelAuthors;
	/**
	 * Screen positions of the nine list rows, 30 px apart starting at y 60.
	 */
	private static final int[][] listPositions;
	/**
	 * Row within the visible page.
	 */
	private static int listIndex;
	/**
	 * Number of entries in the current list.
	 */
	public static int pointTotal;
	/**
	 * Index of the first entry shown.
	 */
	private static int pageStart;
	/**
	 * Title of the selected level, drawn on the detail page together with authorName.
	 */
	private static String levelTitle;
	private static String authorName;
	/**
	 * Description shown in the detail text box. While it is non-null, the box reloads it on every
	 * paint.
	 */
	public static String levelDescription;
	/**
	 * Level bytes of each stored record; passed to loadData when the level is played.
	 */
	private byte[][] levelData;
	private ByteArrayInputStream dataStream;
	/**
	 * Set by the discard skill. Left and right then move rowCursor among the queued totems, and
	 * confirm discards instead of dropping.
	 */
	private boolean choosingTotem;
	/**
	 * Index in Config.moverData of the totem marked for discard.
	 */
	private int rowCursor;
	/**
	 * Play background that loadBackground loads.
	 */
	public Image background;
	public Image[] editorMenuImages = new Image[6];
	private Image[] storeTypeImages = new Image[2];
	private Image[] storeSearchImages = new Image[3];
	private Image storeTypeBanner;
	private Image storeSearchBanner;
	private Image winImage;
	private Image loseImage;
	public Image[] cloudImages = new Image[4];
	/**
	 * Three frames that updateBackground cycles for chapters 0 and 1.
	 */
	public Image[] buttonImages = new Image[3];
    public static int levelState = 0;
    public static int backgroundState = 0;
    public static int tileState;
    /**
     * When true, leaving the score screen also marks the level in Config.clearedLevels.
     */
    public boolean trackClears=false;
    private int[] counters = new int[10];
    /**
     * Last input code. keyPressed and hitTestButtons set it, and dispatchState clears it after one
     * handler call, so at most one press is handled per frame and a later press in the same frame
     * replaces an earlier one.
     */
    private int action = 0;
    /**
     * Play sub-screen: 0 level select, 1 playing, 2 skill screen, 5 score, 6 sliding.
     */
    private static byte playScreen=0;
    /**
     * Set when a skill is confirmed. updateState runs the fade and then sets fadingIn, which
     * starts the slide that applies the skill.
     */
    private boolean fadingOut;
    private int stars=320 - Config.rowGap * 3;
    /**
     * Set by the discard skill when the hanging totem is the last one. Confirm then removes that
     * totem instead of a queued row.
     */
    private boolean discardLast;
    /**
     * Main menu background; it is also the image slid in when returning to the menu.
     */
    public Image backgroundImage = null;
    /**
     * Editor banner. It is static because startTransition and handlePauseKey slide it in.
     */
    public static Image editorBanner = null;
    /**
     * Last movement key pressed. A release clears heldKey only when it matches: press right, then
     * left, then release right, and the crane keeps moving left.
     */
    public int lastMoveKey=0;
	/**
	 * Digits typed for the selected editor cell, at most three. loadCellText fills it from the
	 * cell's current value.
	 */
	private static StringBuffer inputBuffer;

	/**
	 * Caret blink counter for drawCursor. The handlers reset it to 0 when typing starts.
	 */
	private static int flashCounter = 0;
	/**
	 * Shape type chosen in column 0 of the selected row, cycling 0..2. While it is 1, left and
	 * right skip column 3 in the rack, totem and hidden-rack tables.
	 */
	private int fieldSubIndex = 0;
	/**
	 * God type chosen in column 0 of the god table, 0 or 1. It also decides which effect list
	 * column 3 cycles through.
	 */
	private int flagIndex = 0;
	/**
	 * Index into angles for column 1.
	 */
	private int angleIndex = 0;
	/**
	 * While true, drawMenuItem draws the typing caret in the selected cell.
	 */
	private boolean caretShown = false;

	/**
	 * Effect choices: indexesA is 20 then 11..19, and indexesB is 20..29. updateGame spawns hidden
	 * racks for hits with 11..19 and removes racks for 21..29, so 20 triggers neither.
	 */
	private static final int indexesA[] = { 20, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	private static final int indexesB[] = { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
	private int digitIndex = 0;
	/**
	 * Angle choices in degrees for column 1; drawCell has a triangle icon for each one.
	 */
	private static final int angles[] = { 0, 45, 90, 180, 225, 270 };
	public static int frameDelay = 120;
	public static int tickCount = 0;
	public static int loopCount = 0;
	public static int frameCount;
	private boolean hasMedia;
	public Player mediaPlayer;
	private boolean rightHeld = false;
	/**
	 * While set, the store query is not sent and a message is shown instead.
	 */
	public static boolean offlineMode = false;
	private int lineGap = 2;
	private int itemHeight = 40;
	/**
	 * Server ids of the listed store levels, indexed like levelNames.
	 */
	public static int[] pointIds;
	/**
	 * Rows per list page, matching the nine listPositions.
	 */
	public static int pageSize = 9;
	/**
	 * Bytes appended after the text part when a store level is saved; handleMenuAction case 1
	 * reads them back as the level data.
	 */
	public static byte[] saveSuffix;
	/**
	 * Record store opened for each read or write of the stored levels.
	 */
	private RmsStore recordStore;
	/**
	 * Descriptions and ids for the my-levels list, filled by handleMenuAction case 1.
	 */
	private String[] levelDescriptions;
	private int[] levelPointNos;
	/**
	 * Upload form created in handleMenuAction case 13.
	 */
	public OptionsForm optionsForm;
	/**
	 * Held scroll flags for the help text. They are set on key press and cleared on key release or
	 * on any touch release.
	 */
	private boolean scrollingUp;
	private boolean scrollingDown;
    private boolean stateFlag = false;
    /**
     * One-frame request that starts the slide to the skill effect.
     */
    private boolean fadingIn;
    private static boolean finishing;
    /**
     * Direction flag shared by the skill fade in updateState and by updateScreenSlide: false while
     * moving out, true while coming back.
     */
    private boolean returning;
    /**
     * Tick within the current blink cycle; updateBlink restarts it at 0 after eight.
     */
    private int blinkTick;
    /**
     * Value stored when a screen slide finishes. It goes into gameState, or into screenState in
     * state 6, or into editorPage in state 5.
     */
    public static byte slideTargetState;
    /**
     * God icons for kinds 3, 4 and 5; the editor god table also uses the first two.
     */
    public Image star1Image;
    public Image star2Image;
    public Image star3Image;
    private Image menuBackground;
    public Image pendingImage = null;
    /**
     * selectedLevel is the level within the chapter (0..9) and chapterIndex the chapter (0..2);
     * resetState combines them into levelIndex.
     */
    private static int selectedLevel, chapterIndex;
    /**
     * Indexed by chapterIndex in updateState to pick the value passed to updateBackground.
     */
    private byte[] stepTable = new byte[]{0, 1, 2};
    /**
     * Start time and length of the current loop pass, in ms.
     */
    private long frameStart = 0, frameTime = 0;
    /**
     * Frames counted while dropLocked. It starts at 0, so the first lock lasts six frames; after
     * that it restarts at -1, so later locks last seven.
     */
    private int dropLockTimer = 0;
    /**
     * Cursor in the editor table. selectedRow counts screen rows, not data rows.
     */
    private int selectedRow = 0, selectedCol = 0;
    /**
     * Height of one editor row; equal to listRowHeight.
     */
    private int rowHeight = 40;
    /**
     * submenuOpen shows add/delete/finish; choosingValue cycles a value with up and down; typing
     * accepts digits; cellCleared marks an emptied buffer; testPlaying lets updateState run the
     * test level in state 5.
     */
    private boolean submenuOpen = false, choosingValue = false, typing = false, cellCleared = false, testPlaying = false;
    /**
     * Editor rows for racks, totems, gods and hidden racks; syncTables turns them into the Config
     * tables.
     */
    private Counter rackRows = new Counter(), totemRows = new Counter(),
            godRows = new Counter(), hiddenRackRows = new Counter();
    /**
     * Set by parseDigits. While zeroPadFlag is 1, drawRow prefixes "0" to the values in column
     * zeroPadCol.
     */
    private static int zeroPadFlag = 0, zeroPadCol = 0;
    /**
     * Set when the net skill is applied.
     */
    public static boolean netActive = false;
	/**
	 * Image and data paths for the two kinds of walking figure; initResources indexes both with
	 * the same random pick.
	 */
	private final String[] man_path = {"/res/man1.png", "/res/man2.png"};
	private final String[] man_dat_path = {"/res/man1.dat", "/res/man2.dat"};
    /**
     * Random source that initResources uses to pick figure kinds.
     */
    public Random rand = new Random();
    private long levelStartTime = 0L, playSeconds = 0L; // 得分机制相关变量

    private boolean bonusWait;

    // 编辑器表格各列的起点与宽度
    private int totemLeft = 15;
    /**
     * Column origins and widths of the editor tables: a cell of column k starts at left + k *
     * width.
     */
    private int rackLeft = 2;
    private int godLeft = 14;
    private int totemColWidth = 44;
    private int godColWidth = 55;
    private int rackColWidth = 33;

    private boolean listActive = false;
    private boolean rowEditing = false;
    private boolean colEditing = false;
    private boolean popupVisible = false;
    private int listBottom = 320 - Config.rowGap * 3;

    // 菜单表头
    private final String[] rackHeaders = {"\u89d2\u5ea6", "\u5bbd", "\u9ad8", "X", "Y", "\u89e6\u53c2"};
    /**
     * Headers of the totem and god tables; their counts match the header loops in
     * paintEditorTable.
     */
    private final String[] totemHeaders = {"\u89d2\u5ea6", "\u5bbd", "\u9ad8", "\u8d28\u91cf"};
    private final String[] godHeaders = {"X", "Y", "\u89e6\u53c2"};

    private byte[][] stepData;
    private static boolean levelCleared;
    private boolean waitingInput;

    // 网子
    private static PageCell netSprite;

  public GameCanvas(byte mode)
  {
    Config.labelWidth();
    // paintHud uses lineHeight for the countdown row and for the height of the discard highlight.
    this.lineHeight = Config.labelHeight();

    this.panelLeft = 5;

    this.panelTop = 10;
    // Text origin inside the panel: one label width right of panelLeft and titleHeight (33) below
    // panelTop.
    this.panelTextX = this.panelLeft + Config.labelWidth();
    this.panelTextY = this.panelTop + this.titleHeight;
    this.barUnit = 10;
    this.statsY = 80;
    // statsMax = 10 * 10 = 100 and statsX = 240 - 100 - 3 = 137, so score bars run from x 137 to
    // 237.
    this.statsMax = this.barUnit * 10;
    this.statsX = 240 - this.statsMax - 3;

    // Full-screen mode makes getWidth report the device width that paint centres on.
    setFullScreenMode(true);

    this.screenIndex = 0;

    // Frames for 320- and 360-wide screens; paint picks one through screenIndex.
    this.deviceImages[0] = Config.loadImage("zc/N97_320");
    this.deviceImages[1] = Config.loadImage("zc/N97_360");

    this.game = new Engine(this, -6, -7, 240, 320, 0);

    // The given mode becomes the first screen; 0 plays the splash.
    gameState = mode;
    this.visibleRows = (320 - this.listTop) / this.listRowHeight;
    this.firstVisible = 0;
    // Makes openMenu load the main menu images and the music the first time it runs.
    this.loadPending = true;
    this.progressStore = new RmsStore("gameRms", 1);

    // keyBytes must be loaded before applyUnlocks reads it.
    loadKeyBytes();
    applyUnlocks();

    this.sunBackImage = Config.loadImage("sun_back");

    // Splash animation; openMenu drops it when the menu opens.
    this.sunriseSprite = new FireworkSprite("/res/sunrise.dat", "/res/sunrise_mask.png");

    // The thread starts last, so the loop only sees a fully built canvas.
    startThread();
  }

  private void startThread()
  {
    // The loop runs run() on its own thread. Setting shown lets it update and paint at once.
    this.thread = new Thread(this);
    this.thread.start();
    shown = true;
    exiting = false;
  }

  private void beginPlay()
  {
    this.isBounce = true;
    // The order matters: the vector pool is reset, resetState builds bodies from the Config
    // tables, initResources allocates the buffers and sprites drawScene needs, and only then are
    // menu image groups 1 and 6 dropped.
    VecFactory.reset();
    resetState();
    initResources();
    unloadGroup(1);
    unloadGroup(6);
    // levelStartTime is read after the collection, so the time spent collecting is not counted as play
    // time.
    System.gc();
    this.levelStartTime = System.currentTimeMillis();
  }

  private void resetState()
  {
    this.stepCount = 0;

    // The pause totals are cleared so pauses in an earlier level do not shift this level's
    // countdown or score.
    this.pauseStart = 0L;
    this.pauseLength = 0L;
    this.pauseTime = 0L;
    this.levelStartTime = System.currentTimeMillis();
    this.paused = false;
    this.netUsed = false;
    this.timeSkillUsed = false;
    this.exorcismUsed = false;
    this.discardUsed = false;
    this.elapsedTime = 0L;
    // Undoes any time skill used in the previous level.
    timeLimit = 8000;
    launchCount = 0;

    this.levelScore = 0;
    this.typeThreeHits = 0;
    this.typeFourHits = 0;
    this.typeFiveHits = 0;
    this.rankScore = 0;
    this.godScore = 0;
    this.timeScore = 0;
    countdownRunning = false;
    // levelIndex must be set before buildWorld, which loads levelFiles[levelIndex].
    levelIndex = chapterIndex * 10 + selectedLevel;
    this.fellOff = false;
    this.timeUp = false;
    launchedCount = 0;
    this.nextReady = false;

    // Both boards are emptied and shifted by (0, 30) before bodies are added. Racks go in first,
    // so they take indexes 0..rackCount-1, which the removal loop in updateGame and hangNextTotem
    // rely on.
    board.clear();
    board.setOffset(0.0F, 30.0F);
    targetIndex = 0;
    spawnedCount = 0;
    extraCount = 0;
    rackCount = 0;

    this.gods.clear();
    this.gods.setOffset(0.0F, 30.0F);
    // buildWorld also hangs the first totem; loadSprites then fills gods from Config.godData.
    buildWorld(board);
    loadSprites();

    // Even figures walk right by 4 from x 0 and odd ones left by 4 from x 240; setting [4] to 0
    // restarts their animation.
    for (int i = 0; i < 4; i++)
    {
      this.flyerStates[i][0] += this.random.nextInt() % 5;
      this.flyerStates[i][4] = 0;
      this.flyerStates[i][1] = this.flyerStartX[i];
      if (i % 2 == 0) this.flyerStates[i][3] = 4;
      else {
        this.flyerStates[i][3] = -4;
      }
    }
    this.launchStreak = 0;
    cellList.reset();
    // The fade starts at its full level, 6.
    this.fadeLevel = 6;
    loadBackground(this.chapterActions[chapterIndex]);
    // Enables updateBackground and restarts its frame counters.
    this.animating = true;
    this.frameCounter = 0;
    this.buttonFrame = 0;
    this.animTimer = 0;
    this.animFrame = 0;
    slideDirection = 0;
    // bounceIdx 6 starts the HUD wave at the front of its flat run.
    this.bounceIdx = 6;
  }

  private void loadSprites() {
    int count = Config.godData.length;
    // Each god becomes a circle of radius 10 in gods; only collide reads those bodies.
    for (int j = 0; j < count; j++) {
      PageCell sprite = new NetSprite("", new Spark(10.0F));

      // Config.godData columns used here are [0] tag, [1] and [2] position, and [6] kind.
      sprite.effectId = Config.godData[j][6];
      sprite.hitType = Config.godData[j][0];
      sprite.setPosition(Config.godData[j][1], Config.godData[j][2]);

      this.gods.add(sprite);
    }
  }

  private void buildWorld(Board board) {
    // every stageStep stages past the first ones, the current chapter's setting is raised once
    if ((selectedLevel <= this.stageStep) && (this.useBaseSettings)) {
      this.speedSetting = 30;
      this.strengthSetting = 50;
      this.useBaseSettings = false;
    }
    else if ((selectedLevel > this.stageStep) && (selectedLevel - this.stageStep > 0) && ((selectedLevel - this.stageStep) % this.stageStep == 0) && (this.lastBoostedStage != selectedLevel)) {
      this.lastBoostedStage = selectedLevel;
      switch (chapterIndex) {
      case 1:
        this.speedSetting += 5;
        break;
      case 2:
        this.strengthSetting += 5;
        break;
      }
    }
    // State 5 rebuilds the Config tables from the editor rows, state 12 keeps the tables loadData
    // set, and every other state passes this level's file to Midi.load before the tables are read
    // below.
    switch (gameState) {
    case 5:
      syncTables();
      break;
    case 12:
      break;
    default:
      Midi.load(this.levelFiles[levelIndex]);
    }

    // The crane restarts centred, with swingPhase 15 inside its 0..27 range and moving forward.
    Config.craneX = 0;
    Config.swingPhase = 15;
    this.swingForward = true;

    // Racks are added first, so rackCount also marks where totems begin in board.bodies.
    rackCount = Config.staticData.length;

    // The one buffer is reused for every body name. prefixEnd is the length of "Static", which is 6.
    int count = rackCount; StringBuffer name = new StringBuffer("Static"); int prefixEnd = name.length();
    for (int k = 0; k < count; k++)
    {
      name.append(k);

      // Static table layout: [0] kind (0 box, 1 circle, 2 triangle), [1] x, [2] y, [3] width or
      // radius, [4] height, [5] angle in degrees, [6] effect id. Any other kind adds no body but
      // still uses up its name number.
      switch (Config.staticData[k][0]) {
      case 0:
        PageCell box = new NetSprite(name.toString(), new Vector2(Config.staticData[k][3], Config.staticData[k][4]));

        box.effectId = Config.staticData[k][6];
        box.setPosition(Config.staticData[k][1], Config.staticData[k][2]);
        box.angle = Config.staticData[k][5] * 0.017453292F;
        box.friction = 1.5F;

        board.add(box);
        break;
      case 1:
        PageCell circle = new NetSprite(name.toString(), new Spark(Config.staticData[k][3]));

        circle.effectId = Config.staticData[k][6];
        circle.setPosition(Config.staticData[k][1], Config.staticData[k][2]);
        circle.angle = Config.staticData[k][5] * 0.017453292F;
        circle.friction = 1.5F;

        board.add(circle);
        break;
      case 2:
        // For triangles, rotateCorners bakes the angle into the corners, so no body angle is set.
        Vec2[] corners = rotateCorners(Config.staticData[k][3], Config.staticData[k][4], Config.staticData[k][5]);

        PageCell polygon = new NetSprite(name.toString(), new PolygonShape(corners));

        polygon.effectId = Config.staticData[k][6];
        polygon.setPosition(Config.staticData[k][1], Config.staticData[k][2]);
        polygon.friction = 1.5F;

        board.add(polygon);
        break;
      }

      // Cuts the number back off, so the next name starts from the bare prefix.
      name.delete(prefixEnd, name.length());
    }

    int moverCount = Config.moverData.length;
    // Mover layout: [0] kind, [1] width or radius, [2] height, [3] mass, [5] angle. The totems are
    // kept here and enter the board one at a time through hangNextTotem.
    this.totems = new PageCell[moverCount];
    name.delete(0, name.length());
    name.append("Mover");
    int moverPrefixEnd = name.length();

    for (int m = 0; m < moverCount; m++)
    {
      name.append(m);
      // Shape type must be 0, 1 or 2. Any other value leaves totems[m] null, and setVelocity below
      // then throws NullPointerException. The static loop above simply skips unknown types.
      switch (Config.moverData[m][0]) {
      case 0:
        this.totems[m] = new PageCell(name.toString(), new Vector2(Config.moverData[m][1], Config.moverData[m][2]), Config.moverData[m][3]);
        break;
      case 1:
        this.totems[m] = new PageCell(name.toString(), new Spark(Config.moverData[m][1]), Config.moverData[m][3]);
        break;
      case 2:
        Vec2[] corners = rotateCorners(Config.moverData[m][1], Config.moverData[m][2], Config.moverData[m][5]);
        this.totems[m] = new PageCell(name.toString(), new PolygonShape(corners), Config.moverData[m][3]);
        break;
      }

      // Every totem starts at (120, 60) with velocity (0, 105).
      this.totems[m].setVelocity(new Vec2(0.0F, 105.0F));
      this.totems[m].setPosition(120.0F, 60.0F);
      name.delete(moverPrefixEnd, name.length());
    }

    // Hangs totems[launchedCount]; resetState has just set launchedCount to 0.
    hangNextTotem();
  }

  private void drawBody(Graphics graphics, PageCell sprite)
  {
    // Static NetSprite bodies get one fill colour and moving bodies another. The shape helpers
    // fill with it and draw outlines after setColor(0).
    if ((sprite instanceof NetSprite))
      graphics.setColor(16777215);
    else {
      graphics.setColor(15305984);
    }
    if ((sprite.shape instanceof Vector2))
      drawBox(graphics, sprite, (Vector2)sprite.shape);
    if ((sprite.shape instanceof Spark))
      drawCircle(graphics, sprite, (Spark)sprite.shape);
    // Triangles built as PolygonShape are drawn through this Trail branch, the type collide also
    // casts them to.
    if ((sprite.shape instanceof Trail))
      drawPolyline(graphics, sprite, (Trail)sprite.shape);
  }

  private static void drawPolyline(Graphics graphics, PageCell sprite, Trail trail)
  {
    Vec2[] points = trail.outline(sprite.position, sprite.angle);

    int last = points.length - 1;

    // Fills a fan of triangles from point 0: a triangle gets one, and an n-gon gets n - 2.
    for (int k = 1; k < last; k++)
      Config.fillTriangle(graphics, points[0], points[k], points[(k + 1)]);
    graphics.setColor(0);
    // previous starts at the last point, so the first edge drawn closes the outline from the last
    // point back to the first.
    int previous = last;
    for (int k = 0; k < points.length; k++) {
      Config.drawLine(graphics, points[k], points[previous]);
      previous = k;
    }
  }

  private static void drawBox(Graphics graphics, PageCell sprite, Vector2 box)
  {
    Vec2[] corners = box.outline(sprite.position, sprite.angle);

    Vec2 first = corners[0];
    Vec2 second = corners[1];
    Vec2 third = corners[2];
    Vec2 fourth = corners[3];

    // Two triangles split along the 0-2 diagonal fill the box; the four edges are outlined
    // afterwards.
    Config.fillTriangle(graphics, first, second, third);
    Config.fillTriangle(graphics, first, third, fourth);
    graphics.setColor(0);
    Config.drawLine(graphics, first, second);
    Config.drawLine(graphics, second, third);
    Config.drawLine(graphics, third, fourth);
    Config.drawLine(graphics, fourth, first);
  }

  private static void drawCircle(Graphics graphics, PageCell sprite, Spark circle)
  {
    // Adding 0.5 before the cast rounds positive coordinates to the nearest pixel.
    int x = (int)(sprite.position.getX() + 0.5F);
    int y = (int)(sprite.position.getY() + 0.5F);
    float radius = circle.radius;
    float angle = sprite.angle;
    int diameter = (int)(radius * 2.0F);

    // Spoke from the centre at the body's angle, which shows its rotation; radius 10 at angle 0
    // ends at x + 10.
    int dx = (int)(Math.cos(angle) * radius);
    int dy = (int)(Math.sin(angle) * radius);

    // Small circles are filled and outlined directly, because a 2-px border would leave no inside.
    if (radius < 3.0F) {
      graphics.fillArc((int)(x - radius), (int)(y - radius), diameter, diameter, 0, 360);
      graphics.setColor(0);
      graphics.drawArc((int)(x - radius), (int)(y - radius), diameter, diameter, 0, 360);
      graphics.drawLine(x, y, x + dx, y + dy); return;
    }
    int color = graphics.getColor();

    // black outline first, then the body colour inset by the border width
    graphics.setColor(0);
    graphics.fillArc((int)(x - radius), (int)(y - radius), diameter, diameter, 0, 360);
    graphics.setColor(color);
    int border = 2;

    // Inner disk: radius 10 gives a 20-px outer disk and a 16-px disk inset by 2 on each side.
    graphics.fillArc((int)(x - (radius - border)), (int)(y - (radius - border)), diameter - 2 * border, diameter - 2 * border, 0, 360);

    graphics.setColor(0);
    graphics.drawLine(x, y, x + dx, y + dy);
  }

  private void drawContact(Graphics graphics, HudItem contact)
  {
    int x = (int)contact.point.getX();
    int y = (int)contact.point.getY();

    // Contact points and normals are debug overlays that KEY_POUND toggles together; a normal is
    // drawn 10 px long.
    if (this.showContacts) {
      graphics.setColor(255);
      graphics.fillArc(x - 3, y - 3, 6, 6, 0, 360);
    }

    if (this.showNormals) {
      int dx = (int)(contact.normal.getX() * 10.0F);
      int dy = (int)(contact.normal.getY() * 10.0F);
      graphics.setColor(13421772);
      graphics.drawLine(x, y, x + dx, y + dy);
    }
  }

  private void drawMessage(Graphics graphics, String text, int type)
  {
    // Type 2 serves the editor: after its 19 frames it sets editorPage back to the menu. Type 1
    // shows only while showMessage holds and clears it when done.
    switch (type) {
    case 2:
      int x = 0;
      int y = 0; int width = 0; int height = 0;

      if (messageTicks <= 18) {
        // The box is centred and sized for ten wide characters plus 14 px on each side; the inner
        // box is inset 3 px so the outer one shows as a border.
        x = 120 - (Config.font.charWidth('变') * 10 >> 1) - 14;
        y = 160 - (Config.font.getHeight() >> 1) - 10;
        width = 240 - (x << 1);
        height = Config.font.getHeight() + 20;

        Config.fillRoundRect(graphics, x, y, width, height, 10, 255);

        x += 3;
        y += 3;
        width -= 6;
        height -= 4;

        Config.fillRoundRect(graphics, x, y, width, height, 10, 13421772);
        Config.drawText(graphics, text, 120, 160 - (Config.font.getHeight() >> 1), 17, 16711680, Config.font, true);
      }

      // The message shows on ticks 0..18, 19 frames in all, then the counter resets.
      messageTicks += 1;
      if (messageTicks > 18) {
        editorPage = 0;
        messageTicks = 0;
      }
      break;
    case 1:
      if (this.showMessage) {
        x = 0;
        y = 0; width = 0; height = 0;
        if (messageTicks <= 18) {
          x = 120 - (Config.font.charWidth('变') * 10 >> 1) - 14;
          y = 160 - (Config.font.getHeight() >> 1) - 10;
          width = 240 - (x << 1);
          height = Config.font.getHeight() + 20;

          Config.fillRoundRect(graphics, x, y, width, height, 10, 255);

          x += 3;
          y += 3;
          width -= 6;
          height -= 4;

          Config.fillRoundRect(graphics, x, y, width, height, 10, 13421772);
          Config.drawText(graphics, text, 120, 160 - (Config.font.getHeight() >> 1), 17, 16711680, Config.font, true);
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
    // y 320 is the bottom of the 240x320 play area; reaching it counts as falling off.
    if (value >= 320.0F)
    {
      return true;
    }
    return false;
  }

	// -4 moves right, -3 moves left, within the limits of the current difficulty
	private void updateScroll() {
		// Difficulty 1 clamps Config.craneX to moveMin..moveMax (−80..80), and 2 and 3 clamp it to
		// swingMin..swingMax (−50..50). Any other difficulty ignores the keys.
		switch (difficulty) {
		case 1:
			switch (heldKey) {
			case -4:
				Config.craneX++;
				if (Config.craneX >= moveMax) {
					Config.craneX = moveMax;
				}
				break;

			case -3:
				Config.craneX--;
				if (Config.craneX <= moveMin) {
					Config.craneX = moveMin;
					return;
				}
				break;

			default:
				break;
			}
			return;

		case 2:
		case 3:
			switch (heldKey) {
			case -4:
				Config.craneX++;
				if (Config.craneX >= swingMax) {
					Config.craneX = swingMax;
				}
				return;

			case -3:
				Config.craneX--;
				if (Config.craneX <= swingMin) {
					Config.craneX = swingMin;
					return;
				}
				return;

			default:
				return;
			}

		default:
			break;
		}
	}

	/**
	 * Builds a direction from cb + velo, sweeps v along it, then inserts the projected centre ±
	 * radius. Callers use column 0 of each row as an edge index.
	 */
	private static int[][] sweep(Vec2[] v, Vec2 cb, float radius, Vec2 velo) {
		// VecFactory.obtain can return null; every such call in this code falls back to a new
		// Vec2.
		Vec2 sep = VecFactory.obtain(cb);

		if (sep == null) {
			sep = new Vec2(cb);
		}

		sep.add(velo);
		sep.normalize();

		Clipper edges = new Clipper(sep);
		edges.addVertices(true, v);
		float center = velo.project(sep);
		edges.insert(0, false, -radius + center);
		edges.insert(0, false, radius + center);

		return edges.overlaps();
	}

	private int collide(PageCell a, PageCell b) {
		// a is a god from gods and b a moving board body. The result is the god's effectId when
		// they touch, after the god is removed and its hitType counted; otherwise 0. A touching
		// god with effect 0 is therefore removed without any effect.
		int damage = 0;

		// Triangle bodies: an edge picked by sweep counts as touched when its nearest distance to
		// the god's centre is under the god's radius.
		if (b.shape instanceof PolygonShape) {
			Trail w = (Trail) b.shape;
			Spark c = (Spark) a.shape;
			Vec2[] v = w.outline(b.position, b.angle);
			Vec2 cb = VecFactory.obtain(w.origin);

			if (cb == null) {
				cb = new Vec2(w.origin);
			}

			cb.set(b.position);

			int[][] hits = sweep(v, cb, c.radius, a.position);

			int touches = 0;
			Vec2 cvec = null;
			Vec2 loc = null;

			for (int k = 0; k < hits.length; k++) {
				// hits[k][0] is an edge's start vertex. The end index wraps with % v.length, so
				// the last edge closes back to vertex 0.
				Vec2 va = v[hits[k][0]];
				Vec2 vb = v[(hits[k][0] + 1) % v.length];

				Segment seg = new Segment(va, vb);

				// Squared distances are compared, so no square root is needed.
				if (seg.distanceSq(a.position) < c.radius * c.radius) {
					if (cvec == null) {
						cvec = VecFactory.obtain(null);
						if (cvec == null) {
							cvec = new Vec2();
						}
					} else {
						cvec.x = 0.0F;
						cvec.y = 0.0F;
					}
					seg.closestPoint(a.position, cvec);

					if (loc == null) {
						loc = VecFactory.obtain(a.position);
						if (loc == null) {
							loc = new Vec2(a.position);
						}
					} else {
						Vec2 pos = a.position;
						loc.x = pos.getX();
						loc.y = pos.getY();
					}

					loc.add(cvec);
					loc.negate();
					loc.normalize();

					++touches;
				}
			}

			// The pooled vectors are handed back before the hit is scored.
			VecFactory.release(cvec);
			VecFactory.release(loc);

			if (touches > 0) {
				damage = a.effectId;
				gods.remove(a);

				switch (a.hitType) {
				case 3:
					++typeThreeHits;
					break;

				case 4:
					++typeFourHits;
					break;

				case 5:
					++typeFiveHits;
					break;

				default:
					break;
				}
			}
		} else if (b.shape instanceof Spark) {
			// Circle bodies: a broad test through the colliders runs first, then the exact circle
			// test.
			Spark circleA, circleB;
			float xa = a.position.getX();
			float ya = a.position.getY();
			float xb = b.position.getX();
			float yb = b.position.getY();
			boolean hitTest = a.shape.collider().test(xa, ya,
					b.shape.collider(), xb, yb);

			if (!hitTest)
				return 0;

			circleA = (Spark) a.shape;
			circleB = (Spark) b.shape;

			boolean hitCircles = circleA.collide(xa, ya, circleB, xb, yb);

			if (!hitCircles) {
				return 0;
			}

			damage = a.effectId;
			gods.remove(a);

			switch (a.hitType) {
			case 3:
				++typeThreeHits;
				break;

			case 4:
				++typeFourHits;
				break;

			case 5:
				++typeFiveHits;
				break;

			default:
				break;
			}
		} else if (b.shape instanceof Vector2) {
			// Box bodies: the god touches when some side lies within its radius, and the nearest
			// such side is chosen.
			Vector2 box;
			Spark circle;
			float xb = b.position.getX();
			float yb = b.position.getY();
			float xa = a.position.getX();
			float ya = a.position.getY();
			boolean hitTest = b.shape.collider().test(xb, yb,
					a.shape.collider(), xa, ya);

			if (!hitTest)
				return 0;

			box = (Vector2) b.shape;
			circle = (Spark) a.shape;

			Vec2[] v = box.outline(b.position, b.angle);

			Segment[] sides = new Segment[] { new Segment(v[0], v[1]),
					new Segment(v[1], v[2]), new Segment(v[2], v[3]),
					new Segment(v[3], v[0]) };

			float rSq = circle.radius * circle.radius;

			// nearest side within the circle's radius
			int side = -1;
			float minDistSq = Float.MAX_VALUE;

			for (int i = 0; i < 4; ++i) {
				float distSq = sides[i].distanceSq(a.position);
				if (distSq < rSq && minDistSq > distSq) {
					minDistSq = distSq;
					side = i;
				}
			}

			if (side > -1) {
				Vec2 barVec = VecFactory.obtain(null);
				if (barVec == null) {
					barVec = new Vec2();
				}
				sides[side].closestPoint(a.position, barVec);

				Vec2 normal = Geom.subtract(a.position, barVec);
				normal.normalize();

				VecFactory.release(barVec);

				damage = a.effectId;
				gods.remove(a);

				switch (a.hitType) {
				case 3:
					++typeThreeHits;
					break;

				case 4:
					++typeFourHits;
					break;

				case 5:
					++typeFiveHits;
					break;

				default:
					break;
				}
			}
		}

		return damage;
	}

	private final void updateGame() {
		int type = 0;

		// Nothing moves once the round has ended; only the reset request and the periodic
		// collection below still run.
		if (!fellOff && !timeUp) {
			// The countdown runs from lastDrop, less pause time and hidden time. With lastDrop
			// 10000, pauseTime 2000, elapsedTime 500 and timeLimit 8000, the round ends at 20500
			// ms.
			if (countdownRunning
					&& System.currentTimeMillis() - (lastDrop + pauseTime) - elapsedTime >= timeLimit) {
				timeUp = true;
				roundOver = true;
				// Only chapter play is scored; an editor test sets testPassed instead.
				if (gameState == 3) {
					computeScore();
					addToTotal();
				}
				if (gameState == 5) {
					testPassed = true;
				}
				// Figures that have already arrived switch to animation 4.
				for (int i = 0; i < 4; i++) {
					if (flyerStates[i][3] == 0) {
						flyerStates[i][4] = 4;
					}
				}
				return;
			}

			// The next totem is hung one update after a drop.
			if (nextReady) {
				hangNextTotem();
			}

			if (isBounce) {
				bounceIdx++;
				if (bounceIdx > bounceEff.length - 1) {
					bounceIdx = 6;
				}
			}

			// swingPhase walks from 15 up to 27, then down to 0 and back up; difficulty 3 turns it
			// into a drop impulse.
			if (swingForward) {
				Config.swingPhase++;
				if (Config.swingPhase >= 27) {
					swingForward = false;
				}
			} else {
				Config.swingPhase--;
				if (Config.swingPhase <= 0) {
					swingForward = true;
				}
			}

			// Four physics substeps per update. updateScroll runs in each one, so Config.craneX moves up
			// to 4 units per update while a key is held.
			for (int i = 0; i < 4; i++) {
				updateScroll();
				board.step();
				VecFactory.reset();
			}

			// Only moving bodies, not NetSprite ones, are tested against gods and the bottom edge.
			BodyList bodies = board.bodies;
			for (int i = 0; i < bodies.size(); i++) {
				PageCell sprite = bodies.get(i);
				if (!(sprite instanceof NetSprite)) {
					BodyList effectBodies = gods.bodies;
					for (int j = 0; j < effectBodies.size(); j++) {
						int damage = collide(effectBodies.get(j), sprite);
						if (damage != 0) {
							// Effect ids 11..19 spawn every Config.hiddenRackData row whose column 6 matches,
							// counting each spawn. Ids 21..29 remove matching bodies among the
							// first rackCount. Any other non-zero id has no effect here.
							if (damage >= 11 && damage <= 19) {
								for (int k = 0; k < Config.hiddenRackData.length; k++) {
									if (Config.hiddenRackData[k][6] == damage) {
										createSprite(Config.hiddenRackData[k]);
										spawnedCount++;
									}
								}
							} else if (damage >= 21 && damage <= 29) {
								for (int k = 0; k < rackCount; k++) {
									PageCell another = board.bodies.get(k);
									if (another.effectId == damage) {
										board.remove(another);
										rackCount--;
										// targetIndex is rebuilt after every removal so it always
										// equals rackCount + launchedCount + extraCount.
										targetIndex = rackCount + launchedCount + extraCount;
									}
								}
							}
						}
					}

					// Any moving body reaching y 320 loses the round, and arrived figures switch
					// to animation 2.
					float y = sprite.position.getY();
					if (isBeyondEdge(y)) {
						fellOff = true;
						roundOver = true;
						for (int k = 0; k < 4; k++) {
							if (flyerStates[k][3] == 0) {
								flyerStates[k][4] = 2;
							}
						}
						break;
					}
				}
			}
		}

		if (resetPending) {
			resetState();
			resetPending = false;
		}

		if (++gcTicks == 300) {
			System.gc();
			gcTicks = 0;
		}
	}

	private void handlePauseKey(int key) {
		switch (key) {
		// The right soft key resumes the state saved when the pause menu opened.
		case -7:
			gameState = returnState;
			returnState = -1;
			// Time away since pausedAt is added to elapsedTime, which the countdown check subtracts,
			// when the countdown runs.
			if (countdownRunning) elapsedTime += System.currentTimeMillis() - pausedAt;
			return;

		case -6:
			switch (menuIndex) {
			case 0:
				gameState = returnState;
				returnState = -1;
				if (countdownRunning) elapsedTime += System.currentTimeMillis() - pausedAt;
				return;

			// Help: the help image and text load and state 17 shows them. Its back key returns
			// here because returnState is still set.
			case 1:
				loadGroup(7);
				unloadGroup(1);
				textView = new LevelView(Config.font, 0, 36, 41, 162, 214);
				textView.setText("\u6e38\u620f\u5e2e\u52a9\n\u6e38\u620f\u51713\u4e2a\u5927\u573a\u666f\uff0c\u5404\u753110\u4e2a\u5c0f\u5173\u5361\u7ec4\u6210\u3002\u5de6\u6216\u8005\u53f3\u952e\u79fb\u52a8\u540a\u81c2\uff0c\u4e2d\u952e\u653e\u4e0b\u56fe\u817e\u3002\u56fe\u817e\u5747\u653e\u4e0b,\u6e38\u620f\u8fdb\u5165\u5012\u8ba1\u65f6,\u5012\u8ba1\u65f6\u7ed3\u675f\u82e5\u6ca1\u6709\u56fe\u817e\u843d\u5230\u5730\u5e73\u7ebf\u4ee5\u4e0b,\u5219\u73a9\u5bb6\u8fc7\u5173\uff0c\u53cd\u4e4b\u6e38\u620f\u5931\u8d25\u3002\u53ef\u968f\u65f6\u6309\u53f3\u4e0b\u89d2\u89e6\u6478\u91cd\u73a9\u6b64\u5173\u3002\n\u6e38\u620f\u4e2d\u4f1a\u8bbe\u6709\u7ea2\u8272\u7834\u574f\u795e\uff0c\u89e6\u78b0\u4ee5\u540e\u4f1a\u6bc1\u6389\u4e00\u4e9b\u56fe\u817e\u67b6\uff1b\u7d2b\u8272\u51a5\u60f3\u795e\uff0c\u89e6\u78b0\u4f1a\u663e\u793a\u9690\u85cf\u56fe\u817e\u67b6\uff1b\u9ec4\u8272\u79ef\u5206\u795e\u89e6\u78b0\u5c06\u589e\u52a0\u79ef\u5206\u3002\n\u6a21\u5f0f\u4ecb\u7ecd\uff1a\n\u6e38\u620f\u5206\u4e3a\u4e09\u79cd\u96be\u5ea6\u6a21\u5f0f\uff0c\u4e00\u662f\u5de6\u53f3\u79fb\u52a8\u540a\u7ef3\u9876\u7aef\u63a7\u5236\u70b9\uff0c\u540a\u7ef3\u4e0d\u4f1a\u5de6\u53f3\u6446\u52a8\uff1b\u4e8c\u662f\u540a\u7ef3\u5c06\u5de6\u53f3\u6446\u52a8\uff0c\u4f46\u662f\u6446\u81c2\u4e0d\u589e\u52a0\u6389\u843d\u56fe\u817e\u7684\u60ef\u6027\uff1b\u4e09\u662f\u589e\u52a0\u6446\u52a8\u60ef\u6027\u3002\n\u6280\u80fd\u4ecb\u7ecd\uff1a\n\u9a71\u9b54\u5492\uff1a\u97001\u6280\u80fd\u70b9\uff0c\u53ef\u9a71\u9664\u6240\u5728\u5173\u5361\u4e2d\u6240\u6709\u795e\u7075\uff0c\u8c28\u614e\u4f7f\u7528\u54e6\u3002\n\u65f6\u63a7\u672f\uff1a\u97002\u6280\u80fd\u70b9\uff0c\u6240\u6709\u56fe\u817e\u843d\u4e0b\u540e\u8fdb\u5165\u5012\u8ba1\u65f6\u9636\u6bb5\uff0c\u53ef\u52a0\u5feb\u65f6\u95f43\u79d2\u949f\u3002\n\u5bc6\u5492\u5f03\uff1a\u97002\u6280\u80fd\u70b9\uff0c\u53ef\u53bb\u9664\u4efb\u610f\u4e00\u4e2a\u672a\u843d\u4e0b\u7684\u56fe\u817e\u3002\n\u86db\u795e\u796d\uff1a\u97003\u6280\u80fd\u70b9\uff0c\u7ed3\u51fa\u86db\u7f51\u63a5\u4f4f\u5c06\u8981\u843d\u5730\u7684\u56fe\u817e\uff0c\u8d85\u8fc7\u4e00\u4e2a\u56fe\u817e\u86db\u7f51\u4f1a\u7834\u54e6\u3002\n\u4f7f\u7528\u8bf4\u660e\uff1a\n\u6e38\u620f\u4e2d\u70b9\u51fbC\u8fdb\u5165\u6280\u80fd\u754c\u9762\uff0c\u6309\u5de6\u53f3\u952e\u9009\u62e9\u4f7f\u7528\u6280\u80fd\u3002\u8fdb\u5165\u6e38\u620f\u5c06\u83b7\u5f973\u4e2a\u6280\u80fd\u70b9\uff0c\u6bcf\u95ef\u8fc7\u4e00\u5173\u53ef\u83b7\u5f971\u4e2a\u6280\u80fd\u70b9\uff0c\u6bcf\u79cd\u6280\u80fd\u4e00\u5173\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21\u3002\n\u6e38\u620f\u5173\u4e8e\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1\n\u5ba2\u670d\u7535\u8bdd\uff1a\n010-00000000\nEmail:\nhelp@studio.example ");
				gameState = 17;
				return;

			// Music switch. Its back key also returns to this menu while returnState is 3 or 5.
			case 2:
				gameState = 19;
				return;

			case 3:
				// Leaving the menu restores returnState. Scene and music are reloaded for 3 and 5,
				// and 12 resumes as 11 with myLevelsPage 1. returnState is then cleared to −1.
				gameState = returnState;
				if (gameState == 3) {
					animating = false;
					frameCounter = 0;
					selectedLevel = 0;
					barScroll = 0;
					switch (chapterIndex) {
					case 0:
						unloadGroup(8);
						loadGroup(6);
						break;

					case 1:
						unloadGroup(9);
						loadGroup(6);
						break;

					case 2:
						unloadGroup(10);
						loadGroup(6);
						break;

					default:
						break;
					}
					playScreen = 0;
				} else if (gameState == 5) {
					unloadGroup(8);
					loadGroup(3);
					chapterIndex = 0;
					editorPage = 7;
					screenSliding = true;
					slideDirection = 2;
					startTransition(editorBanner, -240, Config.layout[2][0][1], (byte) 0);
				} else if (gameState == 12) {
					gameState = 11;
					myLevelsPage = 1;
				}
				// The play buffers and sprites are freed because play is being left.
				releaseResources();
				returnState = -1;
				break;

			default:
				break;
			}
			return;

		// Down and up wrap over the four items.
		case -2:
			menuIndex = ++menuIndex > menuItems.length - 1 ? 0 : menuIndex;
			return;

		case -1:
			menuIndex = --menuIndex < 0 ? menuItems.length - 1 : menuIndex;
			break;

		default:
			break;
		}
	}

	private void drawPauseMenu(Graphics graphics) {
		// Clears the screen, draws the items 30 px apart from y 80 with the selected one in its
		// own colour, then the soft key labels in the bottom corners (anchor 36 is bottom-left, 40
		// bottom-right).
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		for (int i = 0; i < menuItems.length; i++) {
			if (menuIndex == i) {
				graphics.setColor(303357);
			} else {
				graphics.setColor(-1);
			}
			graphics.drawString(menuItems[i], 120, 80 + i * 30, 17);
		}
		graphics.setColor(-1);
		graphics.drawString("\u786e\u5b9a", 0, 320, 36);
		graphics.drawString("\u8fd4\u56de", 240, 320, 40);
	}
   
    public final void paint(Graphics graphics)
    {
        // 宽屏时将 240x320 画面居中
        if (this.getWidth() == 320)
        {
            // Moves the 240x320 game area 40 px right (60 px on a 360-wide screen) and 10 px down;
            // the shift is undone before the device frame is drawn.
            graphics.translate(40,10);
        }
        else
        if (this.getWidth() == 360)
        {
            graphics.translate(60,10);
        }
        // While hidden or just after resuming, only a pause notice and the device frame are drawn.
        if (idle) 
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("暂停中", 120, 160, 17);
            graphics.drawString("返回", 240, 320, 40);
            // The translation is undone so deviceImages are drawn from the real origin. With any
            // other width, screenIndex keeps its previous value.
            if (this.getWidth() == 320)
            {
                graphics.translate(-40,-10);
                screenIndex = 0;
            }
            else
            if (this.getWidth() == 360)
            {
                graphics.translate(-60,-10);
                screenIndex = 1;
            }
            graphics.setClip(0, 0, 360, 360);
            graphics.drawImage(deviceImages[screenIndex], 0, 0, 0);
            return;
        }
        switch (gameState)
        {
            // Splash: the sunrise animation plays until draw returns -1, then animation 1 is drawn
            // with a prompt that bobs by one pixel.
            case 0:
                graphics.drawImage(sunBackImage, 0, 0, 20);
                if (sunriseDone) 
                {
                    sunriseSprite.draw(graphics, 1, 0, 70, false, false);
                    Config.drawBorderedText(graphics, "按任意键", 120 - (Config.font.stringWidth("按任意键") >> 1), 160 + ++pulse % 2, 20, 0xFFFFFF, 0, Config.font);
                    break;
                }
                if (sunriseSprite.draw(graphics, 0, 0, 70, false, false) == -1) 
                {
                    sunriseDone = true;
                }
                break;
            case 1:
                // Main menu: background, item images, then the selected item's blinking image and
                // its cursor.
                graphics.drawImage(titleImage, 120, 160, 3);
                graphics.drawImage(backgroundImage, 120, 160, 3);
                if (blink) 
                {
                    // Only the icon blinks; the cursor is drawn 130 px to its right on every
                    // paint. Entry 0 of Config.layout[0] is not used for items.
                    graphics.drawImage(icons[selectedIndex], Config.layout[0][selectedIndex + 1][0], Config.layout[0][selectedIndex + 1][1], 20);
                }
                graphics.drawImage(cursorImage, Config.layout[0][selectedIndex + 1][0] + 130, Config.layout[0][selectedIndex + 1][1], 20);
                break;
            // Chapter play and stored-level play share drawScene; state 12 forces the gameplay
            // sub-screen.
            case 3:
                drawScene(graphics);
                break;
            case 5:
                paintEditor(graphics);
                break;
            case 6:
                paintStore(graphics);
                break;
            case 11:
                paintMyLevels(graphics);
                break;
            case 12:
                playScreen = 1;
                drawScene(graphics);
                break;
            // Slide transition: slideImage moves over the title background.
            case 13:
                graphics.drawImage(titleImage, 120, 160, 3);
                graphics.drawImage(slideImage, slideX, slideY, 20);
                break;
            case 15:
                game.draw(graphics);
                break;
            case 16:
                graphics.drawImage(titleImage, 120, 160, 3);
                switch (selectedLevel)
                {
                    case 0:
                        // frameCounter indexes three-image arrays, so it must stay within 0..2. A
                        // selectedLevel other than 0 or 1 draws no icon.
                        graphics.drawImage(tutorial1Images[frameCounter], 7, 13, 20);
                        break;
                    case 1:
                        graphics.drawImage(tutorial2Images[frameCounter], 7, 13, 20);
                        break;
                }
                Config.drawText(graphics, "忽略", 3, 317, 36, 0xFFFF00, Config.font, true);
                break;
            case 17:
                graphics.drawImage(helpImage, 0, 0, 0);
                textView.draw(graphics);
                Config.drawText(graphics, "返回", 237, 317, 40, 0xFFFF00, Config.font, true);
                break;
            case 18:
                // Difficulty: the highlighted option image is placed on its row for menuCursor
                // 0..2.
                graphics.drawImage(difficultyImage, 75, 85, 20);
                switch (menuCursor)
                {
                    case 0:
                        graphics.drawImage(difficulty1Image, 88, 96, 20);
                        break;
                    case 1:
                        graphics.drawImage(difficulty2Image, 88, 137, 20);
                        break;
                    case 2:
                        graphics.drawImage(difficulty3Image, 88, 175, 20);
                        break;
                }
                graphics.drawImage(leftButton, 0, 320, 36);
                graphics.drawImage(rightButton, 240, 320, 40);
                break;
            case 19:
                // Music switch: one of two images shows the current musicOn.
                Config.fillRect(graphics, 0, 0, 240, 320, 0);
                if (musicOn)
                {
                    graphics.drawImage(menu6Image2, 120, 160, 3);
                }
                else
                {
                    graphics.drawImage(menu6Image1, 120, 160, 3);
                }
                graphics.drawImage(leftButton, 0, 320, 36);
                graphics.drawImage(rightButton, 240, 320, 40);
                break;
            case 22:
                drawPauseMenu(graphics);
                break;
            // Quit question, with yes on the left soft key and no on the right.
            case 30:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.setFont(Config.font);
                graphics.drawString("是否退出？", 120, 160, 17);
                graphics.drawString("是", 0, 320, 36);
                graphics.drawString("否", 240, 320, 40);
                break;
            // Exit screen: lastImage is loaded on first use and kept.
            case 31:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                if (lastImage == null)
                {
                    lastImage = Config.loadImage("last");
                }
                graphics.drawImage(lastImage, 120, 160, 3);
                graphics.drawString("确定", 0, 320, 36);
                graphics.drawString("退出", 240, 320, 40);
                break;
        }
        // The translation is undone so the device frame covers the screen from the origin, and the
        // clip is widened to 360 so the frame is not cut off.
        if (this.getWidth() == 320)
        {
            graphics.translate(-40,-10);
            screenIndex = 0;
        }
        else
        if (this.getWidth() == 360)
        {
            graphics.translate(-60,-10);
            screenIndex = 1;
        }
        graphics.setClip(0, 0, 360, 360);
        graphics.drawImage(deviceImages[screenIndex], 0, 0, 0);
    }

    private static boolean anyActive()
    {
        // All five slots must be filled, as initResources does; releaseResources sets them to
        // null.
        for (int i = 0; i < 5; i++)
        {
            if (rocketSprites[i].alive)
              return true;
        }
        return false;
    }

    /**
     * Draws the sub-screen chosen by playScreen: 0 chapter page with progress bar, 1 gameplay, 2
     * skill points, 5 score tally, 6 slide.
     */
    private void drawScene(Graphics graphics)
    {
        switch (playScreen)
        {
            // Level select: the chapter theme (or both themes while sliding), the level bar and
            // the navigation arrows.
            case 0:
                graphics.drawImage(titleImage, 120, 160, 3);
                graphics.drawImage(leftButton, 0, 320, 36);
                graphics.drawImage(rightButton, 240, 320, 40);
                if (sliding)
                {
                    // During a chapter slide both themes move inside a clip around the theme slot.
                    graphics.setClip(Config.slotPos[0][0], Config.slotPos[0][1] - 5, 150, 170);
                    graphics.drawImage(slideFrom, slideFromX, slideFromY, 20);
                    graphics.drawImage(slideTo, slideToX, slideToY, 20);
                    graphics.setClip(0, 0, 240, 320);
                }
                else
                {
                    graphics.drawImage(themeImages[chapterIndex], Config.slotPos[0][0], Config.slotPos[0][1], 20);
                    graphics.setClip(24, 200, 200, 34);
                    // The bar is clipped to x 24..224. barScroll shifts both halves, and the end
                    // half sits 200 px after the start.
                    graphics.drawImage(taskUndone1, Config.slotPos[1][0] + barScroll, Config.slotPos[1][1], 20);
                    graphics.drawImage(taskUndone2, Config.slotPos[1][0] + 200 + barScroll, Config.slotPos[1][1], 20);
                    graphics.setClip(0, 0, 240, 320);
                    // i is the number of playable levels in this chapter. Above 5, the done bar
                    // covers both halves. From 1 to 5, the done image is revealed for i * 40 px
                    // and slots i..4 are locked: i = 3 shows three slots and locks 3 and 4. At 0,
                    // slots 1..4 are locked.
                    int i = Config.levelCount(chapterIndex);
                    if (i > 0)
                    {
                        if (i > 5)
                        {
                            graphics.setClip(24, 200, 200, 34);
                            graphics.drawImage(taskDone1, Config.slotPos[1][0] + barScroll, Config.slotPos[1][1], 20);
                           
                            graphics.drawImage(taskDone2, Config.slotPos[1][0] + 200 + barScroll, Config.slotPos[1][1], 20);
                            
                            graphics.setClip(0, 0, 240, 320);
                        }
                        else
                        {
                            graphics.setClip(Config.slotPos[1][0], Config.slotPos[1][1], i * 40, 34);
                            graphics.drawImage(taskDone1, Config.slotPos[1][0], Config.slotPos[1][1], 20);
                            graphics.setClip(0, 0, 240, 320);
                            for (int j = i; j < 5; j++)
                            {
                                graphics.drawImage(lockImage, Config.slotPos[1][0] + j * 40, Config.slotPos[1][1], 20);
                            }

                        }
                    }
                    else
                    {
                        for (int j = 1; j < 5; j++)
                        {
                            graphics.drawImage(lockImage, Config.slotPos[1][0] + j * 40, Config.slotPos[1][1], 20);
                        }
                    }
                    graphics.setClip(0, 0, 240, 320);
                    // The selector moves 40 px per level and follows barScroll: level 6 with
                    // barScroll -40 sits 200 px past the bar start, less 3.
                    graphics.drawImage(selectImage, selectedLevel * 40 + barScroll + Config.slotPos[1][0] - 3, Config.slotPos[1][1] - 5, 20);
                }
                graphics.drawImage(downImage, Config.slotPos[3][0], Config.slotPos[3][1], 20);
                graphics.drawImage(upImage, Config.slotPos[2][0], Config.slotPos[2][1], 20);
                graphics.drawImage(leftImage, 3, 205, 20);
                graphics.drawImage(rightImage, 215, 205, 20);
                break;
            case 1:
            {
                // Gameplay: everything is drawn into bufferImage, which is copied to the screen
                // once at the end.
                paintBackground(bufferGraphics, chapterStep[chapterIndex]);
            
                if (!timeUp)
                {
                    // Each firework draws until its animation ends (-1), then frees its slot by
                    // clearing alive.
                    for (int i = 0; i < 5; i++)
                    {
                        if (rocketSprites[i].alive)
                        {
                            if (rocketSprites[i].draw(bufferGraphics, 0, rocketSprites[i].posX, rocketSprites[i].posY, false, false) == -1)
                            {
                                rocketSprites[i].alive = false;
                            }
                        }
                    }
                }
                // launchStreak indexes both flyerStates and manSprites, so it must stay at 4
                // or below.
                if (launchStreak > 0)
                {
                    for (int i = 0; i < launchStreak; i++)
                    {
                        // Even figures walk right until they reach their stop x, odd ones walk
                        // left; on arrival they take animation 1. After that, a loss shows
                        // animation 2, live fireworks show animation 3, and a finished animation
                        // falls back to 1 unless it is 2.
                        if (i % 2 == 0)
                        {
                            if (flyerStates[i][3] != 0)
                            {
                                flyerStates[i][1] += flyerStates[i][3];
                                if (flyerStates[i][1] >= flyerStates[i][0])
                                {
                                    flyerStates[i][3] = 0;
                                    flyerStates[i][4] = 1;
                                }
                                manSprites[i].draw(bufferGraphics, flyerStates[i][4], flyerStates[i][1], flyerStates[i][2], true, false);
                            }
                            else
                            if (fellOff)
                            {
                                flyerStates[i][4] = 2;
                                manSprites[i].draw(bufferGraphics, flyerStates[i][4], flyerStates[i][1], flyerStates[i][2], true, false);
                            }
                            else
                            {
                                if (anyActive())
                                {
                                    flyerStates[i][4] = 3;
                                }
                                if (manSprites[i].draw(bufferGraphics, flyerStates[i][4], flyerStates[i][1], flyerStates[i][2], true, false) == -1 && flyerStates[i][4] != 2)
                                {
                                     flyerStates[i][4] = 1;
                                }
                            }
                        }
                        else
                        {
                            if (flyerStates[i][3] != 0)
                            {
                                flyerStates[i][1] += flyerStates[i][3];
                                if (flyerStates[i][1] <= flyerStates[i][0])
                                {
                                    flyerStates[i][3] = 0;
                                    flyerStates[i][4] = 1;
                                }
                                manSprites[i].draw(bufferGraphics, flyerStates[i][4], flyerStates[i][1], flyerStates[i][2], false, false);
                            }
                            else
                            if (fellOff)
                            {
                                flyerStates[i][4] = 2;
                                manSprites[i].draw(bufferGraphics, flyerStates[i][4], flyerStates[i][1], flyerStates[i][2], false, false);
                            }
                            else
                            {
                                if (anyActive())
                                {
                                    flyerStates[i][4] = 3;
                                }
                                if (manSprites[i].draw(bufferGraphics, flyerStates[i][4], flyerStates[i][1], flyerStates[i][2], false, false) == -1 && flyerStates[i][4] != 2)
                                {
                                    flyerStates[i][4] = 1;
                                }
                            }
                        }
                    }
                }
                paintHud(bufferGraphics);
                // The rope is three 1-px lines from the crane top to the hanging totem, drawn only
                // until the countdown starts.
                if (!countdownRunning) 
                {
                    bufferGraphics.setColor(0xB0E0E6);
                    bufferGraphics.drawLine(craneTopX + Config.craneX, craneTopY, (int) activeSprite.position.getX(), (int) activeSprite.position.getY());
                    bufferGraphics.drawLine(craneTopX + Config.craneX + 1, craneTopY, (int) activeSprite.position.getX() + 1, (int) activeSprite.position.getY());
                    bufferGraphics.drawLine(craneTopX + Config.craneX - 1, craneTopY, (int) activeSprite.position.getX() - 1, (int) activeSprite.position.getY());
                   
                }
                BodyList godBodies = gods.bodies;
                int godCount = godBodies.size();
                for (int i = 0; i < godCount; i++)
                {
                    PageCell god = godBodies.get(i);
                    // Only god kinds 3, 4 and 5 have icons, centred on the body; other kinds
                    // are not drawn.
                    switch (god.hitType)
                    {
                        case 3:
                            bufferGraphics.drawImage(star1Image, (int) god.position.getX(), (int) god.position.getY(), 3);
                            break;
                        case 4:
                            bufferGraphics.drawImage(star2Image, (int) god.position.getX(), (int) god.position.getY(), 3);
                            break;
                        case 5:
                            bufferGraphics.drawImage(star3Image, (int) god.position.getX(), (int) god.position.getY(), 3);
                            break;

                    }
                }

                BodyList boardBodies = board.bodies;
                for (int i = 0; i < boardBodies.size(); i++)
                {
                    drawBody(bufferGraphics, boardBodies.get(i));
                }
                // Contacts are drawn per group, but drawContact only shows them while the debug
                // toggles are on.
                GroupList groups = board.getGroups();
                for (int i = 0; i < groups.size(); i++)
                {
                    Group group = groups.get(i);
                    HudItem[] items = group.items;
                    int itemCount = group.count;
                    for (int j = 0; j < itemCount; j++)
                    {
                        drawContact(bufferGraphics, items[j]);
                    }
                }
                // Soft key labels: reset on the right, menu on the left, skills in the middle.
                Config.drawText(bufferGraphics, "重置", 237, 317, 40, 0xFFFF00, Config.font, true);
                Config.drawText(bufferGraphics, "菜单", 3, 317, 36, 0xFFFF00, Config.font, true);
                Config.drawText(bufferGraphics, "C键技能", 120, 317, 33, 0xFFFF00, Config.font, true);

                if (timeUp)
                {
                    // When roundOver, an action is queued to switch to state 15; the fellOff case
                    // below queues 16.
                    if (roundOver)
                    {
                        actionPending = true;
                        nextState = 15;
                    }
                   
                    paintOverlay(bufferGraphics);
                    int result = 0;
                    if (gameState == 3)
                    {
                        // Only the first firework's result is kept; it decides when the slide to
                        // the score screen may start.
                        result = sparkSprites[0].draw(bufferGraphics, 0, 120, 160, false, false);
                       
                        sparkSprites[1].draw(bufferGraphics, 0, 50, 40, false, false);
                       
                        sparkSprites[2].draw(bufferGraphics, 0, 180, 80, false, false);
                    }
                    // The score slide starts once updateBlink has cleared roundOver, the first
                    // firework has finished and figure 0 stands in animation 1. mapUpImage is
                    // copied to backImage and slides down from y -240 through slideMode 3, which
                    // ends on playScreen 5.
                    if (gameState == 3 && !roundOver && result == -1 && flyerStates[0][4] == 1)
                    {
                        backGraphics.drawImage(mapUpImage, 0, 0, 20);
                        playScreen = 6;
                        sliding = true;
                        slideSign = 2;
                        slideMode = 3;
                        setSlideOffsets(0, 0, 0, -240);
                    }
                }
                else
                if (fellOff)
                {
                    if (roundOver)
                    {
                        actionPending = true;
                        nextState = 16;
                    }
                    paintOverlay(bufferGraphics);
                }
                graphics.drawImage(bufferImage, 0, 0, 20);
                break;
            }
            case 2:
            {
                // Skill screen: the panel is built in backImage, and the play frame is drawn at y
                // 240 so its top 80 px show beneath it.
                backGraphics.drawImage(mapUpImage, 0, 0, 20);
                backGraphics.drawImage(godImage, 10, 3, 20);
                backGraphics.drawImage(skillImage, 22, 90, 20);
                // A new LevelView is built on every paint and stored in textView, which state 17 also
                // draws.
                textView = new LevelView(Config.font, 0xFFFFFF, 35, 90, 180, 125);
                textView.setData(Config.skillTexts[selectedSkill]);
                textView.draw(backGraphics);
                // selectedSkill indexes Config.skillTexts, skillImages and Config.skillIconPos, so it must stay within 0..3.
                backGraphics.drawImage(skillImages[selectedSkill], Config.skillIconPos[selectedSkill][0], Config.skillIconPos[selectedSkill][1], 20);
                Config.drawText(backGraphics, "技能点：" + skillPoints, 235, 10, 24, 0xFFFFFF, Config.font, true);
                graphics.drawImage(backImage, 0, 0, 20);
                graphics.drawImage(bufferImage, 0, 240, 20);
                // Draws the not-enough-points box while showMessage is set.
                drawMessage(graphics, "技能点不够", 1);
                // messageTicks counts painted frames of the hint. The box shows on frames 0 to 8;
                // then showOnceHint is cleared and the counter reset, so it lasts 9 paints.
                // messageTicks is static and shared by all instances.
                if ((netUsed || timeSkillUsed || exorcismUsed || discardUsed) && showOnceHint)
                {
                    int hintA = 0;
                    int hintB = 0;
                    int hintC = 0;
                    int hintD = 0;
                    // 提示框显示若干帧后关闭
                    if (messageTicks <= 8)
                    {
                        hintA = 120 - (Config.font.charWidth('变') * 10 >> 1) - 7 * 2;
                        hintB = 160 - (Config.font.getHeight() >> 1) - 10;
                        hintC = 240 - (hintA << 1);
                        hintD = Config.font.getHeight() + 20;
                        Config.fillRoundRect(graphics, hintA, hintB, hintC, hintD, 10, 0xFF);
                        hintA += 3;
                        hintB += 3;
                        hintC -= 3 << 1;
                        hintD -= 4;
                        Config.fillRoundRect(graphics, hintA, hintB, hintC, hintD, 10, 13421772);
                        Config.drawText(graphics, "一关只能使用一次", 120, 160 - (Config.font.getHeight() >> 1), 17, 16711680, Config.font, true);
                    
                    }
                
                    messageTicks++;
                    if (messageTicks > 8)
                    {
                        showOnceHint = false;
                        messageTicks = 0;
                    }
                }
                break;
            }
            case 5:
            {
                //积分结算
                backGraphics.drawImage(mapUpImage, 0, 0, 20);
                // Score screen: each bar outline is statsMax wide and filled to its score; the
                // level and total scores are printed as numbers.
                backGraphics.drawImage(godImage, 120, -5, 17);
                Config.drawBorderedText(backGraphics, "关卡难度：", 10, statsY, 20, 0xffff00, 16711680, Config.font);
                Config.drawRect(backGraphics, statsX, statsY, statsMax, 10, 16711680);
                Config.fillRect(backGraphics, statsX, statsY, rankScore, 10, 16711680);
                Config.drawBorderedText(backGraphics, "耗费时间：", 10, statsY+ Config.rowGap, 20, 0xffff00, 16711680, Config.font);
                Config.drawRect(backGraphics, statsX, statsY + Config.rowGap, statsMax, 10, 16711680);
                Config.fillRect(backGraphics, statsX, statsY + Config.rowGap, timeScore, 10, 16711680);
                Config.drawBorderedText(backGraphics, "神明奖励：", 10, statsY + Config.rowGap * 2, 20, 0xffff00, 16711680, Config.font);
                Config.drawRect(backGraphics, statsX, statsY + Config.rowGap * 2, statsMax, 10, 16711680);
                Config.fillRect(backGraphics, statsX, statsY + Config.rowGap * 2, godScore, 10, 16711680);
                Config.drawBorderedText(backGraphics, "本关总积分：", 10, statsY + Config.rowGap * 3, 20, 0xffff00, 16711680, Config.font);
                Config.drawBorderedText(backGraphics, String.valueOf(levelScore), 140, statsY + Config.rowGap * 3, 20, 0xffff00, 16711680, Config.font);
                Config.drawBorderedText(backGraphics, "游戏总积分：", 10, statsY + Config.rowGap * 4, 20, 0xffff00, 16711680, Config.font);
                Config.drawBorderedText(backGraphics, String.valueOf(totalScore), 140, statsY + Config.rowGap * 4, 20, 0xffff00, 16711680, Config.font);
                graphics.drawImage(backImage, 0, 0, 20);
                graphics.drawImage(bufferImage, 0, 240, 20);
                Config.drawBorderedText(graphics, "返回", 237, 317, 40, 0, 0xFFFF00, Config.font);
                Config.drawBorderedText(graphics, "进入", 3, 317, 36, 0, 0xFFFF00, Config.font);
                break;
            }
            case 6:
                // Slide: both images at the offsets updateSlide moves.
                graphics.drawImage(slideFrom, slideFromX, slideFromY, 20);
                graphics.drawImage(slideTo, slideToX, slideToY, 20);
                break;
        }
    }
	
	private void paintEditor(Graphics g) {
		switch (editorPage) {
			// Editor menu: as on the main menu, the highlighted entry blinks and the cursor marks
			// it. drawMessage shows the test-first notice while showMessage is set.
			case 0: {
				g.drawImage(this.titleImage, 120, 160, 3);
				g.drawImage(editorBanner, Config.layout[2][0][0], Config.layout[2][0][1], 20);
				if (this.blink) {
					// Only the highlighted entry blinks. The cursor is drawn on every frame.
					// Layout row 0 holds editorBanner, so entries start at row editorMenuIndex + 1.
					g.drawImage(this.editorMenuImages[this.editorMenuIndex], Config.layout[2][this.editorMenuIndex + 1][0], Config.layout[2][this.editorMenuIndex + 1][1], 20);
				}
				g.drawImage(this.cursorImage, Config.layout[2][this.editorMenuIndex + 1][2], Config.layout[2][this.editorMenuIndex + 1][3], 20);
				g.drawImage(this.leftButton, 0, 320, 36);
				g.drawImage(this.rightButton, 240, 320, 40);
				this.drawMessage(g, "\u8bf7\u5148\u6d4b\u8bd5\u901a\u5173", 1);
				break;
			}
			// Table pages draw the table, then the add/delete/finish submenu if it is open.
			case 1: {
				this.paintEditorTable(g, 1);
				this.paintButtons(g);
				break;
			}
			case 2: {
				this.paintEditorTable(g, 2);
				this.paintButtons(g);
				break;
			}
			case 3: {
				this.paintEditorTable(g, 3);
				this.paintButtons(g);
				break;
			}
			case 4: {
				this.paintEditorTable(g, 4);
				this.paintButtons(g);
				break;
			}
			case 5: {
				final int rackRowCount = this.rackRows.size;
				final int totemRowCount = this.totemRows.size;
				// The scene is drawn only after both tables have rows and at least five
				// totems exist; otherwise the matching message is shown instead.
				if (rackRowCount == 0 && totemRowCount == 0) {
					this.drawMessage(g, "\u8bf7\u8bbe\u7f6e\u56fe\u817e\u5ea7\u548c\u56fe\u817e\u5757", 2);
					break;
				}
				if (rackRowCount == 0 && totemRowCount != 0) {
					this.drawMessage(g, "\u8bf7\u8bbe\u7f6e\u56fe\u817e\u5ea7", 2);
					break;
				}
				if (rackRowCount != 0 && totemRowCount == 0) {
					this.drawMessage(g, "\u8bf7\u8bbe\u7f6e\u56fe\u817e\u5757", 2);
					break;
				}
				if (totemRowCount < 5) {
					this.drawMessage(g, "\u56fe\u817e\u5757\u4e0d\u80fd\u5c11\u4e8e5\u4e2a", 2);
					break;
				}
				this.drawScene(g);
				break;
			}
			// While the slide back to the menu runs, only the background is shown.
			case 7: {
				g.drawImage(this.titleImage, 120, 160, 3);
				break;
			}
		}
	}
	
	private final void paintButtons(final Graphics g) {
		if (this.submenuOpen) {
			// Dark panel from (menuX, submenuY) to the bottom-right corner; the selected entry is
			// drawn in a second colour.
			Config.fillRect(g, this.menuX, this.submenuY, 240 - this.menuX, 320 - this.submenuY, 0);
			for (int i = 0; i < 3; ++i) {
				if (i == this.menuSelection) {
					Config.drawText(g, this.submenuLabels[i], this.menuPositions[i][0], this.menuPositions[i][1], 0, 16711680, Config.font, true);
				} else {
					Config.drawText(g, this.submenuLabels[i], this.menuPositions[i][0], this.menuPositions[i][1], 0, 16776960, Config.font, true);
				}
			}
		}
	}
	
	private void paintMyLevels(final Graphics g) {
		switch (this.myLevelsPage) {
			// Nothing is drawn until both list arrays exist.
			case 0: {
				if (levelNames != null && levelAuthors != null) {
					Config.fillRect(g, 0, 0, 240, 320, 0);
					Config.drawText(g, "\u786e\u5b9a", 3, 317, 36, 16776960, Config.font, true);
					Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2190", 100, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2192", 150, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u7ffb\u9875", 120, 317, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u5173\u5361\u540d\u79f0", 60, 30, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u4e0a\u4f20\u8005\u540d\u79f0", 180, 30, 33, 16776960, Config.font, true);
					// For short lists pageStart stays 0, because the page keys only move it when
					// pointTotal exceeds pageSize, so i is also the screen row.
					if (pointTotal <= pageSize) {
						for (int i = pageStart; i < pointTotal; ++i) {
							if (i == listIndex) {
								Config.drawText(g, levelNames[i], listPositions[i][0], listPositions[i][1], 33, 16711680, Config.font, true);
								Config.drawText(g, levelAuthors[i], 120 + listPositions[i][0], listPositions[i][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, levelNames[i], listPositions[i][0], listPositions[i][1], 33, 16776960, Config.font, true);
								Config.drawText(g, levelAuthors[i], 120 + listPositions[i][0], listPositions[i][1], 33, 16776960, Config.font, true);
							}
						}
						break;
					}
					// more entries than fit: draw one page starting at the scroll offset
					int n = 0;
					for (int j = pageStart; j < pageStart + pageSize; ++j, ++n) {
						if (j < pointTotal) {
							if (j == listIndex + pageStart) {
								Config.drawText(g, levelNames[j], listPositions[n][0], listPositions[n][1], 33, 16711680, Config.font, true);
								Config.drawText(g, levelAuthors[j], 120 + listPositions[n][0], listPositions[n][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, levelNames[j], listPositions[n][0], listPositions[n][1], 33, 16776960, Config.font, true);
								Config.drawText(g, levelAuthors[j], 120 + listPositions[n][0], listPositions[n][1], 33, 16776960, Config.font, true);
							}
						}
					}
					break;
				} else {
					break;
				}
			}
			// Detail page: title, author, description box and the vote labels. Confirm plays the
			// level.
			case 1: {
				Config.fillRect(g, 0, 0, 240, 320, 0);
				Config.drawText(g, "\u8bd5\u73a9", 3, 317, 36, 16776960, Config.font, true);
				Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
				Config.drawText(g, levelTitle, 110, 30, 36, 15195251, Config.font, true);
				Config.drawText(g, authorName, 200, 60, 40, 15195251, Config.font, true);
				Config.drawRect(g, 40, 90, 160, 130, 11591910);
				if (levelDescription != null) {
					// The level is loaded again on every paint while levelDescription is set.
					this.textView.load(levelDescription);
					this.textView.draw(g);
				}
				Config.drawText(g, "\u9876", 120, 290, 36, 15195251, Config.font, true);
				Config.drawText(g, "\u2191", 100, 290, 36, 15195251, Config.font, true);
				Config.drawText(g, "\u8e29", 120, 310, 36, 15195251, Config.font, true);
				Config.drawText(g, "\u2193", 100, 310, 36, 15195251, Config.font, true);
				break;
			}
		}
	}
	
	private void paintStore(final Graphics g) {
		switch (screenState) {
			// Store type menu, with banner, blinking choice and cursor.
			case 0: {
				g.drawImage(this.titleImage, 120, 160, 3);
				// Layout row 0 is the banner and rows 1 onward belong to each choice, hence
				// storeTypeIndex + 1.
				g.drawImage(this.storeTypeBanner, Config.layout[3][0][0], Config.layout[3][0][1], 20);
				if (this.blink) {
					g.drawImage(this.storeTypeImages[this.storeTypeIndex], Config.layout[3][this.storeTypeIndex + 1][0], Config.layout[3][this.storeTypeIndex + 1][1], 20);
				}
				g.drawImage(this.cursorImage, Config.layout[3][this.storeTypeIndex + 1][2], Config.layout[3][this.storeTypeIndex + 1][3], 20);
				g.drawImage(this.leftButton, 0, 320, 36);
				g.drawImage(this.rightButton, 240, 320, 40);
				break;
			}
			case 1: {
				// Search menu. Its message shows while showMessage is set, which handleMenuAction
				// does in offline mode.
				g.drawImage(this.titleImage, 120, 160, 3);
				g.drawImage(this.storeSearchBanner, Config.layout[4][0][0], Config.layout[4][0][1], 20);
				if (this.blink) {
					g.drawImage(this.storeSearchImages[this.storeSearchIndex], Config.layout[4][this.storeSearchIndex + 1][0], Config.layout[4][this.storeSearchIndex + 1][1], 20);
				}
				g.drawImage(this.cursorImage, Config.layout[4][this.storeSearchIndex + 1][2], Config.layout[4][this.storeSearchIndex + 1][3], 20);
				g.drawImage(this.leftButton, 0, 320, 36);
				g.drawImage(this.rightButton, 240, 320, 40);
				this.drawMessage(g, "\u8bf7\u9000\u51fa\u7a0b\u5e8f\u540e\u518d\u6b21\u8fdb\u5165", 1);
				break;
			}
			case 2: {
				// Result list, drawn the same way as the my-levels list.
				if (levelNames != null && levelAuthors != null) {
					Config.fillRect(g, 0, 0, 240, 320, 0);
					Config.drawText(g, "\u786e\u5b9a", 3, 317, 36, 16776960, Config.font, true);
					Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2190", 100, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2192", 150, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u7ffb\u9875", 120, 317, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u5173\u5361\u540d\u79f0", 60, 30, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u4e0a\u4f20\u8005\u540d\u79f0", 180, 30, 33, 16776960, Config.font, true);
					if (pointTotal <= pageSize) {
						for (int i = pageStart; i < pointTotal; ++i) {
							if (i == listIndex) {
								Config.drawText(g, levelNames[i], listPositions[i][0], listPositions[i][1], 33, 16711680, Config.font, true);
								Config.drawText(g, levelAuthors[i], 120 + listPositions[i][0], listPositions[i][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, levelNames[i], listPositions[i][0], listPositions[i][1], 33, 16776960, Config.font, true);
								Config.drawText(g, levelAuthors[i], 120 + listPositions[i][0], listPositions[i][1], 33, 16776960, Config.font, true);
							}
						}
						break;
					}
					int n = 0;
					for (int j = pageStart; j < pageStart + pageSize; ++j, ++n) {
						if (j < pointTotal) {
							if (j == listIndex + pageStart) {
								Config.drawText(g, levelNames[j], listPositions[n][0], listPositions[n][1], 33, 16711680, Config.font, true);
								Config.drawText(g, levelAuthors[j], 120 + listPositions[n][0], listPositions[n][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, levelNames[j], listPositions[n][0], listPositions[n][1], 33, 16776960, Config.font, true);
								Config.drawText(g, levelAuthors[j], 120 + listPositions[n][0], listPositions[n][1], 33, 16776960, Config.font, true);
							}
						}
					}
					break;
				} else {
					break;
				}
			}
			// Level details; the left soft key saves the level.
			case 4: {
				Config.fillRect(g, 0, 0, 240, 320, 0);
				Config.drawText(g, "\u4e0b\u8f7d", 3, 317, 36, 16776960, Config.font, true);
				Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
				Config.drawText(g, levelTitle, 110, 30, 36, 15195251, Config.font, true);
				Config.drawText(g, authorName, 200, 60, 40, 15195251, Config.font, true);
				Config.drawRect(g, 40, 90, 160, 130, 11591910);
				if (levelDescription != null) {
					this.textView.load(levelDescription);
					this.textView.draw(g);
					break;
				}
				break;
			}
			// Screen 5 draws nothing; it is the value held while a slide runs.
			case 5: {}
		}
	}
	
	private void paintOverlay(final Graphics g) {
		// The win and lose images blink with the shared blink flag.
		if (this.timeUp) {
			if (this.blink) {
				g.drawImage(this.winImage, 120, 160, 3);
			}
			return;
		}
		if (this.fellOff && this.blink) {
			g.drawImage(this.loseImage, 120, 160, 3);
		}
	}
	
	private void paintHud(final Graphics g) {
		final int cellCount = Config.moverData.length;
		// countdown is only shown in the timed modes while play is running
		if ((gameState == 3 || gameState == 5) && countdownRunning && !this.timeUp && !this.fellOff) {
			// Remaining seconds are timeLimit minus the time since lastDrop, less pauses; 8000 ms
			// with 2500 ms gone shows 5.
			final StringBuffer buffer = new StringBuffer();
			buffer.append("\u5012\u8ba1\u65f6:");
			buffer.append((timeLimit - (System.currentTimeMillis() - this.lastDrop - this.pauseTime - this.elapsedTime)) / 1000L);
			Config.drawBorderedText(g, buffer.toString(), 5, this.lineHeight + 5, 20, 16711680, 16776960, Config.font);
		}
		// Show at most seven cells starting at launchedCount. For example, launchedCount 3 and 8 cells
		// gives indices 3 to 7.
		final int endIndex = (launchedCount + 7 < cellCount) ? (launchedCount + 7) : cellCount;
		int column = 0;
		for (int i = launchedCount; i < endIndex; ++i, ++column) {
			// Cells sit 30 px apart starting at x 10; the break stops before a cell would reach x
			// 240.
			final int drawX = 20 * column + 10 * column + 10;
			if (drawX + 20 >= 240) {
				break;
			}
			// The discard skill marks the totem at rowCursor with a box starting 4 px left of its
			// cell.
			if (i == this.rowCursor && this.choosingTotem) {
				Config.fillRoundRect(g, 4 + (this.rowCursor - launchedCount) * 30, 21 - this.bounceOffsets[this.bounceIdx - column], 30, this.lineHeight - 2, 5, 16777215);
			}
			drawCell(g, 20 * column + 10 * column + 10, 23 - this.bounceOffsets[this.bounceIdx - column], Config.moverData[i]);
		}
		// drawCell narrows the clip for each cell, so the clip is restored here.
		g.setClip(0, 0, 240, 320);
	}
	
	private static void drawCell(final Graphics g, final int drawX, final int drawY, final short[] cellData) {
		// The clip keeps each icon inside its 20x20 cell.
		g.setClip(drawX, drawY, 20, 20);
		switch (cellData[0]) {
			case 1: {
				Config.fillCircle(g, drawX, drawY, 20, 15195251);
				break;
			}
			case 0: {
				// Boxes draw as a square when the sides are equal, a horizontal bar when wider,
				// and a vertical bar when taller; the bar thickness is fixed at 5.
				if (cellData[1] == cellData[2]) {
					Config.fillRect(g, drawX, drawY, 20, 20, 8547303);
					break;
				}
				if (cellData[1] > cellData[2]) {
					Config.fillRect(g, drawX, drawY + 10, 20, 5, 13421772);
					break;
				}
				Config.fillRect(g, drawX + 10, drawY, 5, 20, 13421772);
				break;
			}
			case 2: {
				// Triangles are drawn by angle. 0, 45, 90, 180, 225 and 270 match the editor's
				// angle choices; any other angle draws no icon.
				switch (cellData[5]) {
					case 0: {
						Config.fillTriangle(g, drawX, drawY, drawX + 20, drawY, drawX, drawY + 20, 10406299);
						break;
					}
					case 180: {
						Config.fillTriangle(g, drawX + 20, drawY, drawX + 20, drawY + 20, drawX, drawY + 20, 10406299);
						break;
					}
					case 45: {
						Config.fillTriangle(g, drawX + slopeOffset, drawY, drawX + 20, drawY + 20, drawX, drawY + 20, 10406299);
						break;
					}
					case 225: {
						Config.fillTriangle(g, drawX, drawY, drawX + 20, drawY, drawX + slopeOffset, drawY + 20, 10406299);
						break;
					}
					case 90: {
						Config.fillTriangle(g, drawX, drawY, drawX + 20, drawY, drawX + 20, drawY + 20, 10406299);
						break;
					}
					case 270: {
						Config.fillTriangle(g, drawX, drawY, drawX + 20, drawY + 20, drawX, drawY + 20, 10406299);
						break;
					}
				}
				break;
			}
		}
	}
	
	private void loadBackground(final byte level) {
		switch (level) {
			case 0: {
				this.background = Config.loadImage("back01");
				break;
			}
			case 1: {
				this.background = Config.loadImage("back03");
				// Ten stars, each with x in 1..236, y in -29..0, size 4..13, one of two colours,
				// and a value 20..49 in slotValues.
				for (int i = 0; i < 10; ++i) {
					this.starX[i] = Math.abs(this.random.nextInt()) % 236 + 1;
					this.starY[i] = -(Math.abs(this.random.nextInt()) % 30);
					this.starSize[i] = Math.abs(this.random.nextInt()) % 10 + 4;
					this.starColor[i] = this.colors[Math.abs(this.random.nextInt()) % 2];
					this.slotValues[i] = Math.abs(this.random.nextInt()) % 30 + 20;
				}
				break;
			}
			case 2: {
				this.background = Config.loadImage("back04");
				for (int i = 0; i < 4; ++i) {
					// Clouds start left of the screen at x -149..0 and y 35..154, moving 1 or 2 px
					// per frame.
					this.cloudX[i] = -(Math.abs(this.random.nextInt()) % 150);
					this.cloudY[i] = Math.abs(this.random.nextInt()) % 120 + 35;
					this.cloudSpeed[i] = Math.abs(this.random.nextInt()) % 2 + 1;
				}
				break;
			}
		}
	}
	
	private void paintBackground(final Graphics g, final byte level) {
		switch (level) {
			case 0: {
				g.drawImage(this.background, 0, 0, 20);
				// The animated button frame is centred at x 118 with its bottom at y 297 (anchor
				// 33).
				g.drawImage(this.buttonImages[this.buttonFrame], 118, 297, 33);
				break;
			}
			case 1: {
				g.drawImage(this.background, 0, 0, 20);
				g.drawImage(this.buttonImages[this.buttonFrame], 118, 297, 33);
				break;
			}
			case 2: {
				g.drawImage(this.background, 0, 0, 20);
				for (int i = 0; i < this.cloudImages.length; ++i) {
					g.drawImage(this.cloudImages[i], this.cloudX[i], this.cloudY[i], 20);
				}
				break;
			}
		}
	}
	
	private void updateBackground(final byte level) {
		// The menu backgrounds animate only while animating is true.
		if (this.animating) {
			switch (level) {
				case 0: {
					// Every second frame buttonFrame steps 0, 1, 2, 0; adding 3 before % 3 keeps
					// the result non-negative.
					if (++this.frameCounter >= 2) {
						this.frameCounter = 0;
						this.buttonFrame = (this.buttonFrame + 1 + 3) % 3;
						break;
					}
					break;
				}
				case 1: {
					if (++this.frameCounter >= 2) {
						this.frameCounter = 0;
						this.buttonFrame = (this.buttonFrame + 1 + 3) % 3;
						break;
					}
					break;
				}
				case 2: {
					for (int i = 0; i < this.cloudSpeed.length; ++i) {
						this.cloudX[i] += this.cloudSpeed[i];
						// A cloud that leaves the right edge restarts at x -150..-389 with a new
						// height and speed.
						if (this.cloudX[i] >= 240) {
							this.cloudX[i] = -(Math.abs(this.random.nextInt()) % 240 + 150);
							this.cloudY[i] = Math.abs(this.random.nextInt()) % 120 + 35;
							this.cloudSpeed[i] = Math.abs(this.random.nextInt()) % 2 + 1;
						}
					}
					break;
				}
			}
		}
	}
	
	private final void hangNextTotem() {
		BodyList bodies = board.bodies;
		// Only the new totem ends up marked selected.
		for (int count = bodies.size(), i = 0; i < count; ++i) {
			bodies.get(i).selected = false;
		}
		// extraCount takes the number of bodies spawned so far, which sit before the new totem in
		// board.bodies.
		extraCount = spawnedCount;
		PageCell cell = this.totems[launchedCount];
		cell.selected = true;
		board.add(cell);
		// The new totem is the last body: with 3 racks, 2 totems dropped and 1 spawned body, it
		// lands at index 6, after those six bodies.
		targetIndex = rackCount + launchedCount + extraCount;
		this.activeSprite = board.bodies.get(targetIndex);
		this.nextReady = false;
	}
	
	/**
	 * Builds a physics body from a cell record. Kind 1 is a circle sized by element 3, kind 0 a
	 * box from elements 3 and 4, and kind 2 a polygon. Element 6 is the material, and elements 1
	 * and 2 are the position.
	 */
	private final void createSprite(final short[] cellData) {
		switch (cellData[0]) {
			case 1: {
				final Spark circleShape = new Spark(cellData[3]);
				PageCell sprite = new NetSprite("", circleShape);
				sprite.effectId = cellData[6];
				sprite.setPosition(cellData[1], cellData[2]);
				// degrees to radians
				sprite.angle = cellData[5] * 0.017453292f;
				sprite.friction = 1.5f;
				// Spawned bodies are static NetSprite bodies, like racks.
				board.add(sprite);
				break;
			}
			case 0: {
				final Vector2 boxShape = new Vector2(cellData[3], cellData[4]);
				PageCell sprite = new NetSprite("", boxShape);
				sprite.effectId = cellData[6];
				sprite.setPosition(cellData[1], cellData[2]);
				sprite.angle = cellData[5] * 0.017453292f;
				sprite.friction = 1.5f;
				board.add(sprite);
				break;
			}
			case 2: {
				final Vec2[] corners = rotateCorners(cellData[3], cellData[4], cellData[5]);
				final PolygonShape polygonShape = new PolygonShape(corners);
				PageCell sprite = new NetSprite("", polygonShape);
				sprite.effectId = cellData[6];
				sprite.setPosition(cellData[1], cellData[2]);
				sprite.friction = 1.5f;
				board.add(sprite);
				break;
			}
		}
	}
	
	static {
		// Class initialisation resets the shared statics and builds a fresh board.
		craneTopY = 0;
		launchedCount = 0;
		targetIndex = 0;
		spawnedCount = 0;
		extraCount = 0;
		fireCount = 0;
		board = new Board(new Vec2(0.0f, 10.0f), 4, new Grid(20, 5));
		timeLimit = 8000;
		countdownRunning = false;
		gameState = 0;
		slopeOffset = 10;
		messageTicks = 0;
		// Nine list rows at x 60, 30 px apart starting at y 60.
		listPositions = new int[][] { { 60, 60 }, { 60, 90 }, { 60, 120 }, { 60, 150 }, { 60, 180 }, { 60, 210 }, { 60, 240 }, { 60, 270 }, { 60, 300 } };
		pageSize = 9;
	}
    
    /**
     * Repeats are ignored; crane movement continues through heldKey until the key is released.
     */
    public final void keyRepeated(int key) {}
   
    
    private void handleMainMenuKey() {
        switch (this.action) {
            // The right soft key does nothing on the main menu.
            case -7:
                return;
            case -6:
            case -5:
                // 选中菜单项后切换到对应页面
                switch (this.selectedIndex) {
                    // Confirm only sets nextState; after the blink, handleNextState maps it. Item
                    // 0 gives nextState 1 and handleMenuAction(0), the difficulty screen; item 4
                    // gives 19, the quit question.
                    case 0:
                        this.actionPending = true;
                        this.nextState = 1;
                        return;
                    case 1:
                        this.actionPending = true;
                        this.nextState = 18;
                        return;
                    case 2:
                        this.actionPending = true;
                        this.nextState = 3;
                        return;
                    case 3:
                        this.actionPending = true;
                        this.nextState = 6;
                        return;
                    case 4:
                        this.actionPending = true;
                        this.nextState = 19;
                        return;
                    case 5:
                        this.actionPending = true;
                        this.nextState = 4;
                        return;
                    case 6:
                        this.actionPending = true;
                        this.nextState = 5;
                        return;
                    case 7:
                        this.actionPending = true;
                        this.nextState = 2;
                        return;
                    default:
                        return;
                }
            // Down and up wrap over the icons array.
            case -2: 
                this.selectedIndex = ++this.selectedIndex <= this.icons.length - 1 ? this.selectedIndex : 0;
                return;
            case -1:
                this.selectedIndex = --this.selectedIndex >= 0 ? this.selectedIndex : this.icons.length - 1;
                return;
            default:
                break;
        }
    }
  
    /**
     * playScreen 0 is the level list, 1 is play, 2 is the option chooser and 5 follows a finished
     * level. Other values, including the 6 set by KEY_STAR, have no case here, so keys do nothing.
     */
    private void handlePlayKey() {//左软键,中间键,关卡选择
        switch (playScreen) {
      case 0:
        switch (this.action) {
          // Returns to the main menu: its images load, the level select images are freed, and the
          // menu slides in to state 1.
          case -7:
            loadGroup(1);
            unloadGroup(6);
            gameState = 13;
            screenSliding = true;
            slideDirection = 2;
            startTransition(this.backgroundImage, -240, Config.layout[0][0][1],(byte)1);
            break;
          case -6:
          case -5:
          case KEY_NUM5:
          	
        	  // Chapter 0 levels 0 and 1 open their own screens with gameState 16 instead of
        	  // starting play. playScreen stays 0.
        	  if(chapterIndex==0 && selectedLevel==0){
        		  unloadGroup(6);
        		  loadGroup(15);
        		  gameState = 16;
        		  break;
        	  }else if(chapterIndex==0 && selectedLevel==1){
        		  unloadGroup(6);
        		  loadGroup(16);
        		  gameState = 16;
        		  break;
        	  }
            // Chapters 0, 1 and 2 load play image groups 8, 9 and 10 before beginPlay builds the
            // level.
            switch (chapterIndex) {
              case 0:
                loadGroup(8);
                beginPlay();
                playScreen=1;
                break;
              case 1:
                loadGroup(9);
                beginPlay();
                playScreen=1;
                break;
              case 2:
                loadGroup(10);
                beginPlay();
                playScreen=1;
                break;
            }
            break;
          case -4:
          case KEY_NUM6:
            // Right: with more than five levels the bar scrolls left 40 px per press down to -(x -
            // 5) * 40, and selectedLevel stops at x - 1. With 8 levels those limits are -120 and
            // 7.
            int x=Config.levelCount(chapterIndex);
        	 if(x>5 && this.barScroll>-(x-5)*40){
        		 this.barScroll -=40;
        	 }
            if (x>0) {
                selectedLevel = ++selectedLevel>(x-1)?(x-1):selectedLevel;
            }
            break;
            
          case -3:
          case KEY_NUM4:
            // Left mirrors right: the bar scrolls back toward 0 and selectedLevel stops at 0.
            int xx=Config.levelCount(chapterIndex);
        	 if(xx>5 && this.barScroll<0){
        		 this.barScroll +=40;
        	 }
            if (xx>0) {
                selectedLevel = --selectedLevel<0?0:selectedLevel;
            }
            break;
          // Down and up slide the chapter theme by 137 px; setSlideOffsets switches to the next or
          // previous chapter, wrapping within 0..2.
          case -2:
          case KEY_NUM8:
            this.sliding = true;
            this.slideSign = 1;
            this.slideMode = 1;
            setSlideOffsets(Config.slotPos[0][0], Config.slotPos[0][1], Config.slotPos[0][0], Config.slotPos[0][1] +137);
            break;
          case -1:
          case KEY_NUM2:
            this.sliding = true;
            this.slideSign = 2;
            this.slideMode = 1;
            setSlideOffsets(Config.slotPos[0][0], Config.slotPos[0][1], Config.slotPos[0][0], Config.slotPos[0][1] -137);
            break;
        } 
        break;
      case 1:
        // While timeUp is false, the break after this switch skips the end-of-game switch. That
        // switch only runs once timeUp is true.
        if (!this.timeUp) {
          switch (this.action) {
            // Reset: editor test play and stored-level play simply restart. In chapter play,
            // menuCursor, last set on the difficulty screen, decides whether a setting is also
            // lowered.
            case -7:
              if(gameState == 5 || gameState == 12){
            	  this.resetPending=true;
            	  break;
              }
              switch (this.menuCursor) {
                case 0:
                  this.resetPending = true;
                  gameState = 3;
                  break;
                case 1:
                  this.resetPending = true;
                  this.speedSetting--;
                  break;
                case 2:
                  this.resetPending = true;
                  this.strengthSetting--;
                  break;
              } 
              break;
            case -6:
              // The current state is kept in returnState and the time is recorded before switching
              // to state 22.
              this.pausedAt =System.currentTimeMillis();
              this.returnState = gameState;
              gameState = 22;
              break;
            case -5:
            case KEY_NUM5:
              // Neither a drop nor a discard happens after a loss.
              if (!this.fellOff) {
                // With choosingTotem and discardLast, totems[0] is put on the board and removed.
                // Without discardLast, the row at rowCursor is removed from both Config.moverData and
                // totems before hangNextTotem.
                if (this.choosingTotem) {
                  if (this.discardLast) {
                    launchedCount++;
                    board.remove(this.activeSprite);
                    PageCell first = this.totems[0];
                    board.add(first);
                    board.remove(first);
                    this.choosingTotem = false;
                    this.discardLast = false;
                    countdownRunning= true;
                    this.lastDrop = System.currentTimeMillis();
                  } else {
                    Config.moverData = withoutRow(this.rowCursor);
                    this.totems = removeSprite(this.rowCursor);
                    board.remove(this.activeSprite);
                    hangNextTotem();
                    this.choosingTotem = false;
                  } 
                } else if (!this.dropLocked) {
                  // A drop needs a totem still hanging; launchedCount + 1 <= totems.length means
                  // at least one remains.
                  if (this.totems != null && launchedCount + 1 <= this.totems.length) {
                    if (this.launchStreak < 4) {
                      this.launchStreak++;
                    }
                    // Clears selected on every body before the drop is counted.
                    int n = board.bodies.size();
                    for (int i = 0; i < n; i++) {
                      board.bodies.get(i).selected = false;
                    }
                    if (difficulty ==3){
                      int impulse = 0;
                      // The strength is largest, 65, when aiming at column 13 or 14, and drops by
                      // 5 for each column away. Column 10 gives 65-15=50, and -50 when swingForward is
                      // false.
                      if (Config.swingPhase ==13 || Config.swingPhase == 14){
                    	  if (this.swingForward) {
                    		  impulse = 13*5;
                      } else {
                          impulse = -13*5;
                      } 
                      }else if (Config.swingPhase <13){
                    	  if (this.swingForward) {
                    		  impulse = (65 - 5 * (13-Config.swingPhase));
                      } else {
                          impulse = (5 * (13-Config.swingPhase)-65);
                      } 
                      }else if (Config.swingPhase >14){
                    	  if (this.swingForward) {
                    		  impulse = (65 - 5 * (Config.swingPhase - 14));
                      } else {
                          impulse = (5 * (Config.swingPhase - 14)-65);
                      } 
                      }
                      board.bodies.get(targetIndex).applyImpulse(new Vec2(impulse, 0f));//对板块施加冲量
                    } 
                    // After the last drop the countdown starts; otherwise the next totem hangs on
                    // the following update.
                    launchedCount++;
                    if (launchedCount == this.totems.length) {
                      countdownRunning = true;
                      this.lastDrop = System.currentTimeMillis();
                    } else {
                      this.nextReady = true;
                    }
                  } 
                  // Blocks another drop until updateState releases the lock a few frames later.
                  this.dropLocked = true;
                } 
              } 
              break;
            case -4:
            case KEY_NUM6:
              // While a discard is being chosen, right moves rowCursor along the HUD cells. When
              // more than 7 remain it stops 6 past launchedCount (the seven cells shown);
              // otherwise it stops at the last row.
              if (this.choosingTotem) {
                int rows = Config.moverData.length;
                int remaining = rows - launchedCount;
                this.rowCursor++;
                if (remaining > 7) {
                  if (this.rowCursor > 6 + launchedCount) {
                    this.rowCursor = 6 + launchedCount;
                  }
                } else if (this.rowCursor > rows - 1) {
                  this.rowCursor = rows - 1;
                } 
              } 
              // These two are set even when choosingTotem is false.
              this.heldKey = -4;
              this.lastMoveKey = -4;
              break;
            case -3:
            case KEY_NUM4:
              if (this.choosingTotem) {
                this.rowCursor--;
                if (this.rowCursor < launchedCount) {
                  this.rowCursor = launchedCount;
                }
              } 
              this.heldKey = -3;
              this.lastMoveKey = -3;
              break;
            case KEY_POUND:
              this.showNormals = !this.showNormals;
              this.showContacts = !this.showContacts;
              break;
            case KEY_STAR:
              // KEY_STAR works only in gameState 3 while input is not blocked. The pause start
              // recorded here is added to pauseTime when -7 is pressed under playScreen 2.
              if (this.fellOff || gameState != 3) {
                break;
              }
              if (countdownRunning) {
                this.pauseStart = System.currentTimeMillis();
                paused=true;
              } 
              playScreen=6;
              this.sliding = true;
              this.slideSign = 2;
              this.slideMode = 2;
              setSlideOffsets(0, 0, 0, -240);
              break;
          } 
          break;
        } 
        switch (this.action) {
          case -7:
        	  if(gameState == 5){
            	  this.resetPending=true;
              }
              break;
          case -6:
        	  // -6 and -5 share this logic, but only -5 sets testPassed. State 3 is ignored,
        	  // 12 goes to 11, 5 returns to screen 3, and every other state does nothing.
        	  if(gameState == 3){
        		  break;
        	  }
        	  if (gameState != 12) {
                  if(gameState == 5){
                	 unloadGroup(13);
          			 loadGroup(3);
          			 chapterIndex = 0;
          			 editorPage = 7;
          			 screenSliding = true;
          			 slideDirection = 2;
          			 startTransition(editorBanner, -240, Config.layout[2][0][1],(byte)0);
                      break;
                  }
                  break;
              } 
              gameState = 11;
              this.myLevelsPage = 1;
              break;
         
          case -5:
          case KEY_NUM5:
        	  if(gameState == 3){
          		  break;
          	  }
        	  if (gameState != 12) {
        		  if(gameState == 5){
        			  unloadGroup(13);
               		  loadGroup(3);
               		  chapterIndex = 0;
               		  testPassed = true;
               		  editorPage = 7;
               		  screenSliding = true;
               		  slideDirection = 2;
               		  startTransition(editorBanner, -240, Config.layout[2][0][1],(byte)0);
                      break;
                  }
                  break;
              } 
              gameState = 11;
              this.myLevelsPage = 1;
              break;
            
        } 
        break;
      case 2:
        switch (this.action) {
    	case -7:
    		playScreen=1;
    		// Closing the chooser resets selectedSkill to 0 and adds the pause to pauseTime. A pause from
    		// 1000 to 4000 ms adds 3000.
    		this.selectedSkill=0;
        		 if (this.paused) {
                     this.pauseLength = System.currentTimeMillis() - this.pauseStart;
                     this.pauseTime += this.pauseLength;
                     this.paused = false;
                 }
        		break;
          case -6:
          case -5:
            // Each skill needs at least 1, 2, 2 or 3 skillPoints and must be unused in this level.
            // Only one of showMessage, fadingOut or showOnceHint is set, and none are cleared here.
            switch (this.selectedSkill) {
              case 0:
                if (skillPoints < 1) {
                  this.showMessage = true;
                  break;
                } 
                if (!exorcismUsed) {
                  this.fadingOut = true;
                  break;
                } 
                this.showOnceHint = true;
                break;
              case 1:
                if (skillPoints < 2) {
                  this.showMessage = true;
                  break;
                } 
                if (!this.timeSkillUsed) {
                  this.fadingOut = true;
                  break;
                } 
                this.showOnceHint = true;
                break;
              case 2:
                if (skillPoints < 2) {
                  this.showMessage = true;
                  break;
                } 
                if (!this.discardUsed) {
                  this.fadingOut = true;
                  break;
                } 
                this.showOnceHint = true;
                break;
              case 3:
                if (skillPoints < 3) {
                  this.showMessage = true;
                  break;
                } 
                if (!this.netUsed) {
                  this.fadingOut = true;
                  break;
                } 
                this.showOnceHint = true;
                break;
            } 
            break;
          case -4:
            // selectedSkill cycles from 0 to 3 in both directions.
            if (this.selectedSkill < 3) {
              this.selectedSkill++;
              break;
            } 
            this.selectedSkill = 0;
            break;
          case -3:
            if (this.selectedSkill > 0) {
              this.selectedSkill--;
              break;
            } 
            this.selectedSkill = 3;
            break;
        } 
        break;
      case 5:
        switch (this.action) {
          // Back to level select: the chapter's play images are swapped for the select images, a
          // skill point is awarded and the bar resets.
          case -7:
            switch (chapterIndex) {
              case 0:
                unloadGroup(8);
                loadGroup(6);
                break;
              case 1:
                unloadGroup(9);
                loadGroup(6);
                break;
              case 2:
                unloadGroup(10);
                loadGroup(6);
                break;
            } 
            skillPoints++;
            if(this.trackClears){
            	Config.clearedLevels[chapterIndex][selectedLevel]= true;
            }
            selectedLevel = 0;
            this.barScroll=0;
            playScreen=0;
            break;
          case -6:
          case -5:
        	  // Next level: a skill point is awarded, the level is marked cleared, and its
        	  // keyBytes slot at offset 2, 12 or 22 plus the level is set to 1, the layout
        	  // applyUnlocks reads.
        	  skillPoints++;
        	  if(this.trackClears){
              	Config.clearedLevels[chapterIndex][selectedLevel]= true;
              }
              Config.clearedLevels[chapterIndex][selectedLevel]= true;
              switch (chapterIndex) {
              case 0:
            	  keyBytes[2 + selectedLevel] = 1;
                  break;
              case 1:
            	  keyBytes[12 + selectedLevel] = 1;
                  break;
              case 2:
            	  keyBytes[22 + selectedLevel] = 1;
                  break;
            } 
              selectedLevel++;
              // After chapter 0 level 0 comes the second tutorial screen instead of play.
              if(selectedLevel == 1 && chapterIndex == 0){
            		  unloadGroup(8);
                  loadGroup(16);
                  gameState = 16;
                  frameCounter = 0;
                  break;
            	  }
              // Levels 1..9 continue straight into play; after the tenth, the chapter returns to
              // level select.
              if(selectedLevel <=9){
            	  resetState();
              playScreen=1;
              break;
              }
              selectedLevel = 0;
              this.barScroll=0;
            switch (chapterIndex) {
              case 0:
                unloadGroup(8);
                loadGroup(6);
                break;
              case 1:
                unloadGroup(9);
                loadGroup(6);
                break;
              case 2:
                unloadGroup(10);
                loadGroup(6);
                break;
            } 
            playScreen=0;
            break;
        } 
        break;
    } 
  }

	// Handles the pending key code for the current editor page.
	private void handleEditorKey()
	{
		// Pages 1 to 4 edit the lists in rackRows, totemRows, godRows and hiddenRackRows. Keys
		// -1 to -4 are up, down, left and right, and -5 selects. Key -7 opens the
		// add/delete/finish submenu on pages 1 to 4. Keys KEY_NUM0 to KEY_NUM9 type digits, and KEY_POUND deletes one.
		switch (editorPage) {

			// Editor menu: back leaves to the main menu and clears testPassed. Confirm sets
			// nextState 9..13, which handleNextState turns into handleMenuAction 8..12: table
			// pages 1..4, or test play.
			case 0:
				switch (action) {
					case -7:
						loadGroup(1);
						unloadGroup(3);
						testPassed = false;
						gameState = 13;
						screenSliding = true;
						slideDirection = 2;
						startTransition(this.backgroundImage, -240, Config.layout[0][0][1], (byte) 1);
						break;

					case -6:
					case -5:
						switch (editorMenuIndex) {
							case 0:
								actionPending = true;
								nextState = 9;
								break;

							case 1:
								actionPending = true;
								nextState = 10;
								break;

							case 2:
								actionPending = true;
								nextState = 11;
								break;

							case 3:
								actionPending = true;
								nextState = 12;
								break;

							case 4:
								actionPending = true;
								nextState = 13;
								break;

							case 5:
								actionPending = true;
								nextState = 14;
								return;

							default:
								return;
						}
						break;

					case -2:
						// The cursor wraps over 0..4, the five items shown.
						editorMenuIndex = (editorMenuIndex + 1 + 5) % 5;
						break;

					case -1:
						editorMenuIndex = (editorMenuIndex - 1 + 5) % 5;
						break;
				}
				break;

			case 1:
				if (submenuOpen) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									// Adds a row while fewer than 9 exist. If the new count
									// exceeds the seven visible rows, the view scrolls down one
									// row.
									int countA = rackRows.size;
									if (countA < 9) {
										addRow(1);
										int newCountA = countA + 1;
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									submenuOpen = false;
									selectedCol = 0;
									break;
								case 1:
									// Deletes the row under the cursor. If the view was scrolled
									// it scrolls back one row; otherwise the cursor is pulled back
									// onto an existing row.
									int sizeB = rackRows.size;
									if (sizeB == 0) {
										submenuOpen = false;
										choosingValue = false;
									} else {
										rackRows.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										submenuOpen = false;
										choosingValue = false;
									}
									break;
								case 2:
									// Finish clears the editing state and slides back;
									// startTransition's target 0 becomes editorPage 0 because
									// gameState is 5.
									submenuOpen = false;
									choosingValue = false;
									cellCleared = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									digitIndex = 0;
									editorPage = 7;
									screenSliding = true;
									slideDirection = 2;
									startTransition(editorBanner, -240, Config.layout[2][0][1], (byte) 0);
									break;
							}
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							// The submenu cursor wraps over its three labels.
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7: // 外键进入编辑状态
							choosingValue = typing = caretShown = false;
							submenuOpen = true;
							break;

						case -5:
							if (rackRows.size > 0) {
								// Columns 0, 1 and 6 are edited by cycling values with up and
								// down. Any other column opens digit entry: typing then gates
								// the digit and '#' keys, and flashCounter restarts at 0.
								if (selectedCol < 2 || selectedCol == 6) {
									choosingValue = true;
									break;
								}
								typing = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 1);
								caretShown = true;
								flashCounter = 0;
								break;
							} else {
								return;
							}

						case -4:
							// 向右移动列光标
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								// Rack columns, as setItemField writes them: 0 type, 1 angle, 2
								// width, 3 height, 4 x, 5 y, 6 effect. Right wraps from 6 back to
								// 0.
								selectedCol = (selectedCol + 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol + 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -3:
							// 向左移动列光标
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								selectedCol = (selectedCol - 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol - 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -1: // 向上键
							if (choosingValue) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex - 1 + 3) % 3;
									// While choosingValue, up and down write the next value straight
									// into the item. They wrap through 3 sub-indexes, the 6
									// entries of angles or the 10 of indexesB.
									setItemField(1, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex - 1 + 6) % 6;
									setItemField(1, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex - 1 + 10) % 10;
									setItemField(1, selectedRow + firstVisible, 6, indexesB[digitIndex]);
								}
								break;
							}
							if (!typing) {
								// Up scrolls the view first and only then moves the cursor row;
								// the column and choice indexes reset.
								if (firstVisible > 0) {
									firstVisible--;
								} else if (selectedRow > 0) {
									selectedRow--;
								}
								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case -2: // 按下下键
							if (choosingValue) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex + 1 + 3) % 3;
									setItemField(1, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex + 1 + 6) % 6;
									setItemField(1, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex + 1 + 10) % 10;
									setItemField(1, selectedRow + firstVisible, 6, indexesB[digitIndex]);
								} else {
									return;
								}
								break;
							}
							if (!typing) {
								int totalItems = rackRows.size;
								// Down on the last visible row scrolls while rows remain below: 9
								// rows with 7 visible lets firstVisible reach 2.
								if (selectedRow == visibleRows - 1) {
									if (totalItems > visibleRows) {
										firstVisible++;
										if (firstVisible >= totalItems - visibleRows) {
											firstVisible = totalItems - visibleRows;
										}
									}
								} else if (selectedRow < totalItems - 1) {
									selectedRow++;
								}

								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case KEY_NUM1:
						case KEY_NUM2:
						case KEY_NUM3:
						case KEY_NUM4:
						case KEY_NUM5:
						case KEY_NUM6:
						case KEY_NUM7:
						case KEY_NUM8:
						case KEY_NUM9:
						case KEY_NUM0:
							if (typing) {
								if (cellCleared) {
									cellCleared = false;
								}
								// At most three digits are held. Each accepted key rewrites the
								// field at once from the whole buffer, and the first digit clears
								// cellCleared so left and right work again.
								if (inputBuffer.length() < 3) {
									// KEY_NUM0..KEY_NUM9 are the codes of '0'..'9', and keyPressed
									// passes them unmapped in state 5, so the cast gives the typed
									// digit.
									inputBuffer.append(String.valueOf((char) action));
									setItemField(1, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
								}
							}
							break;

						case KEY_POUND:
							if (typing && inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								// '#' drops the last digit and is ignored on an empty buffer.
								// Emptying the buffer sets cellCleared, which makes left and
								// right return without moving, and leaves the field at its
								// previous value.
								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									cellCleared = true;
									break;
								}
								setItemField(1, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
							}
							break;
					}
				}
				break;

			case 2:
				if (submenuOpen) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									int countA = totemRows.size;
									if (countA < 9) {
										addRow(2);
										int newCountA = countA + 1;
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									submenuOpen = false;
									selectedCol = 0;
									break;
								case 1:
									int sizeB = totemRows.size;
									if (sizeB == 0) {
										submenuOpen = false;
										choosingValue = false;
									} else {
										totemRows.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										submenuOpen = false;
										choosingValue = false;
									}
									break;
								case 2:
									submenuOpen = false;
									choosingValue = false;
									cellCleared = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									digitIndex = 0;
									editorPage = 7;
									screenSliding = true;
									slideDirection = 2;
									startTransition(editorBanner, -240, Config.layout[2][0][1], (byte) 0);
									break;
							}
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7:
							choosingValue = typing = caretShown = false;
							submenuOpen = true;
							break;

						case -5:
							if (totemRows.size > 0) {
								// Totem columns 0 (type) and 1 (angle) cycle with up and down; 2
								// width, 3 height and 4 mass take digits.
								if (selectedCol < 2) {
									choosingValue = true;
									break;
								}

								typing = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 2);
								caretShown = true;
								flashCounter = 0;
								break;
							} else {
								return;
							}

						case -4:
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								// Right wraps over the five totem columns.
								selectedCol = (selectedCol + 1 + 5) % 5;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol + 1 + 5) % 5;
								}
							} else {
								return;
							}
							break;

						case -3:
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								selectedCol = (selectedCol - 1 + 5) % 5;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol - 1 + 5) % 5;
								}
							} else {
								return;
							}
							break;

						case -1:
							if (choosingValue) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex - 1 + 3) % 3;
									setItemField(2, selectedRow + firstVisible, 0, fieldSubIndex);
									break;
								}

								if (selectedCol == 1) {
									angleIndex = (angleIndex - 1 + 6) % 6;
									setItemField(2, selectedRow + firstVisible, 1, angles[angleIndex]);
									break;
								} else {
									// While choosingValue, up and down do nothing on columns other
									// than 0 and 1.
									return;
								}
							}

							if (!typing) {
								if (firstVisible > 0) {
									firstVisible--;
								} else if (selectedRow > 0) {
									selectedRow--;
								}

								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
							}
							break;

						case -2:
							if (choosingValue) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex + 1 + 3) % 3;
									setItemField(2, selectedRow + firstVisible, 0, fieldSubIndex);
									break;
								}

								if (selectedCol == 1) {
									angleIndex = (angleIndex + 1 + 6) % 6;
									setItemField(2, selectedRow + firstVisible, 1, angles[angleIndex]);
									break;
								} else {
									return;
								}
							}

							if (!typing) {
								int totalItems = totemRows.size;
								if (selectedRow == visibleRows - 1) {
									if (totalItems > visibleRows) {
										firstVisible++;
										if (firstVisible >= totalItems - visibleRows) {
											firstVisible = totalItems - visibleRows;
										}
									}
								} else if (selectedRow < totalItems - 1) {
									selectedRow++;
								}

								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
							}
							break;

						case KEY_POUND:
							if (typing && inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									cellCleared = true;
									break;
								}
								setItemField(2, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
							}
							break;

						case KEY_NUM0:
						case KEY_NUM1:
						case KEY_NUM2:
						case KEY_NUM3:
						case KEY_NUM4:
						case KEY_NUM5:
						case KEY_NUM6:
						case KEY_NUM7:
						case KEY_NUM8:
						case KEY_NUM9:
							if (typing) {
								if (cellCleared) {
									cellCleared = false;
								}

								if (inputBuffer.length() < 3) {
									inputBuffer.append(String.valueOf((char) action));
									setItemField(2, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
								}
							}
							break;
					}
				}
				break;

			case 3:
				if (submenuOpen) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									int countA = godRows.size;
									if (countA < 9) {
										addRow(3);
										int newCountA = countA + 1;
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									submenuOpen = false;
									selectedCol = 0;
									break;
								case 1:
									int sizeB = godRows.size;
									if (sizeB == 0) {
										submenuOpen = false;
										choosingValue = false;
									} else {
										godRows.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										submenuOpen = false;
										choosingValue = false;
									}
									break;
								case 2:
									submenuOpen = false;
									choosingValue = false;
									cellCleared = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									digitIndex = 0;
									editorPage = 7;
									screenSliding = true;
									slideDirection = 2;
									startTransition(editorBanner, -240, Config.layout[2][0][1], (byte) 0);
									break;
							}
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7:
							choosingValue = typing = caretShown = false;
							submenuOpen = true;
							break;

						case -5:
							if (godRows.size > 0) {
								// God columns 0 (type) and 3 (effect) cycle with up and down; 1 x
								// and 2 y take digits.
								if (selectedCol == 0 || selectedCol == 3) {
									choosingValue = true;
									break;
								}

								typing = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 3);
								caretShown = true;
								flashCounter = 0;
							} else {
								return;
							}
							break;

						case -4:
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								// The god table has four columns, and none is skipped.
								selectedCol = (selectedCol + 1 + 4) % 4;
								break;
							} else {
								return;
							}

						case -3:
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								selectedCol = (selectedCol - 1 + 4) % 4;
								break;
							} else {
								return;
							}

						case -2:
							if (choosingValue) {
								if (selectedCol == 0) {
									flagIndex = (flagIndex + 1 + 2) % 2;
									setItemField(3, selectedRow + firstVisible, 0, flagIndex);
									break;
								}

								// The effect cycles through indexesA for type 0 and indexesB for
								// type 1, so type 0 gods spawn hidden racks and type 1 gods remove
								// racks.
								if (selectedCol == 3) {
									digitIndex = (digitIndex + 1 + 10) % 10;
									if (flagIndex == 0) {
										setItemField(3, selectedRow + firstVisible, 3, indexesA[digitIndex]);
										break;
									}

									setItemField(3, selectedRow + firstVisible, 3, indexesB[digitIndex]);
									break;
								} else {
									return;
								}
							}

							if (typing) {
								break;
							}
							int totalItems = godRows.size;
							if (selectedRow == visibleRows - 1) {
								if (totalItems > visibleRows) {
									firstVisible++;
									if (firstVisible >= totalItems - visibleRows) {
										firstVisible = totalItems - visibleRows;
									}
								}
							} else if (selectedRow < totalItems - 1) {
								selectedRow++;
							}
							selectedCol = 0;
							flagIndex = 0;
							digitIndex = 0;
							break;

						case -1:
							if (choosingValue) {
								if (selectedCol == 0) {
									flagIndex = (flagIndex - 1 + 2) % 2;
									setItemField(3, selectedRow + firstVisible, 0, flagIndex);
									break;
								}

								if (selectedCol == 3) {
									digitIndex = (digitIndex - 1 + 10) % 10;
									if (flagIndex == 0) {
										setItemField(3, selectedRow + firstVisible, 3, indexesA[digitIndex]);
										break;
									}

									setItemField(3, selectedRow + firstVisible, 3, indexesB[digitIndex]);
									break;
								} else {
									return;
								}
							}

							if (typing) {
								break;
							}
							if (firstVisible > 0) {
								firstVisible--;
							} else if (selectedRow > 0) {
								selectedRow--;
							}
							selectedCol = 0;
							flagIndex = 0;
							digitIndex = 0;
							break;

						case KEY_POUND:
							if (typing && inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									cellCleared = true;
									break;
								}
								setItemField(3, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
							}
							break;

						case KEY_NUM0:
						case KEY_NUM1:
						case KEY_NUM2:
						case KEY_NUM3:
						case KEY_NUM4:
						case KEY_NUM5:
						case KEY_NUM6:
						case KEY_NUM7:
						case KEY_NUM8:
						case KEY_NUM9:
							if (typing) {
								if (cellCleared) {
									cellCleared = false;
								}

								if (inputBuffer.length() < 3) {
									inputBuffer.append(String.valueOf((char) action));
									setItemField(3, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
								}
							}
							break;
					}
				}
				break;

			case 4:
				if (submenuOpen) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									int countA = hiddenRackRows.size;
									if (countA < 9) {
										addRow(4);
										int newCountA = countA + 1;
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									submenuOpen = false;
									selectedCol = 0;
									break;
								case 1:
									int sizeB = hiddenRackRows.size;
									if (sizeB == 0) {
										submenuOpen = false;
										choosingValue = false;
									} else {
										hiddenRackRows.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										submenuOpen = false;
										choosingValue = false;
									}
									break;
								case 2:
									submenuOpen = false;
									choosingValue = false;
									cellCleared = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									digitIndex = 0;
									editorPage = 7;
									screenSliding = true;
									slideDirection = 2;
									startTransition(editorBanner, -240, Config.layout[2][0][1], (byte) 0);
									break;
							}
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7: // 外键进入编辑状态
							choosingValue = typing = caretShown = false;
							submenuOpen = true;
							break;

						case -5:
							if (hiddenRackRows.size > 0) {
								if (selectedCol < 2 || selectedCol == 6) {
									choosingValue = true;
									break;
								}

								typing = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 4);
								caretShown = true;
								flashCounter = 0;
								break;
							} else {
								return;
							}

						case -4:
							// 向右移动列光标
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								selectedCol = (selectedCol + 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol + 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -3:
							// 向左移动列光标
							if (!cellCleared) {
								choosingValue = typing = caretShown = false;
								selectedCol = (selectedCol - 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol - 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -1: // 向上键
							if (choosingValue) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex - 1 + 3) % 3;
									setItemField(4, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex - 1 + 6) % 6;
									setItemField(4, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex - 1 + 10) % 10;
									// Hidden racks cycle their effect through indexesA, the 11..19
									// range god hits spawn by; page 1 racks use indexesB, the
									// 21..29 range that removes racks.
									setItemField(4, selectedRow + firstVisible, 6, indexesA[digitIndex]);
								} else {
									return;
								}
								break;
							}
							if (!typing) {
								if (firstVisible > 0) {
									firstVisible--;
								} else if (selectedRow > 0) {
									selectedRow--;
								}
								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case -2: // 按下下键
							if (choosingValue) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex + 1 + 3) % 3;
									setItemField(4, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex + 1 + 6) % 6;
									setItemField(4, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex + 1 + 10) % 10;
									setItemField(4, selectedRow + firstVisible, 6, indexesA[digitIndex]);
								} else {
									return;
								}
								break;
							}
							if (!typing) {
								int totalItems = hiddenRackRows.size;
								if (selectedRow == visibleRows - 1) {
									if (totalItems > visibleRows) {
										firstVisible++;
										if (firstVisible >= totalItems - visibleRows) {
											firstVisible = totalItems - visibleRows;
										}
									}
								} else if (selectedRow < totalItems - 1) {
									selectedRow++;
								}
								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case KEY_NUM1:
						case KEY_NUM2:
						case KEY_NUM3:
						case KEY_NUM4:
						case KEY_NUM5:
						case KEY_NUM6:
						case KEY_NUM7:
						case KEY_NUM8:
						case KEY_NUM9:
						case KEY_NUM0:
							if (typing) {
								if (cellCleared) {
									cellCleared = false;
								}
								if (inputBuffer.length() < 3) {
									inputBuffer.append(String.valueOf((char) action));
									setItemField(4, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
								}
							}
							break;

						case KEY_POUND:
							if (typing && inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									cellCleared = true;
									break;
								}
								setItemField(4, selectedRow + firstVisible, selectedCol, parseDigits(inputBuffer));
							}
							break;
					}
				}
				break;

			case 5:
				// Page 5 keys go to handlePlayKey.
				handlePlayKey();
				break;
		}
	}

	/**
	 * 关卡商店各界面的按键处理
	 */
	private void handleStoreKey() {
		done: switch (screenState) {
		case 0:
			switch (action) {
			case -2:
				storeTypeIndex = (storeTypeIndex + 1 + 2) % 2;
				break done;
			case -1:
				storeTypeIndex = (storeTypeIndex - 1 + 2) % 2;
				break done;
			case -5:
			case -6:
				// Confirm waits for the blink: nextState 7 becomes handleMenuAction(6), the slide
				// to the search menu.
				actionPending = true;
				nextState = 7;
				break done;
			case -7:
				loadGroup(1);
				unloadGroup(4);
				gameState = 13;
				screenSliding = true;
				slideDirection = 2;
				startTransition(backgroundImage, -240, Config.layout[0][0][1], (byte) 1);
				break done;
			default:
				break done;
			}
		case 1:
			switch (action) {
			case -2:
				storeSearchIndex = (storeSearchIndex + 1 + 3) % 3;
				break done;
			case -1:
				storeSearchIndex = (storeSearchIndex - 1 + 3) % 3;
				break done;
			case -5:
			case -6:
				// nextState 8 becomes handleMenuAction(7), which sends the query.
				actionPending = true;
				nextState = 8;
				break done;
			case -7:
				// Back slides to the type menu, with screenState 5 while sliding and 0 after.
				screenState = 5;
				screenSliding = true;
				slideDirection = 2;
				startTransition(storeTypeBanner, -240, Config.layout[3][0][1], (byte) 0);
				break done;
			default:
				break done;
			}
		case 2:
			switch (action) {
			case -2:
				if (pointTotal > pageSize) {
					// listIndex is the row within the visible page and pageStart the first entry
					// shown; the selected entry is always pageStart + listIndex. Down on the
					// last row scrolls the window instead of moving the row.
					if (listIndex == pageSize - 1) {
						if (pageStart < pointTotal - pageSize) {
							pageStart++;
						}
					} else if (listIndex + pageStart < pointTotal - 1) {
						listIndex++;
					}
				} else {
					// Short list: the row moves down and stops at the last entry.
					listIndex++;
					if (listIndex >= pointTotal - 1) {
						listIndex = pointTotal - 1;
					}
				}
				break done;
			case -1:
				// Up scrolls the page back before it moves the row.
				if (pageStart > 0) {
					pageStart--;
				} else if (listIndex > 0) {
					listIndex--;
				}
				break done;
			case -6:
			case -5:
				String url = "http://game.studio.example/physics/out/interface.action?method=getPoint&pointNo=";
				// Requests the chosen level by its server id and opens the detail page.
				new HttpRequest(url + pointIds[pageStart + listIndex], 3);
				levelTitle = levelNames[pageStart + listIndex];
				authorName = levelAuthors[pageStart + listIndex];
				screenState = 4;
				break done;
			case -7:
				screenState = 1;
				pageStart = 0;
				listIndex = 0;
				levelNames = null;
				pointIds = null;
				levelAuthors = null;
				break done;
			case -4:
				// 下一页
				listIndex = 0;
				// Advances only while a full page remains past the current start; with 20 entries
				// and pageSize 9, pageStart goes 0, 9, 18 and then stays.
				if (pageStart <= pointTotal - pageSize - 1) {
					pageStart += pageSize;
				}
				break done;
			case -3:
				// 上一页
				listIndex = 0;
				if (pageStart >= pageSize) {
					pageStart -= pageSize;
				} else {
					pageStart = 0;
				}
				break done;
			default:
				break done;
			}
		case 4:
			switch (action) {
			case -6:
				recordStore = new RmsStore("stageStore", 2);
				// Record layout: one length byte, the text title&author&description&id, then
				// saveSuffix. handleMenuAction case 1 splits it back the same way and reads the
				// length with & 0xFF, so up to 255 text bytes fit.
				String origin = levelTitle + "&" + authorName + "&" + levelDescription + "&" + pointIds[pageStart + listIndex];
				byte[] data = origin.getBytes();
				byte[] b = new byte[saveSuffix.length + data.length + 1];
				b[0] = (byte) data.length;
				System.arraycopy(data, 0, b, 1, data.length);
				System.arraycopy(saveSuffix, 0, b, 1 + data.length, saveSuffix.length);
				recordStore.addRecord(b);
				recordStore.close();
				break;
			case -7:
				screenState = 2;
				break;
			default:
				break done;
			}
		}
	}

	/**
	 * 关卡列表与关卡详情界面的按键处理
	 */
	private void handleMyLevelsKey() {
		done: switch (myLevelsPage) {
		case 0:
			switch (action) {
			case -2:
				if (pointTotal > pageSize) {
					if (listIndex == pageSize - 1) {
						if (pageStart < pointTotal - pageSize) {
							pageStart++;
						}
					} else if (listIndex + pageStart < pointTotal - 1) {
						listIndex++;
					}
				} else {
					listIndex++;
					if (listIndex >= pointTotal - 1) {
						listIndex = pointTotal - 1;
					}
				}
				break done;
			case -1:
				if (pageStart > 0) {
					pageStart--;
				} else if (listIndex > 0) {
					listIndex--;
				}
				break done;
			case -6:
			case -5:
				// Opens the detail page with a new text box for the description.
				levelTitle = levelNames[pageStart + listIndex];
				authorName = levelAuthors[pageStart + listIndex];
				levelDescription = levelDescriptions[pageStart + listIndex];
				textView = new LevelView(Config.font, 0xB0E0E6, 40, 90, 160, 130);
				myLevelsPage = 1;
				break done;
			case -7:
				loadGroup(1);
				gameState = 13;
				screenSliding = true;
				slideDirection = 2;
				startTransition(backgroundImage, -240, Config.layout[0][0][1], (byte) 1);
				break done;
			case -4:
				// 下一页
				listIndex = 0;
				if (pageStart <= pointTotal - pageSize - 1) {
					pageStart += pageSize;
				}
				break done;
			case -3:
				// 上一页
				listIndex = 0;
				if (pageStart >= pageSize) {
					pageStart -= pageSize;
				} else {
					pageStart = 0;
				}
				break done;
			default:
				break done;
			}
		case 1:
			switch (action) {
			case -6:
			case -5:
				// Loads the stored tables into Config. beginPlay then builds from them, and
				// buildWorld skips the level file in state 12.
				loadData(levelData[pageStart + listIndex]);
				gameState = 12;
				beginPlay();
				break done;
			case -7:
				myLevelsPage = 0;
				textView = null;
				break done;
			case -1:
				// Up votes with pointEva 0 and down with 1; the entry comes from levelPointNos at
				// the current selection.
				new HttpRequest("http://game.studio.example/physics/out/interface.action?method=vote&pointNo=" + levelPointNos[pageStart + listIndex] + "&pointEva=" + 0, 2);
				break done;
			case -2:
				new HttpRequest("http://game.studio.example/physics/out/interface.action?method=vote&pointNo=" + levelPointNos[pageStart + listIndex] + "&pointEva=" + 1, 2);
				break done;
			default:
				break done;
			}
		}
	}

	/**
	 * 教程界面的按键处理，确认键需连按三次
	 */
	private void handleTutorialKey() {
		switch (action) {
		case -7:
		case -5:
		// KEY_NUM5 is the raw '5' code, which stays unmapped only while gameState is 5. Each of these
		// keys counts one press and the option runs on the third; -6 below runs it at once.
		case KEY_NUM5:
			// frameCounter also picks the tutorial page shown, so presses one and two turn pages,
			// and the third starts play and resets it to 0.
			frameCounter++;
			if (frameCounter == 3) {
				switch (selectedLevel) {
				case 0:
					unloadGroup(15);
					loadGroup(8);
					gameState = 3;
					playScreen = 1;
					beginPlay();
					frameCounter = 0;
					break;
				case 1:
					unloadGroup(16);
					loadGroup(8);
					gameState = 3;
					playScreen = 1;
					beginPlay();
					frameCounter = 0;
					break;
				default:
					break;
				}
			}
			break;
		// The left soft key skips the remaining pages.
		case -6:
			switch (selectedLevel) {
			case 0:
				unloadGroup(15);
				loadGroup(8);
				gameState = 3;
				playScreen = 1;
				beginPlay();
				frameCounter = 0;
				break;
			case 1:
				unloadGroup(16);
				loadGroup(8);
				gameState = 3;
				playScreen = 1;
				beginPlay();
				frameCounter = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 帮助界面的按键处理
	 */
	private void handleHelpKey() {
		switch (action) {
		case -2:
			scrollingDown = true;
			break;
		case -1:
			scrollingUp = true;
			break;
		case -7:
			// Opened from the pause menu (returnState 3 or 5): back returns to it. Otherwise it
			// slides back to the main menu.
			if (returnState == 3 || returnState == 5) {
				gameState = 22;
			} else {
				loadGroup(1);
				unloadGroup(7);
				gameState = 13;
				screenSliding = true;
				slideDirection = 2;
				startTransition(backgroundImage, -240, Config.layout[0][0][1], (byte) 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取密钥，长度不为32时改用全零密钥
	 */
	private static void loadKeyBytes() {
		KeyLoader keyLoader = new KeyLoader();
		// A null key stays null, and applyUnlocks then marks nothing.
		keyBytes = keyLoader.loadKey();
		if (keyBytes != null && keyBytes.length != 32) {
			keyBytes = new byte[32];
		}
	}

	/**
	 * 难度选择界面的按键处理
	 */
	private void handleDifficultyKey() {
		switch (action) {
		case -1:
			menuCursor = --menuCursor >= 0 ? menuCursor : 2;
			break;
		case -2:
			menuCursor = ++menuCursor < 3 ? menuCursor : 0;
			break;
		case -6:
		case -5:
			// Both branches do the same thing: difficulty becomes menuCursor + 1 (1..3), then
			// level select opens in state 3.
			if (menuCursor == 0) {
				difficulty = menuCursor + 1;
				loadGroup(6);
				unloadGroup(1);
				unloadGroup(5);
				gameState = 3;
				playScreen = 0;
			} else if (menuCursor >= 1) {
				difficulty = menuCursor + 1;
				loadGroup(6);
				unloadGroup(1);
				unloadGroup(5);
				gameState = 3;
				playScreen = 0;
			}
			break;
		case -7:
			unloadGroup(5);
			gameState = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * 音乐开关界面的按键处理
	 */
	private void handleMusicKey() {
		switch (action) {
		case -5:
		case -6:
			// Each confirm flips musicOn and starts or mutes the music to
			// match.
			musicOn = !musicOn;// 取反
			if (musicOn) {
				startMusic();
			} else {
				stopPlayer();
			}
			break;
		case -7:
			// Opened from the pause menu, back returns there; otherwise the main menu slides in
			// from the right.
			if (returnState == 3 || returnState == 5) {
				gameState = 22;
			} else {
				gameState = 13;
				screenSliding = true;
				slideDirection = 1;
				startTransition(backgroundImage, 240, Config.layout[0][0][1], (byte) 1);
			}
			break;
		default:
			break;
		}
	}

	public final void keyPressed(int keyCode) {
		if (idle) {
			// The press that wakes the canvas only resumes it. Hidden time goes into elapsedTime
			// only during the countdown, outside the skill screen (paused) and outside the pause
			// menu, which adds its own time.
			if (countdownRunning && !paused && returnState < 0) elapsedTime += System.currentTimeMillis() - pausedAt;
			idle = false;
			shown = true;
			showNotify();
			// On the exit screen, waking up saves and quits.
			if (gameState == 31) {
				progressStore.save();
				GameMidlet.quitApp();
			} else if ((mediaPlayer != null) && musicOn) {
				try {
					mediaPlayer.stop();
					mediaPlayer.start();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		// The editor gets raw codes, so number keys type digits there.
		if (gameState != 5) {
			keyCode = mapKeyCode(keyCode);
		}
		// Only the latest key before the next frame is handled.
		action = keyCode;
	}

	/**
	 * 数字键映射为方向键和确认键
	 */
	private static int mapKeyCode(int keyCode) {
		// Keys 2, 4, 5, 6 and 8 become up, left, fire, right and down; any other code passes
		// through unchanged.
		switch (keyCode) {
		case KEY_NUM2:
			return -1;
		case KEY_NUM4:
			return -3;
		case KEY_NUM5:
			return -5;
		case KEY_NUM6:
			return -4;
		case KEY_NUM8:
			return -2;
		default:
			return keyCode;
		}
	}

	private void handleKeyRelease(int key) {
		switch (key) {
		case -4:
		case KEY_NUM6:
			// A release clears heldKey only for the direction that was pressed last.
			if (lastMoveKey == -4) {
				heldKey = 0;
			}
			break;
		case -3:
		case KEY_NUM4:
			if (lastMoveKey == -3) {
				heldKey = 0;
			}
			break;
		default:
			break;
		}
	}

	public final void pointerReleased(int x, int y) {
		// Any touch release clears both held flags set by handleHelpKey; the two touch areas
		// below mirror the -3 and -4 key releases.
		scrollingDown = false;
		scrollingUp = false;
		if (Config.hitTest(x, y, Config.buttonRects[2][0], Config.buttonRects[2][1], Config.buttonRects[2][2],
				Config.buttonRects[2][3])) {
			if (lastMoveKey == -3) {
				heldKey = 0;
			}
		} else if (Config.hitTest(x, y, Config.buttonRects[3][0], Config.buttonRects[3][1], Config.buttonRects[3][2],
				Config.buttonRects[3][3]) && lastMoveKey == -4) {
			heldKey = 0;
		}
	}

	public final void keyReleased(int keyCode) {
		// Mapped the same way as keyPressed, so releases match the stored codes.
		if (gameState != 5) {
			keyCode = mapKeyCode(keyCode);
		}
		switch (gameState) {
		// Crane keys are released in chapter play and in editor test play (page 5).
		case 3:
			handleKeyRelease(keyCode);
			break;
		case 5:
			if (editorPage == 5) {
				handleKeyRelease(keyCode);
			}
			break;
		case 17:
			// Releasing keys in the help state 17 clears the flags that handleHelpKey sets on
			// press.
			switch (keyCode) {
			case -2:
				scrollingDown = false;
				break;
			case -1:
				scrollingUp = false;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理菜单动作
	 */
	private void handleMenuAction(int item) {
		try {
			switch (item) {
			// Difficulty screen.
			case 0:
				loadGroup(5);
				gameState = 18;
				break;
			case 1:
				// My levels: each "stageStore" record is a length byte, title&author&description&pointNo
				// in the platform encoding, then the level's bytes.
				recordStore = new RmsStore("stageStore", 2);
				pointTotal = recordStore.rs.getNumRecords();
				levelNames = new String[pointTotal];
				levelAuthors = new String[pointTotal];
				levelDescriptions = new String[pointTotal];
				levelPointNos = new int[pointTotal];
				levelData = new byte[pointTotal][];
				// For text "A&B&C&7" the separators sit at 1, 3 and 5, giving name A, author B,
				// description C and id 7; the bytes after the text are the level data.
				for (int i = 0; i < pointTotal; i++) {
					byte[] r = recordStore.rs.getRecord(i + 1);
					String text = new String(r, 1, r[0] & 0xFF);
					int a = text.indexOf('&'), b = text.indexOf('&', a + 1), c = text.indexOf('&', b + 1);
					levelNames[i] = text.substring(0, a);
					levelAuthors[i] = text.substring(a + 1, b);
					levelDescriptions[i] = text.substring(b + 1, c);
					levelPointNos[i] = Integer.parseInt(text.substring(c + 1));
					levelData[i] = new byte[r.length - 1 - (r[0] & 0xFF)];
					System.arraycopy(r, 1 + (r[0] & 0xFF), levelData[i], 0, levelData[i].length);
				}
				recordStore.close();
				// Play images load now, since a stored level plays with chapterIndex 0.
				loadGroup(8);
				chapterIndex = 0;
				pageStart = 0;
				listIndex = 0;
				myLevelsPage = 0;
				gameState = 11;
				break;
			case 2:
				loadGroup(7);
				unloadGroup(1);
				textView = new LevelView(Config.font, 0, 0x24, 0x29, 0xA2, 0xD6);
				textView.setText("游戏帮助\n游戏共3个大场景，各由10个小关卡组成。左或者右键移动吊臂，中键放下图腾。图腾均放下,游戏进入倒计时,倒计时结束若没有图腾落到地平线以下,则玩家过关，反之游戏失败。可随时按右下角触摸重玩此关。\n游戏中会设有红色破坏神，触碰以后会毁掉一些图腾架；紫色冥想神，触碰会显示隐藏图腾架；黄色积分神触碰将增加积分。\n模式介绍：\n游戏分为三种难度模式，一是左右移动吊绳顶端控制点，吊绳不会左右摆动；二是吊绳将左右摆动，但是摆臂不增加掉落图腾的惯性；三是增加摆动惯性。\n技能介绍：\n驱魔咒：需1技能点，可驱除所在关卡中所有神灵，谨慎使用哦。\n时控术：需2技能点，所有图腾落下后进入倒计时阶段，可加快时间3秒钟。\n密咒弃：需2技能点，可去除任意一个未落下的图腾。\n蛛神祭：需3技能点，结出蛛网接住将要落地的图腾，超过一个图腾蛛网会破哦。\n使用说明：\n游戏中点击C进入技能界面，按左右键选择使用技能。进入游戏将获得3个技能点，每闯过一关可获得1个技能点，每种技能一关只能使用一次。\n游戏关于\n示例游戏工作室荣誉出品\n客服电话：\n010-55550100\nEmail:\nhelp@studio.example ");
				gameState = 17;
				break;
			case 3:
				// Editor: the Config tables are cleared, difficulty is forced to 2, and the banner
				// slides in; the slide's target 0 becomes editorPage 0.
				loadGroup(3);
				unloadGroup(1);
				clearState(4);
				gameState = 5;
				editorPage = 7;
				startTransition(editorBanner, 240, 39, (byte) 0);
				screenSliding = true;
				slideDirection = 1;
				difficulty = 2;
				testPlaying = false;
				break;
			case 4:
				// Store: the type menu slides in, and target 0 becomes screenState 0.
				loadGroup(4);
				unloadGroup(1);
				gameState = 6;
				pageStart = 0;
				listIndex = 0;
				screenState = 5;
				startTransition(storeTypeBanner, 320, Config.layout[3][0][1], (byte) 0);
				screenSliding = true;
				slideDirection = 1;
				break;
			case 5:
				gameState = 19;
				break;
			case 6:
				screenState = 5;
				screenSliding = true;
				slideDirection = 1;
				// Slides to the search menu; target 1 becomes screenState 1.
				startTransition(storeSearchBanner, 240, Config.layout[4][0][1], (byte) 1);
				break;
			case 7:
				// While offline the query is not sent; only showMessage is set.
				if (offlineMode) {
					showMessage = true;
				} else {
					String url = "http://game.studio.example/physics/out/interface.action?method=query&pointType=";
					// Query with the chosen type, the search option plus 1, page size 50 and app
					// id 2. The list screen opens at once and draws once levelNames and
					// levelAuthors are set.
					new HttpRequest(url + storeTypeIndex + "&pointSearch=" + (storeSearchIndex + 1) + "&pageSize=" + 50 + "&appId=" + 2, 0);
					screenState = 2;
					textView = new LevelView(Config.font, 0xB0E0E6, 40, 90, 160, 130);
				}
				break;
			case 8:
				// Items 8..11 open the four editor tables.
				editorPage = 1;
				break;
			case 9:
				editorPage = 2;
				break;
			case 10:
				editorPage = 3;
				break;
			case 11:
				editorPage = 4;
				break;
			case 12:
				int rackRowCount = rackRows.size;
				int totemRowCount = totemRows.size;
				editorPage = 5;
				playScreen = 1;
				// editorPage and playScreen are already set when this returns, so a rejected
				// start still changes them. Play needs at least one rack and five totems.
				if (rackRowCount == 0 || totemRowCount < 5) {
					return;
				}
				unloadGroup(3);
				loadGroup(8);
				chapterIndex = 0;
				beginPlay();
				testPlaying = true;
				break;
			case 13:
				// Upload needs a passing test play.
				if (testPassed) {
					optionsForm = new OptionsForm();
					GameMidlet.dis.setCurrent(optionsForm.form);
				} else {
					showMessage = true;
				}
				break;
			case 14:
				editorPage = 7;
				startTransition(editorBanner, 240, Config.layout[2][0][1], (byte) 0);
				screenSliding = true;
				slideDirection = 1;
				break;
			case 15:
				GameMidlet.instance.link();
				hideNotify();
				progressStore.save();
				stopPlayer();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception, such as a malformed record, is printed and ends the action where it
			// happened, so assignments after that point do not run.
			e.printStackTrace();
		}
	}

    // Reads up to four tables of 7-short records; the last two are optional
    private void loadData(byte[] data) {
        this.dataStream = new ByteArrayInputStream(data);
        this.dataInput = new DataInputStream(this.dataStream);
        try {
            int godShorts = 0;
            int available = this.dataInput.available();
            // Each table starts with an int count of shorts, followed by that many shorts read as
            // rows of 7.
            int rackShorts = this.dataInput.readInt();
            Config.staticData = new short[rackShorts / 7][7];
            for (int i = 0; i < rackShorts / 7; i++) {
                for (int j = 0; j < 7; j++) {
                    Config.staticData[i][j] = this.dataInput.readShort();
                }
            }
            int totemShorts = this.dataInput.readInt();
            Config.moverData = new short[totemShorts / 7][7];
            for (int i = 0; i < totemShorts / 7; i++) {
                for (int j = 0; j < 7; j++) {
                    Config.moverData[i][j] = this.dataInput.readShort();
                }
            }

            // The header is the byte count at entry; the first two tables used 8 header bytes plus
            // 2 bytes per short. With 100 bytes, rackShorts = 14 and totemShorts = 21, 8 + 28 + 42 = 78, so 22
            // bytes remain and a third table is read.
            if (available - rackShorts * 2 - totemShorts * 2 - 8 > 0) {
                godShorts = this.dataInput.readInt();
                Config.godData = new short[godShorts / 7][7];
                for (int i = 0; i < godShorts / 7; i++) {
                    for (int j = 0; j < 7; j++) {
                        Config.godData[i][j] = this.dataInput.readShort();
                    }
                }
            }

            // This also subtracts the third table and its 4-byte header. When no third table was
            // read, godShorts is 0 and this test is stricter than the one above, so a fourth table is
            // never read without a third.
            if (available - rackShorts * 2 - totemShorts * 2 - godShorts * 2 - 12 > 0) {
                int hiddenRackShorts = this.dataInput.readInt();
                Config.hiddenRackData = new short[hiddenRackShorts / 7][7];
                for (int i = 0; i < hiddenRackShorts / 7; i++) {
                    for (int j = 0; j < 7; j++) {
                        Config.hiddenRackData[i][j] = this.dataInput.readShort();
                    }
                }
            }

            if (this.dataInput != null) {
                this.dataInput.close();
            }
            if (this.dataStream != null) {
                this.dataStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * shown is true while the canvas is on screen and false after hideNotify.
     */
    public final void showNotify() {
        shown = true;
        repaint();
    }

    /**
     * pausedAt and idle are read by pointerPressed when play comes back.
     */
    public final void hideNotify() {
        if (returnState < 0) pausedAt = System.currentTimeMillis();
        shown = false;
        idle = true;
        if (mediaPlayer != null && musicOn) {
            try {
                mediaPlayer.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void stopPlayer() {
        // Stops without closing, so startMusic can start the same player again; stopMusic closes
        // and drops it.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void openMenu() {
        // Any key on the splash opens the main menu; the menu images and background music load
        // only the first time.
        if (action != 0) {
            if (loadPending) {
                loadGroup(1);
                titleImage = Config.loadImage("back");
                cursorImage = Config.loadImage("cursor");
                leftButton = Config.loadImage("yes");
                rightButton = Config.loadImage("no");
                menu6Image1 = Config.loadImage("menu6-1");
                menu6Image2 = Config.loadImage("menu6-2");
                this.loadMidi("/res/back.mid");
                // Music starts here only while musicOn is set, the flag that hideNotify
                // and pointerPressed also read.
                if (musicOn) {
                    startMusic();
                }
                loadPending = false;
            }
            sunBackImage = null;
            sunriseSprite = null;
            sunriseDone = false;
            gameState = 13;
            screenSliding = true;
            slideDirection = 1;
            // Slides the menu background in from the right; target 1 ends on the main menu.
            startTransition(
                    backgroundImage, 240, Config.layout[0][0][1], (byte) 1);
        }
    }

    public final void pointerPressed(int x, int y) {
        if (idle) {
            // The time spent hidden, measured from the pausedAt set in hideNotify, is added to
            // elapsedTime during the countdown, unless a pause menu or skill page counts it itself.
            if (countdownRunning && !paused && returnState < 0) this.elapsedTime += System.currentTimeMillis() - this.pausedAt;
            this.idle = false;
            this.showNotify();
            if (gameState == 31) {
                progressStore.save();
                GameMidlet.quitApp();
                return;
            }
            if (this.mediaPlayer != null && this.musicOn) {
                try {
                    mediaPlayer.stop();
                    this.mediaPlayer.start();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Otherwise the touch is turned into a key code in action.
            this.hitTestButtons(x, y);
            return;
        }
    }

    private void dispatchState() {
        // States with no case here, such as the slide state 13, drop the key.
        switch (gameState) {
            case 0:
                openMenu();
                break;
            case 1:
                handleMainMenuKey();
                break;
            case 3:
                handlePlayKey();
                break;
            case 5:
                handleEditorKey();
                break;
            case 6:
                handleStoreKey();
                break;
            case 11:
                handleMyLevelsKey();
                break;
            case 12:
                handlePlayKey();
                break;
            case 15:
                this.game.handleAction(this.action);
                break;
            case 16:
                handleTutorialKey();
                break;
            case 17:
                handleHelpKey();
                break;
            case 18:
                handleDifficultyKey();
                break;
            case 19:
                handleMusicKey();
                break;
            case 22:
                handlePauseKey(action);
                break;
            case 30:
                handleQuitKey();
                break;
            case 31:
                handleExitAction();
                break;
        }
        // Clearing action makes each press act only once.
        this.action = 0;
    }

    private void handleQuitKey() {
        switch (action) {
            default:
                return;
            // No returns to the main menu, restarting music if it is on; yes goes to the exit
            // screen and closes the player.
            case -7:
                gameState = 1;
                if (musicOn) {
                    this.startMusic();
                }
                return;
            case -6:
                gameState = 31;
                stopMusic();
                return;
        }
    }

    private void handleExitAction() {
        switch (action) {
            case -7:
                // Both keys save and quit; -6 also calls link first.
                if (pendingImage != null) {
                    pendingImage = null;
                }
                progressStore.save();
                GameMidlet.quitApp();
                break;
            case -6:
                if (pendingImage != null) {
                    pendingImage = null;
                }
                progressStore.save();
                GameMidlet.instance.link();
                GameMidlet.quitApp();
                break;
        }
    }

    private void loadGroup(int group) {
        // Groups: 1 main menu, 3 editor, 4 store, 5 difficulty, 6 level select, 7 help, 8, 9 and
        // 10 play images for chapters 0, 1 and 2, 15 and 16 tutorial pages. unloadGroup drops the
        // same sets.
        switch (group) {
            case 1:
                this.backgroundImage = Config.loadImage("menu0");
                for (int i = 0; i < this.icons.length; i++) {
                    this.icons[i] = Config.loadImage("menu" + (i + 1));
                }
                return;
            case 3:
                editorBanner = Config.loadImage("menu4-0");
                this.editorMenuImages[0] = Config.loadImage("menu4-1");
                this.editorMenuImages[1] = Config.loadImage("menu4-2");
                this.editorMenuImages[2] = Config.loadImage("menu4-3");
                this.editorMenuImages[3] = Config.loadImage("menu4-4");
                this.editorMenuImages[4] = Config.loadImage("menu4-5");
                this.menuBackground = Config.loadImage("back08");
                this.difficultyImage = Config.loadImage("difficulty");
                this.difficulty1Image = Config.loadImage("difficulty1");
                this.difficulty2Image = Config.loadImage("difficulty2");
                this.difficulty3Image = Config.loadImage("difficulty3");
                star1Image = Config.loadImage("star1");
                star2Image = Config.loadImage("star2");
                star3Image = Config.loadImage("star3");
                return;
            case 4:
                storeTypeBanner = Config.loadImage("menu5-0");
                this.storeTypeImages[0] = Config.loadImage("menu5-1");
                this.storeTypeImages[1] = Config.loadImage("menu5-2");
                storeSearchBanner = Config.loadImage("menu5-1-0");
                this.storeSearchImages[0] = Config.loadImage("menu5-1-1");
                this.storeSearchImages[1] = Config.loadImage("menu5-1-2");
                this.storeSearchImages[2] = Config.loadImage("menu5-1-3");
                return;
            case 5:
                this.difficultyImage = Config.loadImage("difficulty");
                this.difficulty1Image = Config.loadImage("difficulty1");
                this.difficulty2Image = Config.loadImage("difficulty2");
                this.difficulty3Image = Config.loadImage("difficulty3");
                return;
            case 6:
                for (int i = 0; i < 3; i++) {
                    this.themeImages[i] = Config.loadImage("theme" + (i + 1));
                }
                taskDone1 = Config.loadImage("task_done1");
                taskDone2 = Config.loadImage("task_done2");
                taskUndone1 = Config.loadImage("task_undone1");
                taskUndone2 = Config.loadImage("task_undone2");
                downImage = Config.loadImage("down");
                upImage = Config.loadImage("up");
                leftImage = Config.loadImage("left");
                rightImage = Config.loadImage("right");
                selectImage = Config.loadImage("select");
                lockImage = Config.loadImage("lock");
                return;
            case 7:
                this.helpImage = Config.loadImage("help");
                return;
            case 8:
                for (int i = 0; i < this.buttonImages.length; i++) {
                    this.buttonImages[i] = Config.loadImage("back01-f0" + (i + 1));
                }
                winImage = Config.loadImage("win");
                loseImage = Config.loadImage("lose");
                star1Image = Config.loadImage("star1");
                star2Image = Config.loadImage("star2");
                star3Image = Config.loadImage("star3");
                mapUpImage = Config.loadImage("back06");
                godImage = Config.loadImage("god");
                skillImage = Config.loadImage("skill");
                for (int i = 0; i < 4; i++) {
                    skillImages[i] = Config.loadImage("skill0" + (i + 1));
                }
                return;
            // Chapter 1 reuses the chapter 0 button frames but loads its own top image.
            case 9:
                for (int i = 0; i < this.buttonImages.length; i++) {
                    this.buttonImages[i] = Config.loadImage("back01-f0" + (i + 1));
                }
                winImage = Config.loadImage("win");
                loseImage = Config.loadImage("lose");
                star1Image = Config.loadImage("star1");
                star2Image = Config.loadImage("star2");
                star3Image = Config.loadImage("star3");
                mapUpImage = Config.loadImage("map_3_up");
                godImage = Config.loadImage("god");
                skillImage = Config.loadImage("skill");
                for (int i = 0; i < 4; i++) {
                    skillImages[i] = Config.loadImage("skill0" + (i + 1));
                }
                return;
            case 10:
                for (int i = 0; i < this.cloudImages.length; i++) {
                    this.cloudImages[i] = Config.loadImage("back04-0" + (i + 1));
                }
                winImage = Config.loadImage("win");
                loseImage = Config.loadImage("lose");
                star1Image = Config.loadImage("star1");
                star2Image = Config.loadImage("star2");
                star3Image = Config.loadImage("star3");
                mapUpImage = Config.loadImage("map_2_up");
                godImage = Config.loadImage("god");
                skillImage = Config.loadImage("skill");
                for (int i = 0; i < 4; i++) {
                    skillImages[i] = Config.loadImage("skill0" + (i + 1));
                }
                return;
            case 15:
                for (int i = 0; i < 3; i++) {
                    this.tutorial1Images[i] = Config.loadImage("tutorial1-" + (i + 1));
                }
                return;
            case 16:
                for (int i = 0; i < 3; i++) {
                    this.tutorial2Images[i] = Config.loadImage("tutorial2-" + (i + 1));
                }
                return;
        }
    }

    private void unloadGroup(int group) {
        switch (group) {
            case 1:
                this.backgroundImage = null;
                for (int i = 0; i < this.icons.length; i++) {
                    this.icons[i] = null;
                }
                break;
            case 3:
                editorBanner = null;
                this.editorMenuImages[0] = null;
                this.editorMenuImages[1] = null;
                this.editorMenuImages[2] = null;
                this.editorMenuImages[3] = null;
                this.editorMenuImages[4] = null;
                this.editorMenuImages[5] = null;
                this.menuBackground = null;
                this.difficultyImage = null;
                this.difficulty1Image = null;
                this.difficulty2Image = null;
                this.difficulty3Image = null;
                star1Image = null;
                star2Image = null;
                star3Image = null;
                break;
            case 4:
                storeTypeBanner = null;
                this.storeTypeImages[0] = null;
                this.storeTypeImages[1] = null;
                storeSearchBanner = null;
                this.storeSearchImages[0] = null;
                this.storeSearchImages[1] = null;
                this.storeSearchImages[2] = null;
                break;
            case 5:
                this.difficultyImage = null;
                this.difficulty1Image = null;
                this.difficulty2Image = null;
                this.difficulty3Image = null;
                break;
            case 6:
                for (int i = 0; i < 3; i++) {
                    this.themeImages[i] = null;
                }
                taskDone1 = null;
                taskUndone1 = null;
                taskDone2 = null;
                taskUndone2 = null;
                downImage = null;
                upImage = null;
                leftImage = null;
                rightImage = null;
                selectImage = null;
                lockImage = null;
                // Group 6 also drops both tutorial page sets.
                for (int i = 0; i < 3; i++) {
                    tutorial1Images[i] = null;
                    tutorial2Images[i] = null;
                }
                break;
            case 7:
                helpImage = null;
                break;
            case 8:
                for (int i = 0; i < this.buttonImages.length; i++) {
                    this.buttonImages[i] = null;
                }
                winImage = null;
                loseImage = null;
                star1Image = null;
                star2Image = null;
                star3Image = null;
                background = null;
                mapUpImage = null;
                godImage = null;
                skillImage = null;
                for (int i = 0; i < 4; i++) {
                    skillImages[i] = null;
                }
                break;
            case 9:
                for (int i = 0; i < this.buttonImages.length; i++) {
                    this.buttonImages[i] = null;
                }
                winImage = null;
                loseImage = null;
                star1Image = null;
                star2Image = null;
                star3Image = null;
                background = null;
                mapUpImage = null;
                godImage = null;
                skillImage = null;
                for (int i = 0; i < 4; i++) {
                    skillImages[i] = null;
                }
                break;
            case 10:
                for (int i = 0; i < this.cloudImages.length; i++) {
                    this.cloudImages[i] = null;
                }
                winImage = null;
                loseImage = null;
                star1Image = null;
                star2Image = null;
                star3Image = null;
                background = null;
                mapUpImage = null;
                godImage = null;
                skillImage = null;
                for (int i = 0; i < 4; i++) {
                    skillImages[i] = null;
                }
                break;
            case 15:
                for (int i = 0; i < 3; i++) {
                    this.tutorial1Images[i] = null;
                }
                break;
            case 16:
                for (int i = 0; i < 3; i++) {
                    this.tutorial2Images[i] = null;
                }
                break;
        }
        // Every unload ends with a collection request.
        System.gc();
    }

    public final void clearState(int group) {
        // 1 drops the upload form, 3 empties the editor rows, and 4 drops the four Config tables.
        switch (group) {
            case 1:
                optionsForm = null;
                break;
            case 3:
                rackRows.reset();
                totemRows.reset();
                godRows.reset();
                hiddenRackRows.reset();
                break;
            case 4:
                Config.staticData = null;
                Config.moverData = null;
                Config.godData = null;
                Config.hiddenRackData = null;
                break;
        }
    }

    /**
     * This only records the slide. updateScreenSlide moves it with slideDirection, which the caller sets
     * beforehand.
     */
    public static final void startTransition(Image image, int startX, int targetX, byte targetState) {
        slideImage = image;
        slideX = startX;
        // The third argument is stored as slideY, the vertical draw position in paint's state 13.
        slideY = targetX;
        slideTargetState = targetState;
    }

    private void updateScreenSlide() {
        switch (slideDirection) {
            // Direction 1: slideX goes 240, 160, 80, 0, -80, then back to 0, where the slide ends
            // after five frames.
            case 1:
                if (!returning) {
                    slideX -= 80;
                    if (slideX <= -80) {
                        returning = true;
                    }
                } else {
                    slideX += 80;
                    if (slideX >= 0) {
                        slideX = 0;
                        returning = false;
                        screenSliding = false;
                        // The finished slide's target goes to a different field depending on
                        // state: in state 6 it sets screenState, in state 5 it sets editorPage,
                        // and gameState stays as it is.
                        if (gameState == 6) {
                            screenState = slideTargetState;
                            return;
                        }
                        if (gameState == 5) {
                            editorPage = slideTargetState;
                            return;
                        }
                        gameState = slideTargetState; //此处结束动画进行跳转
                    }
                }
                break;
            case 2:
                // Direction 2 mirrors it: -240, -160, -80, 0, 80, then 0.
                if (!returning) {
                    slideX += 80;
                    if (slideX >= 80) {
                        returning = true;
                    }
                } else {
                    slideX -= 80;
                    if (slideX <= 0) {
                        slideX = 0;
                        returning = false;
                        screenSliding = false;
                        if (gameState == 6) {
                            screenState = slideTargetState;
                            return;
                        }
                        if (gameState == 5) {
                            editorPage = slideTargetState;
                            return;
                        }
                        gameState = slideTargetState;
                    }
                }
                break;
        }
    }

    private void updateBlink() {
        // blink is off for ticks 1..2 and 5..7 and on for 3..4 and 8. Tick 8 also ends the cycle
        // and acts, so a choice fires about 400 ms after the key at 50 ms per frame.
        this.blinkTick++;
        if (this.blinkTick <= 2) {
            this.blink = false;
            return;
        } else if (this.blinkTick > 2 && this.blinkTick <= 4) {
            this.blink = true;
            return;
        } else if (this.blinkTick > 4 && this.blinkTick <= 6) {
            this.blink = false;
            return;
        } else if (this.blinkTick >= 8) {
            this.blink = true;
            this.blinkTick = 0;
            this.actionPending = false;
            // States 15 and 16 only clear roundOver. handleNextState has no case for them.
            if (this.nextState == 15 || this.nextState == 16) {
                this.roundOver = false;
                return;
            }
            handleNextState(this.nextState);
        }
    }

    private void handleNextState(int state) {
        // Codes 1..14 call handleMenuAction(code - 1), 17 and 18 call 14 and 15, and 19 opens the
        // quit question.
        switch (state) {
            case 1:
                handleMenuAction(0);
                break;
            case 2:
                handleMenuAction(1);
                break;
            case 3:
                handleMenuAction(2);
                break;
            case 4:
                handleMenuAction(3);
                break;
            case 5:
                handleMenuAction(4);
                break;
            case 6:
                handleMenuAction(5);
                break;
            case 7:
                handleMenuAction(6);
                break;
            case 8:
                handleMenuAction(7);
                break;
            case 9:
                handleMenuAction(8);
                break;
            case 10:
                handleMenuAction(9);
                break;
            case 11:
                handleMenuAction(10);
                break;
            case 12:
                handleMenuAction(11);
                break;
            case 13:
                handleMenuAction(12);
                break;
            case 14:
                handleMenuAction(13);
                break;
            case 17:
                handleMenuAction(14);
                break;
            case 18:
                handleMenuAction(15);
                break;
            case 19:
                gameState = 30;
                stopPlayer();
                break;
        }
    }

    private void setSlideOffsets(int slideFromX, int slideFromY, int slideToX, int slideToY) {
        switch (slideMode) {
            // Mode 1 slides the current chapter theme out and the next or previous one in;
            // chapterIndex changes here, wrapping within 0..2.
            case 1:
                this.slideFrom = themeImages[chapterIndex];
                switch (slideSign) {
                    case 1:
                        chapterIndex = ++chapterIndex <= 2 ? chapterIndex : 0;
                        this.slideTo = themeImages[chapterIndex];
                        break;
                    case 2:
                        chapterIndex = --chapterIndex >= 0 ? chapterIndex : 2;
                        this.slideTo = themeImages[chapterIndex];
                        break;
                }
                break;
            // Modes 2 and 3 pick the same pair; slideSign only chooses which image slides out and
            // which slides in.
            case 2:
                switch (slideSign) {
                    case 1:
                        this.slideFrom = backImage;
                        this.slideTo = bufferImage;
                        break;
                    case 2:
                        this.slideFrom = bufferImage;
                        this.slideTo = backImage;
                        break;
                }
                break;

            case 3:
                switch (slideSign) {
                    case 1:
                        this.slideFrom = backImage;
                        this.slideTo = bufferImage;
                        break;
                    case 2:
                        this.slideFrom = bufferImage;
                        this.slideTo = backImage;
                        break;
                }
                break;
        }
        // These are stored whatever slideMode is, including modes with no case above.
        this.slideFromX = slideFromX;
        this.slideFromY = slideFromY;
        this.slideToX = slideToX;
        this.slideToY = slideToY;
    }

    /**
     * Moves both slide offsets 60 per frame in the slideSign direction. The slide stops when
     * slideToY reaches the slideMode target: Config.slotPos[0][1] for mode 1, or 0 for modes 2
     * and 3. Only slideToY is clamped, so slideFromY keeps the overshoot. Sliding from 150
     * toward 0 gives 90, then 30, then -30 clamped to 0 on the third frame. Any other slideSign
     * changes nothing.
     */
    private void updateSlide() {
        switch (slideSign) {
            case 1:
                slideFromY -= 60;
                slideToY -= 60;
                switch (slideMode) {
                    case 1:
                        if (slideToY <= Config.slotPos[0][1]) {
                            slideToY = Config.slotPos[0][1];
                            sliding = false;
                            selectedLevel = 0;
                            barScroll = 0;
                            return;
                        }
                        break;
                    case 2:
                        if (slideToY <= 0) {
                            slideToY = 0;
                            sliding = false;
                            // Each selectedSkill value triggers its own effect and takes a different
                            // amount from skillPoints: 1 for 0, 2 for 1 and 2, and 3 for 3. Any
                            // other value skips these effects but is still reset to 0 below.
                            switch (selectedSkill) {
                                case 0:
                                    removeGods();
                                    skillPoints--;
                                    exorcismUsed = true;
                                    break;
                                case 1:
                                    shortenCountdown();
                                    skillPoints -= 2;
                                    timeSkillUsed = true;
                                    break;
                                case 2:
                                    // Both paths set choosingTotem and rowCursor. discardLast is
                                    // set only when totems has at most one element or launchedCount is
                                    // its last index.
                                    if (!(totems.length > 1 && launchedCount != totems.length - 1)) {
                                        choosingTotem = true;
                                        discardLast = true;
                                        rowCursor = launchedCount;
                                    } else {
                                        choosingTotem = true;
                                        rowCursor = launchedCount;
                                    }
                                    skillPoints -= 2;
                                    discardUsed = true;
                                    break;
                                case 3:
                                    addNetSprite();
                                    netActive = true;
                                    skillPoints -= 3;
                                    netUsed = true;
                                    break;
                            }
                            // playScreen 1 lets updateGame and updateBackground run again in gameState 3
                            // from the next frame.
                            playScreen = 1;
                            selectedSkill = 0;
                            if (paused) {
                                pauseLength = System.currentTimeMillis() - pauseStart;
                                pauseTime += pauseLength;
                                paused = false;
                            }
                            return;
                        }
                        break;
                    case 3:
                        if (slideToY <= 0) {
                            slideToY = 0;
                            sliding = false;
                            return;
                        }
                        break;
                }
                break;
            case 2:
                slideFromY += 60;
                slideToY += 60;
                switch (slideMode) {
                    case 1:
                        if (slideToY >= Config.slotPos[0][1]) {
                            slideToY = Config.slotPos[0][1];
                            sliding = false;
                            selectedLevel = 0;
                            barScroll = 0;
                            return;
                        }
                        break;
                    case 2:
                        if (slideToY >= 0) {
                            slideToY = 0;
                            sliding = false;
                            // Sliding down in mode 2 ends on the skill screen.
                            playScreen = 2;
                            return;
                        }
                        break;
                    case 3:
                        if (slideToY >= 0) {
                            slideToY = 0;
                            sliding = false;
                            playScreen = 5;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void updateState() {
        int state = gameState;
        switch (state) {
            case 3:
                // Physics and background advance only while playing, not during level select, the
                // skill screen or the score screen.
                if (playScreen == 1) {
                    updateGame();
                    updateBackground(stepTable[chapterIndex]);
                }
                if (sliding) updateSlide();
                // Starting from 6, fadeLevel falls to 0 over six frames, flips returning, then
                // climbs back to 6 over six more. That takes about 600 ms at the 50 ms frame
                // budget, after which fadingIn takes over.
                if (fadingOut) {
                    if (!returning) {
                        fadeLevel--;
                        if (fadeLevel <= 0) {
                            returning = true;
                        }
                    } else {
                        fadeLevel++;
                        if (fadeLevel >= 6) {
                            fadeLevel = 6;
                            returning = false;
                            fadingOut = false;
                            fadingIn = true;
                        }
                    }
                }
                // This runs in the same frame the fade ends. Setting playScreen to 6 stops
                // updateGame and updateBackground above until the slideMode 2 slide reaches 0, when
                // updateSlide sets playScreen back to 1.
                if (fadingIn) {
                    playScreen = 6;
                    sliding = true;
                    slideSign = 1;
                    slideMode = 2;
                    setSlideOffsets(0, 0, 0, 240);
                    fadingIn = false;
                }
                break;
            case 5:
                if (testPlaying) {
                    updateGame();
                    updateBackground(stepTable[chapterIndex]);
                }
                break;
            case 12:
                updateGame();
                updateBackground(stepTable[chapterIndex]);
                break;
            default:
                break;
        }
        if (screenSliding) updateScreenSlide();
        if (actionPending) updateBlink();
        // The held scroll flags move the help text one step per frame.
        if (scrollingUp) textView.scrollUp();
        if (scrollingDown) textView.scrollDown();
        // dropLockTimer restarts at -1, not 0, so a drop lock started without resetting it lasts seven
        // frames, counting from -1 up to 6.
        if (dropLocked) {
            dropLockTimer++;
            if (dropLockTimer == 6) {
                dropLocked = false;
                dropLockTimer = -1;
            }
        }
    }

    /**
     * The loop only updates and paints while shown is set. idle skips the logic but keeps
     * repainting. serviceRepaints waits for the pending paint, so the frame time below includes
     * drawing.
     */
    public final void run() {
        idle = false;
        while (!exiting) {
            frameStart = System.currentTimeMillis();
            if (shown) {
                if (!idle) {
                    dispatchState();
                    updateState();
                }
                repaint();
                serviceRepaints();
            }
            frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < 50) {
                // Cap the frame rate at roughly 50ms per frame.
                try {
                    Thread.sleep(50 - frameTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Fall back to a minimal yield when the frame took longer than the budget.
                try {
                    Thread.sleep(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the four Config tables from the four Counters, with seven shorts per row. Rack and
     * hidden rack rows fill every column as type, x, y, width, height, angle, effect. Totem rows put
     * type, width, height, mass at 0 to 3 and angle at 5, leaving 4 and 6 at 0. God rows put type,
     * x, y at 0 to 2 and effect at 6, leaving 3 to 5 at 0. Each call allocates new arrays, so
     * references to the previous tables keep the old values. An empty Counter gives a zero-length
     * table.
     */
    private void syncTables() {
        int rackRowCount = rackRows.size;
        int totemRowCount = totemRows.size;
        int godRowCount = godRows.size;
        int hiddenRackRowCount = hiddenRackRows.size;
        Config.staticData = new short[rackRowCount][7];
        Config.moverData = new short[totemRowCount][7];
        Config.godData = new short[godRowCount][7];
        Config.hiddenRackData = new short[hiddenRackRowCount][7];
        for (int row = 0; row < rackRowCount; row++) {
            RowData cell = (RowData) rackRows.get(row);
            Config.staticData[row][0] = (short) cell.type;
            Config.staticData[row][1] = (short) cell.x;
            Config.staticData[row][2] = (short) cell.y;
            Config.staticData[row][3] = (short) cell.width;
            Config.staticData[row][4] = (short) cell.height;
            Config.staticData[row][5] = (short) cell.angle;
            Config.staticData[row][6] = (short) cell.effect;
        }
        for (int row = 0; row < totemRowCount; row++) {
            RowData cell = (RowData) totemRows.get(row);
            Config.moverData[row][0] = (short) cell.type;
            Config.moverData[row][1] = (short) cell.width;
            Config.moverData[row][2] = (short) cell.height;
            Config.moverData[row][3] = (short) cell.mass;
            Config.moverData[row][5] = (short) cell.angle;
        }
        for (int row = 0; row < godRowCount; row++) {
            RowData cell = (RowData) godRows.get(row);
            // The editor's god types 0 and 1 are play's kinds 3 and 4, whose icons it shows.
            Config.godData[row][0] = (short) (cell.type + 3);
            Config.godData[row][1] = (short) cell.x;
            Config.godData[row][2] = (short) cell.y;
            Config.godData[row][6] = (short) cell.effect;
        }
        for (int row = 0; row < hiddenRackRowCount; row++) {
            RowData cell = (RowData) hiddenRackRows.get(row);
            Config.hiddenRackData[row][0] = (short) cell.type;
            Config.hiddenRackData[row][1] = (short) cell.x;
            Config.hiddenRackData[row][2] = (short) cell.y;
            Config.hiddenRackData[row][3] = (short) cell.width;
            Config.hiddenRackData[row][4] = (short) cell.height;
            Config.hiddenRackData[row][5] = (short) cell.angle;
            Config.hiddenRackData[row][6] = (short) cell.effect;
        }
    }

    // Builds the triangle (0,y), (0,0), (x,0), moves it so its center is the origin and
    // rotates it by the given angle in degrees.
    private static Vec2[] rotateCorners(int x, int y, int angle) {
        // With x 30 and y 40, the corners are (0,40), (0,0) and (30,0).
        Vec2[] corners = new Vec2[3];
        corners[0] = VecFactory.obtain(0, y);
        if (corners[0] == null) corners[0] = new Vec2(0, y);
        corners[1] = VecFactory.obtain(0, 0);
        if (corners[1] == null) corners[1] = new Vec2(0, 0);
        corners[2] = VecFactory.obtain(x, 0);
        if (corners[2] == null) corners[2] = new Vec2(x, 0);
        PolygonShape triangle = new PolygonShape(corners);
        Vec2 center = triangle.origin;
        Vec2[] relative = new Vec2[3];
        relative[0] = VecFactory.obtain(corners[0].getX() - center.x, corners[0].getY() - center.y);
        if (relative[0] == null) {
            relative[0] = new Vec2(corners[0].getX() - center.x, corners[0].getY() - center.y);
        }
        relative[1] = VecFactory.obtain(corners[1].getX() - center.x, corners[1].getY() - center.y);
        if (relative[1] == null) {
            relative[1] = new Vec2(corners[1].getX() - center.x, corners[1].getY() - center.y);
        }
        relative[2] = VecFactory.obtain(corners[2].getX() - center.x, corners[2].getY() - center.y);
        if (relative[2] == null) {
            relative[2] = new Vec2(corners[2].getX() - center.x, corners[2].getY() - center.y);
        }
        PolygonShape rotated = new PolygonShape(relative);
        // Rotates the centred triangle about the origin by the angle converted to radians.
        return rotated.rotate(new Vec2(0, 0), angle * 0.017453292F);
    }

    private int parseDigits(StringBuffer buffer) {
        String digits = buffer.toString();
        int value = Integer.parseInt(digits);
        // A leading zero is kept for display: "05" parses to 5, and because two digits give a
        // value under 10, the flag makes drawRow show "05" instead of "5".
        if ((buffer.length() == 2 && value < 10) || (buffer.length() == 3 && value < 100)) {
            zeroPadFlag = 1;
            zeroPadCol = selectedCol;
        } else {
            zeroPadFlag = 0;
            zeroPadCol = 0;
        }
        return value;
    }

    /**
     * Loads a cell's current value into inputBuffer for editing. Table 1 to 4 selects rackRows,
     * totemRows, godRows or hiddenRackRows, and the column numbers match drawRow's. The editable
     * columns are 2 to 5 for tables 1 and 4, 2 to 4 for table 2, and 1 to 2 for table 3.
     */
    private void loadCellText(int index, int column, int table) {
        RowData row = null;
        String digits = null;
        switch (table) {
            case 1:
                row = (RowData) rackRows.get(index);
                switch (column) {
                    case 2:
                        digits = String.valueOf(row.width);
                        break;
                    case 3:
                        digits = String.valueOf(row.height);
                        break;
                    case 4:
                        digits = String.valueOf(row.x);
                        break;
                    case 5:
                        digits = String.valueOf(row.y);
                        break;
                }
                break;
            case 2:
                row = (RowData) totemRows.get(index);
                switch (column) {
                    case 2:
                        digits = String.valueOf(row.width);
                        break;
                    case 3:
                        digits = String.valueOf(row.height);
                        break;
                    case 4:
                        digits = String.valueOf(row.mass);
                        break;
                }
                break;
            case 3:
                row = (RowData) godRows.get(index);
                switch (column) {
                    case 1:
                        digits = String.valueOf(row.x);
                        break;
                    case 2:
                        digits = String.valueOf(row.y);
                        break;
                }
                break;
            case 4:
                row = (RowData) hiddenRackRows.get(index);
                switch (column) {
                    case 2:
                        digits = String.valueOf(row.width);
                        break;
                    case 3:
                        digits = String.valueOf(row.height);
                        break;
                    case 4:
                        digits = String.valueOf(row.x);
                        break;
                    case 5:
                        digits = String.valueOf(row.y);
                        break;
                }
                break;
        }
        inputBuffer = new StringBuffer(digits);
    }

    /**
     * Draws one table row. index is the position in the Counter and row is the screen row. The
     * selection test compares index - firstVisible to selectedRow, so selectedRow counts screen
     * rows. The angle and effect columns are always drawn. The selected editable cell is left out
     * while cellCleared holds.
     */
    private void drawRow(Graphics graphics, int index, int row, int table) {
        RowData cell = null;
        switch (table) {
            case 1:
                cell = (RowData) rackRows.get(index);
                // x is the column origin plus k times the column width plus 3, and y is menuTopY +
                // row * rowHeight. With the initial fields, column 2 of screen row 2 sits at x 2 +
                // 66 + 3 = 71, y 40 + 80 = 120, and effect sits at 2 + 198 + 5 = 205. Anchor 20 is
                // Graphics.TOP | Graphics.LEFT.
                Config.drawText(graphics, String.valueOf(cell.angle), rackLeft + rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                Config.drawText(graphics, String.valueOf(cell.effect), rackLeft + 6 * rackColWidth + 5, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.width), rackLeft + 2 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.width), rackLeft + 2 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 3)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 3) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.height), rackLeft + 3 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.height), rackLeft + 3 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 4)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 4) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.x), rackLeft + 4 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.x), rackLeft + 4 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 5)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 5) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.y), rackLeft + 5 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.y), rackLeft + 5 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
            case 2:
                cell = (RowData) totemRows.get(index);
                // Totem columns use totemLeft and totemColWidth. With the initial values, column 4
                // starts at 15 + 176 + 3 = 194.
                Config.drawText(graphics, String.valueOf(cell.angle), totemLeft + totemColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.width), totemLeft + 2 * totemColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.width), totemLeft + 2 * totemColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 3)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 3) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.height), totemLeft + 3 * totemColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.height), totemLeft + 3 * totemColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 4)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 4) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.mass), totemLeft + 4 * totemColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.mass), totemLeft + 4 * totemColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
            case 3:
                cell = (RowData) godRows.get(index);
                // God rows keep x and y in columns 1 and 2 and effect at column 3, which
                // starts at 14 + 165 + 3 = 182 with the initial values.
                Config.drawText(graphics, String.valueOf(cell.effect), godLeft + godColWidth * 3 + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 1)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 1) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.x), godLeft + godColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.x), godLeft + godColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.y), godLeft + 2 * godColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.y), godLeft + 2 * godColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
            case 4:
                cell = (RowData) hiddenRackRows.get(index);
                Config.drawText(graphics, String.valueOf(cell.angle), rackLeft + rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                Config.drawText(graphics, String.valueOf(cell.effect), rackLeft + 6 * rackColWidth + 5, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.width), rackLeft + 2 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.width), rackLeft + 2 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 3)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 3) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.height), rackLeft + 3 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.height), rackLeft + 3 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 4)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 4) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.x), rackLeft + 4 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.x), rackLeft + 4 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(cellCleared && (index - firstVisible) == selectedRow && selectedCol == 5)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 5) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.y), rackLeft + 5 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.y), rackLeft + 5 * rackColWidth + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
        }
    }

    private void drawCursor(Graphics graphics, int row, int col, int table) {
        // The caret goes after the typed text, measured as the width of '3' times the number of
        // digits.
        int textWidth = Config.font.charWidth('3') * inputBuffer.length();
        int cellX = 0, cellY = 0;
        switch (table) {
            case 1:
                cellX = rackLeft + (col * rackColWidth + 3) + textWidth;
                cellY = (menuTopY + row * rowHeight) - 2;
                // flashCounter 0..4 draws the bright caret and 5..8 the dim one; at 9 nothing is
                // drawn and the counter restarts, a 10-paint cycle.
                if (flashCounter <= 4) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 11591910, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter > 4 && flashCounter <= 8) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 8947848, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter >= 8) {
                    flashCounter = 0;
                    return;
                }
                break;
            case 2:
                cellX = totemLeft + (col * totemColWidth + 3) + textWidth;
                cellY = (menuTopY + row * rowHeight) - 2;
                if (flashCounter <= 4) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 11591910, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter > 4 && flashCounter <= 8) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 8947848, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter >= 8) {
                    flashCounter = 0;
                    return;
                }
                break;
            case 3:
                cellX = godLeft + (col * godColWidth + 3) + textWidth;
                cellY = (menuTopY + row * rowHeight) - 2;
                if (flashCounter <= 4) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 11591910, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter > 4 && flashCounter <= 8) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 8947848, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter >= 8) {
                    flashCounter = 0;
                    return;
                }
                break;
            case 4:
                cellX = rackLeft + (col * rackColWidth + 3) + textWidth;
                cellY = (menuTopY + row * rowHeight) - 2;
                if (flashCounter <= 4) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 11591910, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter > 4 && flashCounter <= 8) {
                    Config.drawText(graphics, "|", cellX, cellY, 20, 8947848, Config.font, true);
                    flashCounter++;
                    return;
                }
                if (flashCounter >= 8) {
                    flashCounter = 0;
                    return;
                }
                break;
        }
    }

    /**
     * 绘制菜单中的一行
     * @param g
     * @param index 行数据下标
     * @param i 屏幕上的行号
     * @param pos 菜单模式
     */
    private void drawMenuItem(Graphics g, int index, int i, int pos) {
        // 绘制类型图形
        switch (pos) {
	    	// 图腾座
	        case 1:
	            RowData data = (RowData) rackRows.get(index);
	            switch (data.type) {
	                case 0:
		                Config.fillRect(g, rackLeft + 2, listTop + i * rowHeight, 20, 20, 0x826BE7);
		                break;
	                case 1:
		                Config.fillCircle(g, rackLeft + 2, listTop + i * rowHeight, 20, 0xE7DC73);
		                break;
	                case 2:
		                Config.fillTriangle(g, rackLeft + 2, listTop + i * rowHeight, rackLeft + 20, listTop + i * rowHeight, rackLeft, listTop + i * rowHeight + 20, 0x9EC99B);
		                break;
	                default:
	                	break;
	            }
	    
	            // Columns 1..6 match the six rackHeaders; column 0 is the type shape drawn
	            // above. Box j sits at rackLeft + j * 33, e.g. j = 2 gives x = 68.
	            for (int j = 1; j < 7; j++) {
	                if (j == selectedCol && i == selectedRow) {
	                    Config.drawRect(g, rackLeft + j * rackColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6); // 选中列高亮绘制
	                    if (caretShown) {
	                    	// 选中列箭头绘制
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, rackLeft + j * rackColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800); // 其它列绘制
	                }
	            }
	    
	            // 选中行时绘制上下箭头
	            if (choosingValue && i == selectedRow) {
	                if (selectedCol == 0) {
	                    Config.drawText(g, "\u2227", rackLeft + selectedCol * rackColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", rackLeft + selectedCol * rackColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (selectedCol == 1 || selectedCol == 6) {
	                    Config.drawText(g, "\u2227", rackLeft + selectedCol * rackColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", rackLeft + selectedCol * rackColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                }
            }
    
            // 绘制行内容
            drawRow(g, index, i, pos);
            break;
            
        	// 图腾块
	        case 2:
	            data = (RowData) totemRows.get(index);
	            switch (data.type) {
	                case 0:
		                Config.fillRect(g, totemLeft, listTop + i * rowHeight, 20, 20, 0x826BE7);
		                break;
	                case 1:
		                Config.fillCircle(g, totemLeft, listTop + i * rowHeight, 20, 0xE7DC73);
		                break;
	                case 2:
		                Config.fillTriangle(g, totemLeft, listTop + i * rowHeight, totemLeft + 20, listTop + i * rowHeight, totemLeft, listTop + i * rowHeight + 20, 0x9EC99B);
		                break;
	                default:
	                	break;
	            }
	    
	            // Columns 1..4 match the four totemHeaders.
	            for (int j = 1; j < 5; j++) {
	                if (j == selectedCol && i == selectedRow) {
	                    Config.drawRect(g, totemLeft + j * totemColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6);
	                    if (caretShown) {
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, totemLeft + j * totemColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800);
	                }
	            }
	    
	            if (choosingValue && i == selectedRow) {
	                if (selectedCol == 0) {
	                    Config.drawText(g, "\u2227", totemLeft + selectedCol * totemColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", totemLeft + selectedCol * totemColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (selectedCol == 1) {
	                    Config.drawText(g, "\u2227", totemLeft + selectedCol * totemColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", totemLeft + selectedCol * totemColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                }
            }
            
            drawRow(g, index, i, pos);
            break;
            
        	// 神灵
	        case 3:
	            RowData god = (RowData) godRows.get(index);
	            switch (god.type) {
	                case 0:
		                // The clip is reset to the full screen before the god icon is drawn.
		                g.setClip(0, 0, 240, 320);
		                g.drawImage(star1Image, godLeft, listTop + i * rowHeight, Graphics.TOP | Graphics.LEFT);
		                break;
	                case 1:
		                g.setClip(0, 0, 240, 320);
		                g.drawImage(star2Image, godLeft, listTop + i * rowHeight, Graphics.TOP | Graphics.LEFT);
		                break;
	                default:
	                	break;
	            }
	
	            // Columns 1..3 match the three godHeaders.
	            for (int j = 1; j < 4; j++) {
	                if (j == selectedCol && i == selectedRow) {
	                    Config.drawRect(g, godLeft + j * godColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6); // 绘制行框
	                    if (caretShown) {
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, godLeft + j * godColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800); // 绘制行框
	                }
	            }
	    
	            if (choosingValue && i == selectedRow) {
	                if (selectedCol == 0) {
	                    Config.drawText(g, "\u2227", godLeft + selectedCol * godColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", godLeft + selectedCol * godColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (selectedCol == 3) {
	                    Config.drawText(g, "\u2227", godLeft + selectedCol * godColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", godLeft + selectedCol * godColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                }
            }
            
            drawRow(g, index, i, pos);
            break;
            
        	// 隐藏图腾座
	        case 4:
	            data = (RowData) hiddenRackRows.get(index);
	            switch (data.type) {
	                case 0:
		                Config.fillRect(g, rackLeft + 2, listTop + i * rowHeight, 20, 20, 0x826BE7);
		                break;
	                case 1:
		                Config.fillCircle(g, rackLeft + 2, listTop + i * rowHeight, 20, 0xE7DC73);
		                break;
	                case 2:
		                Config.fillTriangle(g, rackLeft + 2, listTop + i * rowHeight, rackLeft + 20, listTop + i * rowHeight, rackLeft, listTop + i * rowHeight + 20, 0x9EC99B);
		                break;
	                default:
	                	break;
	            }
	    
	            for (int j = 1; j < 7; j++) {
	                if (j == selectedCol && i == selectedRow) {
	                    Config.drawRect(g, rackLeft + j * rackColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6); // 选中列高亮绘制
	                    if (caretShown) {
	                    	// 选中列箭头绘制
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, rackLeft + j * rackColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800); // 其它列绘制
	                }
	            }
	    
	            // 选中行时绘制上下箭头
	            if (choosingValue && i == selectedRow) {
	                if (selectedCol == 0) {
	                    Config.drawText(g, "\u2227", rackLeft + selectedCol * rackColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", rackLeft + selectedCol * rackColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (selectedCol == 1 || selectedCol == 6) {
	                    Config.drawText(g, "\u2227", rackLeft + selectedCol * rackColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawText(g, "\u2228", rackLeft + selectedCol * rackColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                }
            }
    
            // 绘制行内容
            drawRow(g, index, i, pos);
            break;

	        default:
	        	break;
        }

    }
    
    /**
     * 绘制编辑器表格 
     * @param g
     * @param pos 编辑器页
     */
    private void paintEditorTable(Graphics g, int pos) {    	
    	// 背景图片
    	g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    	
    	// 绘制菜单高亮选中
    	Config.fillRect(g, 0, listTop - 5 + selectedRow * rowHeight, 240, 30, 0x888888);

	    int rows = 0;
	    // 绘制表头与各行
	    switch (pos) {
	    	// 图腾座选择
	        case 1:
	            for (int j = 0; j < 6; j++) {
		            // Headers are centred (TOP | HCENTER) one column width apart, starting at x 20
		            // plus one width.
		            Config.drawText(g, rackHeaders[j], 20 + (j + 1) * rackColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = rackRows.size; // 获得行数
	            if (rows != 0) {
	                // Column 0 (type) gets its own highlight behind the shape icon.
	                if (selectedCol == 0) {
	                    Config.fillRect(g, rackLeft - 5, listTop - 5 + selectedRow * rowHeight, 32, 30, 0xB0E0E6);
	                }
	
	                int screenRow = 0;
	                // Data rows start at firstVisible while screen rows start at 0, so screen row = i
	                // - firstVisible.
	                for (int i = firstVisible; i < rows; i++) {
	                    drawMenuItem(g, i, screenRow++, pos);
	                }
	            }
	            break;
	            
	        // 图腾块选择
	        case 2:
	            for (int j = 0; j < 4; j++) {
		            Config.drawText(g, totemHeaders[j], 32 + (j + 1) * totemColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = totemRows.size; // 获得行数
	            if (rows != 0) {
	                if (selectedCol == 0) {
	                    Config.fillRect(g, totemLeft - 5, listTop - 5 + selectedRow * rowHeight, 30, 30, 0xB0E0E6);
	                }
	
	                int screenRow = 0;
	                for (int i = firstVisible; i < rows; i++) {
	                    drawMenuItem(g, i, screenRow++, pos);
	                }
	            }
	            break;
	            
	        // 神灵选择
	        case 3:
	            for (int j = 0; j < 3; j++) {
		            Config.drawText(g, godHeaders[j], 32 + (j + 1) * godColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = godRows.size; // 获得行数
	            if (rows != 0) {
	                if (selectedCol == 0) {
	                    Config.fillRect(g, godLeft - 5, listTop - 5 + selectedRow * rowHeight, 30, 30, 0xB0E0E6);
	                }
	
	                int screenRow = 0;
	                for (int i = firstVisible; i < rows; i++) {
	                    drawMenuItem(g, i, screenRow++, pos);
	                }
	            }
	            break;
	            
	        // 隐藏图腾座选择
	        case 4:
	            for (int j = 0; j < 6; j++) {
		            Config.drawText(g, rackHeaders[j], 20 + (j + 1) * rackColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = hiddenRackRows.size; // 获得行数
	            if (rows != 0) {
	                if (selectedCol == 0) {
	                    Config.fillRect(g, rackLeft - 5, listTop - 5 + selectedRow * rowHeight, 32, 30, 0xB0E0E6);
	                }
	
	                int screenRow = 0;
	                for (int i = firstVisible; i < rows; i++) {
	                    drawMenuItem(g, i, screenRow++, pos);
	                }
	            }
	            break;

	        default:
	        	break;
	    }
   	
    	// 菜单软键
	    Config.drawText(g, "\u83dc\u5355", 237, 317, Graphics.BOTTOM | Graphics.RIGHT, 0xFFFF00, Config.font, true);
    }

    /** ********** SM菜单界面选项 ********** **/
    // 为指定模式添加一行默认数据
    private void addRow(int type) {
        RowData rd = null;
        
        switch (type) {
    	// 图腾座
        case 1:
            // The callers add at most nine rows per table.
            rd = new RowData(0, 0, 20, 20, 0, 0, 20);
            rackRows.add(rd);
        	break;
        // 图腾块
        case 2:
            rd = new RowData(0, 0, 20, 20, 30);
            totemRows.add(rd);
        	break;
        // 神灵
        case 3:
        	rd = new RowData(0, 0, 0, 20);
        	godRows.add(rd);
        	break;
    	// 隐藏图腾座
        case 4:
            rd = new RowData(0, 0, 20, 20, 0, 0, 20);
            hiddenRackRows.add(rd);
        	break;
        default:
        	break;
    	}
    }

    /**
     * SM菜单设置区域
     * @param mode 菜单模式
     * @param log 行下标
     * @param index 列
     * @param num 新值
     */
    private void setItemField(int mode, int log, int index, int num) {
        RowData rd = null;

        switch (mode) {
            case 1:
                rd = (RowData) rackRows.get(log); // 获取item基本信息
                break;
            case 2:
                rd = (RowData) totemRows.get(log);
                break;
            case 3:
                rd = (RowData) godRows.get(log);
                break;
            case 4:
            	rd = (RowData) hiddenRackRows.get(log);
            	break;
            default:
            	break;
        }

        // Column meaning depends on the table: god rows use 1 x, 2 y and 3 effect; racks and
        // hidden racks use 4 x, 5 y and 6 effect; totems use 4 mass.
        switch (index) {
            case 0:
                rd.type = num;
                break;
            case 1:
                if (mode == 3) {
                    rd.x = num;
                } else {
                    rd.angle = num;
                }
                break;
            case 2:
                if (mode == 3) {
                    rd.y = num;
                } else {
                    rd.width = num;
                }
                break;
            case 3:
                if (mode == 3) {
                    rd.effect = num;
                } else {
                    rd.height = num;
                }
                break;
            case 4:
                if (mode != 1 && mode != 4) {
                    rd.mass = num;
                } else {
                    rd.x = num;
                }
                break;
            case 5:
                rd.y = num;
                break;
            case 6:
                rd.effect = num;
                break;
            default:
            	break;
        }
    }

    // 驱魔咒：驱除所有神灵
    private void removeGods() {
        // Exorcism removes every remaining god, so collide finds none afterwards.
        gods.clear();
    }

    // 时控术：缩短倒计时
    private static void shortenCountdown() {
        // Starts at 8000, so calls give 5000, then 2000, then stay at 2000. timeLimit is static,
        // so the reduction survives a new canvas.
        timeLimit -= 3000;
        if (timeLimit <= 2000) {
            timeLimit = 2000;
        }
    }

    // 返回删除指定行后的数据副本
    private static short[][] withoutRow(int index) {
        // Copy without the given row: 5 rows and index 1 keep rows 0, 2, 3 and 4.
        short[][] hintData = new short[Config.moverData.length - 1][7];
        // left
        for (int row = 0; row < index; row++) {
            System.arraycopy(Config.moverData[row], 0, hintData[row], 0, 7);
        }
        // right
        if (index < Config.moverData.length - 1) {
            for (int row = index + 1; row < Config.moverData.length; row++) {
                System.arraycopy(Config.moverData[row], 0, hintData[row - 1], 0, 7);
            }
        }
        return hintData;
    }

    // 返回删除指定精灵后的精灵队列副本
    private PageCell[] removeSprite(int index) {
        // Same shape as withoutRow; e.g. 3 totems, index 2: the first copy takes totems 0 and 1, and
        // the second is skipped since 2 is not below 2.
        PageCell[] newSet = new PageCell[totems.length - 1];
        System.arraycopy(totems, 0, newSet, 0, index);
        if (index < newSet.length) {
            System.arraycopy(totems, index + 1, newSet, index, newSet.length - index);
        }
        return newSet;
    }

    // 添加网子
    private static void addNetSprite() {
        // A 240x10 static box spanning the play width, placed at y 294.
        PageCell s = new NetSprite("net", new Vector2(240.0F, 10.0F));
        s.selected = true;
        s.setPosition(120.0F, 294.0F);
        board.add(s);
        // netSprite keeps only the latest net, so removeNetSprite removes that one; an earlier net
        // stays in board.
        netSprite = s;
        // Counting the net as spawned keeps targetIndex on the next hung totem, which is added
        // after the net.
        spawnedCount++;
    }

    // 删除网子
    public static final void removeNetSprite() {
        // Also lowers targetIndex, which addNetSprite never raised.
        board.remove(netSprite);
        spawnedCount--;
        targetIndex--;
    }

    /** ********** 得分机制 ********** **/
    // 得分刷新
    private void computeScore() {

        // 轮次得分
        rankScore = (levelIndex % barUnit + 1) * 10;

        //时间奖励
        //小于20s满分, 20-50s递减, 大于50s不更新
        playSeconds = (System.currentTimeMillis() - levelStartTime - pauseTime) / 1000L;
        // With barUnit 10, rankScore is (levelIndex % 10 + 1) * 10, so level 13 gives 40. Play
        // time excludes pauses: under 20 s scores 100, 20..50 s scores 90 minus 3 per second (30 s
        // gives 60), and over 50 s leaves the 0 that resetState set.
        if (playSeconds < 20L) {
            timeScore = barUnit * 10;
        } else if (playSeconds <= 50L) {
            // At 20 s this drops from barUnit * 10 to (barUnit - 1) * 10; e.g. barUnit 5 at
            // 30 s gives 40 - 30 = 10.
            timeScore = (int) ((barUnit - 1) * 10 - (playSeconds - 20L) * 3L);
        }

        //组合奖励
        godScore = typeThreeHits * 10 + typeFourHits * 30 + typeFiveHits * 20;

        //本轮得分
        levelScore = rankScore + timeScore + godScore;
    }

    // 累加至totalScore
    private void addToTotal() {
        totalScore += levelScore;
    }

    /** ********** 音乐 ********** **/
    // 加载MIDI音乐
    private void loadMidi(String path) {
        try {
            // On failure the exception is printed and mediaPlayer keeps its previous value.
            mediaPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开启音乐
    private void startMusic() {
        try {
            if (mediaPlayer != null) {
                // Loop count -1 repeats the MIDI until it is stopped.
                mediaPlayer.setLoopCount(-1);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭音乐
    private void stopMusic() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.close();
            }
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** ********** 资源操作接口 ********** **/
    // 初始化资源
    private void initResources() {
        // Buffers for the play frame and for the 240x240 panel used by the skill and score
        // screens.
        bufferImage = Image.createImage(240, 320);
        bufferGraphics = bufferImage.getGraphics();
        backImage = Image.createImage(240, 240);
        backGraphics = backImage.getGraphics();

		for (int i = 0; i < 4; i++) {
			// Math.abs of nextInt() % 2 gives 0 or 1, picking one of the two figure kinds.
			int manIndex = Math.abs(rand.nextInt() % 2);
			manSprites[i] = new FireworkSprite(man_dat_path[manIndex], man_path[manIndex]);
		}
		for (int i = 0; i < 5; i++) {
			// rocketSprites is static, so this replaces the sprites seen by every canvas; releaseResources
			// clears them the same way.
			rocketSprites[i] = new FireworkSprite("/res/firework.dat", "/res/firework1.png");
		}
		for (int i = 0; i < 3; i++) {
			sparkSprites[i] = new FireworkSprite("/res/firework.dat", "/res/firework1.png");
		}
    }
    
    // 开启音乐
    public final void enableMusic() {
    	// Only sets the flag; openMenu starts the music.
    	musicOn = true;
    }

    // 释放资源
    private void releaseResources() {
        // Drops everything initResources allocated; beginPlay allocates it again.
        bufferImage = null;
        bufferGraphics = null;
        backImage = null;
        backGraphics = null;

		for (int i = 0; i < 4; i++) {
			manSprites[i] = null;
		}
		for (int i = 0; i < 5; i++) {
			rocketSprites[i] = null;
		}
		for (int i = 0; i < 3; i++) {
			sparkSprites[i] = null;
		}
		// 建议内存Garbage Collection
        System.gc();
    }

    // 根据解锁关卡设置可选关卡标志
    private static void applyUnlocks() {
        int index;
        if (keyBytes != null) {
            //第一页9个关卡
            for (index = 2; index < 11; index++) {
                if (keyBytes[index] == 1) {
                    Config.unlocked[0][index] = true;
                }
            }
            //第二页9个关卡
            for (index = 12; index < 21; index++) {
                if (keyBytes[index] == 1) {
                    Config.unlocked[1][index] = true;
                }
            }
            //第三页9个关卡
            for (index = 22; index < 31; index++) {
                if (keyBytes[index] == 1) {
                    Config.unlocked[2][index] = true;
                }
            }
        }
    }

    // 检测触点所在的按钮
    private void hitTestButtons(int pX, int pY) {
        // Rects are tested in order and the first hit wins: 0..3 are up, down, left and right; 5
        // the right soft key; 4 the left soft key; 7 fire; 6 and 8 the skill key.
        if (Config.hitTest(pX, pY, Config.buttonRects[0][0], Config.buttonRects[0][1], Config.buttonRects[0][2], Config.buttonRects[0][3])) {
            action = -1;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[1][0], Config.buttonRects[1][1], Config.buttonRects[1][2], Config.buttonRects[1][3])) {
            action = -2;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[2][0], Config.buttonRects[2][1], Config.buttonRects[2][2], Config.buttonRects[2][3])) {
            action = -3;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[3][0], Config.buttonRects[3][1], Config.buttonRects[3][2], Config.buttonRects[3][3])) {
            action = -4;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[5][0], Config.buttonRects[5][1], Config.buttonRects[5][2], Config.buttonRects[5][3])) {
            action = -7;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[4][0], Config.buttonRects[4][1], Config.buttonRects[4][2], Config.buttonRects[4][3])) {
            action = -6;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[7][0], Config.buttonRects[7][1], Config.buttonRects[7][2], Config.buttonRects[7][3])) {
            action = -5;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[6][0], Config.buttonRects[6][1], Config.buttonRects[6][2], Config.buttonRects[6][3])) {
            // Rects 6 and 8 both map to the same action KEY_STAR.
            action = KEY_STAR;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[8][0], Config.buttonRects[8][1], Config.buttonRects[8][2], Config.buttonRects[8][3])) {
            action = KEY_STAR;
        }
    }
}
