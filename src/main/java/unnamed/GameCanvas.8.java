package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import main.GameMidlet;

/**
 * This canvas keeps one integer state in gameState. It turns stored input actions into state
 * changes, loads and drops image groups for each screen, and animates slides between screens.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public Engine game = null;
    public static int frameDelay2 = 120;
    public static int counter = 0;
    public long startTime = 0L;
    public long elapsedTime = 0L;
    private boolean stateFlag = false;
    public static int baseIndex = 0;
    public static int currentScreen = 0;

    public static int activeCount;

    public static int fireCount = 0;

    private static int chapterIndex;
    private FireworkSprite sunriseSprite;
    private boolean ended;

    private int[] slotValues = new int[10];

    private int[] colors = new int[]{0x9DC6B2, 0x2E9465};
    private boolean hasMedia;
    public Player mediaPlayer;
    private boolean initialized = false;
    private int action = 0;
    private boolean keyHeld = false;
    public static boolean exitRequested = false;
    private boolean rightHeld = false;
    private boolean showHint = false;
    public static byte gameState = 0;
    private boolean blinking = false;
    public GameRecord gameLoop;
    private Image bufferImage = null;
    private Image backImage = null;
    private boolean fadingOut;
    private boolean fadingIn;
    private boolean ready = false;
    private boolean paused;
    private boolean aiming;
    private boolean canAdvance;
    public static byte currentLevel;
    private boolean keyRight = false;
    /**
     * This is 320 minus three unit widths.
     */
    private int bannerX = 320 - (Config.unitWidth * 3);
    private Counter ballPicker = new Counter();
    private Counter blockPicker = new Counter();
    private Counter hintRows = new Counter();
    private Counter penaltyRows = new Counter();
    public static byte screenState;
    private ByteArrayInputStream dataStream;
    private DataInputStream dataInput;
    private static boolean finishing;
    public OptionsForm optionsForm;
    private boolean loadPending;
    private boolean shrinking;
    private boolean actionPending;
    private boolean blink = true;
    public static boolean needsRepaint;
    private int blinkTick;
    private int nextState;
    public static int slideX;
    public static int slideTarget;
    public static byte slideTargetState;
    public static int slideDirection;
    private boolean stopped;
    private int dragMode;
    private int dragOriginX;
    private int slideOffsetA;
    private int dragOriginY;
    private int slideOffset;
    private int dragSign;
    private Image slideFrom = null;
    private Image slideTo = null;
    public Image iconOn;
    public Image iconOff;
    public Image iconExtra;
    public Image background;
    public Image backgroundImage;
    public Image[] icons = new Image[5];
    public Image[] ballImages = new Image[6];
    private Image[] arrowImages = new Image[2];
    private Image[] blockImages = new Image[3];
    private Image titleImage;
    private Image cursorImage;
    private Image menu5Image;
    private Image menu5SubImage;
    private Image leftButton;
    private Image rightButton;
    private Image winImage;
    private Image loseImage;
    private Image menuBackground;
    private Image[] themeImages = new Image[3];
    private Image taskDone1;
    private Image taskUndone1;
    private Image taskDone2;
    private Image taskUndone2;
    private Image downImage;
    private Image upImage;
    private Image leftImage;
    private Image rightImage;
    private Image selectImage;
    private Image helpImage;
    private Image lockImage;
    private Image difficultyImage;
    private Image difficulty1Image;
    private Image difficulty2Image;
    private Image difficulty3Image;
    public static Image slideImage;
    public static Image menu4Image;
    private Image[] tutorial1Images = new Image[3];
    private Image[] tutorial2Images = new Image[3];
    public Image[] cloudImages = new Image[4];
    public Image[] buttonImages = new Image[3];
    private Image mapUpImage = null;
    private Image godImage = null;
    private Image skillImage = null;
    public Image[] skillImages = new Image[4];
    private Image menu6Image1;
    private Image menu6Image2;
    private Image sunBackImage = null;
    public Image pendingImage = null;
    /**
     * Set by hideNotify and cleared by the first tap afterwards.
     */
    public boolean idle = false;

    // Reads up to four tables of 7-short records; the last two are optional
    private void loadData(byte[] data) {
        this.dataStream = new ByteArrayInputStream(data);
        this.dataInput = new DataInputStream(this.dataStream);
        try {
            int length = 0;
            int length0 = this.dataInput.available();
            int len0 = this.dataInput.readInt();
            // Each header counts shorts, not records. A value of 21 gives 3 records, and any
            // shorts past a multiple of 7 are not read by this loop.
            Config.firstEntries = new short[len0 / 7][7];
            for (int i = 0; i < len0 / 7; i++) {
                for (int j = 0; j < 7; j++) {
                    Config.firstEntries[i][j] = this.dataInput.readShort();
                }
            }
            int len1 = this.dataInput.readInt();
            Config.secondEntries = new short[len1 / 7][7];
            for (int i = 0; i < len1 / 7; i++) {
                for (int j = 0; j < 7; j++) {
                    Config.secondEntries[i][j] = this.dataInput.readShort();
                }
            }

            // The header is the byte count at entry; the first two tables used 8 header bytes plus
            // 2 bytes per short. With 100 bytes, len0 = 14 and len1 = 21, 8 + 28 + 42 = 78, so 22
            // bytes remain and a third table is read.
            if (length0 - len0 * 2 - len1 * 2 - 8 > 0) {
                length = this.dataInput.readInt();
                Config.thirdEntries = new short[length / 7][7];
                for (int i = 0; i < length / 7; i++) {
                    for (int j = 0; j < 7; j++) {
                        Config.thirdEntries[i][j] = this.dataInput.readShort();
                    }
                }
            }

            // This also subtracts the third table and its 4-byte header. When no third table was
            // read, length is 0 and this test is stricter than the one above, so a fourth table is
            // never read without a third.
            if (length0 - len0 * 2 - len1 * 2 - length * 2 - 12 > 0) {
                int len3 = this.dataInput.readInt();
                for (int i = 0; i < len3 / 7; i++) {
                    for (int j = 0; j < 7; j++) {
                        // Config.fourthEntries is filled in place and not allocated here, so it
                        // must already hold at least len3 / 7 rows of 7.
                        Config.fourthEntries[i][j] = this.dataInput.readShort();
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
     * exitRequested is true while the canvas is shown and false after hideNotify.
     */
    public final void showNotify() {
        exitRequested = true;
        repaint();
    }

    /**
     * startTime and idle are read by pointerPressed when play comes back.
     */
    public final void hideNotify() {
        startTime = System.currentTimeMillis();
        exitRequested = false;
        idle = true;
        if (mediaPlayer != null && initialized) {
            try {
                mediaPlayer.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * It runs only when an action is pending. The menu assets and music load once per loadPending.
     * The screen waits in state 13 while the background slides in, and then moves to state 1.
     */
    private void openMenu() {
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
                // Music starts here only after the player has been initialized, because hideNotify
                // and pointerPressed use the same flag.
                if (initialized) {
                    startMusic();
                }
                loadPending = false;
            }
            sunBackImage = null;
            sunriseSprite = null;
            ready = false;
            gameState = 13;
            needsRepaint = true;
            slideDirection = 1;
            startSlide(
                    backgroundImage, 240, Config.positions[0][0][1], (byte) 1);
        }
    }

    /**
     * While idle, the first tap only resumes: it is not hit-tested. In state 31 it quits instead.
     */
    public final void pointerPressed(int x, int y) {
        if (idle) {
            // elapsedTime is the time spent hidden, measured from the startTime set in hideNotify.
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
            this.idle = false;
            this.showNotify();
            if (gameState == 31) {
                GameMidlet.quitApp();
                return;
            }
            if (this.mediaPlayer != null && this.initialized) {
                try {
                    // Stopping first puts the player in a known state before start is called again
                    // to resume the music stopped in hideNotify.
                    mediaPlayer.stop();
                    this.mediaPlayer.start();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            this.hitTestButtons(x, y);
            return;
        }
    }

    /**
     * States without a case drop the action. States 3 and 12 share one handler.
     */
    private void dispatchState() {
        switch (gameState) {
            case 0:
                openMenu();
                break;
            case 1:
                moveSelection();
                break;
            case 3:
                handleKeyAction();
                break;
            case 5:
                handleInput();
                break;
            case 6:
                updateStageKeys();
                break;
            case 11:
                updateDetailKeys();
                break;
            case 12:
                handleKeyAction();
                break;
            case 15:
                this.game.handleAction(this.action);
                break;
            case 16:
                updateCountdownKeys();
                break;
            case 17:
                updateBackKeys();
                break;
            case 18:
                updateSelectKeys();
                break;
            case 19:
                updateToggleKeys();
                break;
            case 22:
                handleKey(action);
                break;
            case 30:
                handleSettingsAction();
                break;
            case 31:
                handleExitAction();
                break;
        }
        // Clearing the action after each dispatch means a key or tap is handled once only.
        this.action = 0;
    }

    private void handleSettingsAction() {
        switch (action) {
            default:
                return;
            // -7 goes back to state 1 and resumes music, and -6 moves to exit state 31 with music
            // stopped.
            case -7:
                gameState = 1;
                if (initialized) {
                    this.startMusic();
                }
                return;
            case -6:
                gameState = 31;
                stopMusic();
                return;
        }
    }

    /**
     * Both exits save the record before quitting, and -6 also calls link first. Other actions
     * leave the state unchanged.
     */
    private void handleExitAction() {
        switch (action) {
            case -7:
                if (pendingImage != null) {
                    pendingImage = null;
                }
                gameLoop.save();
                GameMidlet.quitApp();
                break;
            case -6:
                if (pendingImage != null) {
                    pendingImage = null;
                }
                gameLoop.save();
                GameMidlet.instance.link();
                GameMidlet.quitApp();
                break;
        }
    }

    /**
     * Each group replaces only the fields it names; images from other groups stay loaded until
     * unloadGroup drops them.
     */
    private void loadGroup(int group) {
        switch (group) {
            case 1:
                this.backgroundImage = Config.loadImage("menu0");
                for (int i = 0; i < this.icons.length; i++) {
                    this.icons[i] = Config.loadImage("menu" + (i + 1));
                }
                return;
            case 3:
                menu4Image = Config.loadImage("menu4-0");
                this.ballImages[0] = Config.loadImage("menu4-1");
                this.ballImages[1] = Config.loadImage("menu4-2");
                this.ballImages[2] = Config.loadImage("menu4-3");
                this.ballImages[3] = Config.loadImage("menu4-4");
                this.ballImages[4] = Config.loadImage("menu4-5");
                this.menuBackground = Config.loadImage("back08");
                this.difficultyImage = Config.loadImage("difficulty");
                this.difficulty1Image = Config.loadImage("difficulty1");
                this.difficulty2Image = Config.loadImage("difficulty2");
                this.difficulty3Image = Config.loadImage("difficulty3");
                iconOn = Config.loadImage("star1");
                iconOff = Config.loadImage("star2");
                iconExtra = Config.loadImage("star3");
                return;
            case 4:
                menu5Image = Config.loadImage("menu5-0");
                this.arrowImages[0] = Config.loadImage("menu5-1");
                this.arrowImages[1] = Config.loadImage("menu5-2");
                menu5SubImage = Config.loadImage("menu5-1-0");
                this.blockImages[0] = Config.loadImage("menu5-1-1");
                this.blockImages[1] = Config.loadImage("menu5-1-2");
                this.blockImages[2] = Config.loadImage("menu5-1-3");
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
                // Groups 8, 9 and 10 load the same set, apart from mapUpImage and whether button
                // or cloud images come in.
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
                iconOn = Config.loadImage("star1");
                iconOff = Config.loadImage("star2");
                iconExtra = Config.loadImage("star3");
                mapUpImage = Config.loadImage("back06");
                godImage = Config.loadImage("god");
                skillImage = Config.loadImage("skill");
                for (int i = 0; i < 4; i++) {
                    skillImages[i] = Config.loadImage("skill0" + (i + 1));
                }
                return;
            case 9:
                for (int i = 0; i < this.buttonImages.length; i++) {
                    this.buttonImages[i] = Config.loadImage("back01-f0" + (i + 1));
                }
                winImage = Config.loadImage("win");
                loseImage = Config.loadImage("lose");
                iconOn = Config.loadImage("star1");
                iconOff = Config.loadImage("star2");
                iconExtra = Config.loadImage("star3");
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
                iconOn = Config.loadImage("star1");
                iconOff = Config.loadImage("star2");
                iconExtra = Config.loadImage("star3");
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

    /**
     * Group numbers must match loadGroup. Groups 3, 8, 9 and 10 all clear the shared star icons,
     * and 3 and 5 share the difficulty images, so unloading one group also removes images another
     * loaded group uses.
     */
    private void unloadGroup(int group) {
        switch (group) {
            case 1:
                this.backgroundImage = null;
                for (int i = 0; i < this.icons.length; i++) {
                    this.icons[i] = null;
                }
                break;
            case 3:
                menu4Image = null;
                this.ballImages[0] = null;
                this.ballImages[1] = null;
                this.ballImages[2] = null;
                this.ballImages[3] = null;
                this.ballImages[4] = null;
                this.ballImages[5] = null;
                this.menuBackground = null;
                this.difficultyImage = null;
                this.difficulty1Image = null;
                this.difficulty2Image = null;
                this.difficulty3Image = null;
                iconOn = null;
                iconOff = null;
                iconExtra = null;
                break;
            case 4:
                menu5Image = null;
                this.arrowImages[0] = null;
                this.arrowImages[1] = null;
                menu5SubImage = null;
                this.blockImages[0] = null;
                this.blockImages[1] = null;
                this.blockImages[2] = null;
                break;
            case 5:
                this.difficultyImage = null;
                this.difficulty1Image = null;
                this.difficulty2Image = null;
                this.difficulty3Image = null;
                break;
            // Besides its own images, this group also clears the tutorial images of groups 15 and
            // 16.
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
                iconOn = null;
                iconOff = null;
                iconExtra = null;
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
                iconOn = null;
                iconOff = null;
                iconExtra = null;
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
                iconOn = null;
                iconOff = null;
                iconExtra = null;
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
        // Called after the references are dropped so the released images can be collected before
        // the next group loads.
        System.gc();
    }

    /**
     * These group numbers are separate from the image groups. Group 4 drops every data table, so
     * loadData has to run again before they are read.
     */
    public final void clearState(int group) {
        switch (group) {
            case 1:
                optionsForm = null;
                break;
            case 3:
                ballPicker.reset();
                blockPicker.reset();
                hintRows.reset();
                penaltyRows.reset();
                break;
            case 4:
                Config.firstEntries = null;
                Config.secondEntries = null;
                Config.thirdEntries = null;
                Config.fourthEntries = null;
                break;
        }
    }

    /**
     * This only records the slide. updateSlide moves it with slideDirection, which the caller sets
     * beforehand.
     */
    public static final void startSlide(Image image, int startX, int targetX, byte targetState) {
        slideImage = image;
        slideX = startX;
        slideTarget = targetX;
        slideTargetState = targetState;
    }

    /**
     * A slide overshoots by one 80-pixel step and then returns to 0. With direction 1 from 240 it
     * goes 160, 80, 0, -80, then 0 and ends. With direction 2 from 240 it is at 320 after one
     * step, which is already past 80, so it comes back 240, 160, 80, 0.
     */
    private void updateSlide() {
        switch (slideDirection) {
            case 1:
                if (!shrinking) {
                    slideX -= 80;
                    if (slideX <= -80) {
                        shrinking = true;
                    }
                } else {
                    slideX += 80;
                    if (slideX >= 0) {
                        slideX = 0;
                        shrinking = false;
                        needsRepaint = false;
                        // The finished slide's target goes to a different field depending on
                        // state: in state 6 it sets screenState, in state 5 it sets currentLevel,
                        // and gameState stays as it is.
                        if (gameState == 6) {
                            screenState = slideTargetState;
                            return;
                        }
                        if (gameState == 5) {
                            currentLevel = slideTargetState;
                            return;
                        }
                        gameState = slideTargetState; //此处结束动画进行跳转
                    }
                }
                break;
            case 2:
                if (!shrinking) {
                    slideX += 80;
                    if (slideX >= 80) {
                        shrinking = true;
                    }
                } else {
                    slideX -= 80;
                    if (slideX <= 0) {
                        slideX = 0;
                        shrinking = false;
                        needsRepaint = false;
                        if (gameState == 6) {
                            screenState = slideTargetState;
                            return;
                        }
                        if (gameState == 5) {
                            currentLevel = slideTargetState;
                            return;
                        }
                        gameState = slideTargetState;
                    }
                }
                break;
        }
    }

    /**
     * This runs an 8-tick cycle. On ticks 1-2 the blink is off, on 3-4 on, on 5-6 off, and tick 7
     * changes nothing. On tick 8 the blink turns on, the counter resets and the pending state
     * fires.
     */
    private void updateBlink() {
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
            // States 15 and 16 only clear stopped. handleNextState has no case for them.
            if (this.nextState == 15 || this.nextState == 16) {
                this.stopped = false;
                return;
            }
            handleNextState(this.nextState);
        }
    }

    /**
     * States 1-14 map to menu action state - 1, and 17 and 18 map to 14 and 15. Each menu action
     * number is used only once.
     */
    private void handleNextState(int state) {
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
                // State 19 opens the settings state 30 and stops the player without releasing it.
                gameState = 30;
                stopPlayer();
                break;
        }
    }

    /**
     * The parameters shadow fields of the same names, so the assignments below need this.
     */
    private void setSlideOffsets(int dragOriginX, int slideOffsetA, int dragOriginY, int slideOffset) {
        switch (dragMode) {
            case 1:
                this.slideFrom = themeImages[chapterIndex];
                switch (dragSign) {
                    case 1:
                        // chapterIndex is static and wraps over 0..2 to match the three theme
                        // images. Moving forward from 2 gives 0, and moving back from 0 gives 2.
                        chapterIndex = ++chapterIndex <= 2 ? chapterIndex : 0;
                        this.slideTo = themeImages[chapterIndex];
                        break;
                    case 2:
                        chapterIndex = --chapterIndex >= 0 ? chapterIndex : 2;
                        this.slideTo = themeImages[chapterIndex];
                        break;
                }
                break;
            // Modes 2 and 3 pick the same pair; dragSign only chooses which image slides out and
            // which slides in.
            case 2:
                switch (dragSign) {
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
                switch (dragSign) {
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
        // These are stored whatever dragMode is, including modes with no case above.
        this.dragOriginX = dragOriginX;
        this.slideOffsetA = slideOffsetA;
        this.dragOriginY = dragOriginY;
        this.slideOffset = slideOffset;
    }
}
