package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// This file is one section of the GameCanvas class. It covers the slide and state updates, the
// game loop, the cell table setup and the drawing of table rows and cursors. Members used here
// that live in other sections:
// private final void updateGame()
// private void handleKey(byte key)
// private void updateLogic()
// private void updateDisplay()
// private void performAction()
// private void setItemField(int index, int row, int col, int value)
// private void updateEffects()
// private static void decreaseFrameDelay()
// private static void addNetSprite()
public final class GameCanvas extends Canvas implements Runnable {
    public Engine game = null;
    public static int counter = 0;
    public long startTime = 0;
    private PageCell[] items = null;
    private static int bonusCount = 0;
    private static int cursorRow, chapterIndex;
    public static int bestScore;
    /**
     * Indexed by chapterIndex in updateState to pick the value passed to handleKey.
     */
    private byte[] stepTable = new byte[]{0, 1, 2};
    private long frameStart = 0, frameTime = 0;
    public static boolean exitRequested = false;
    public static boolean stopped2 = false;
    public static byte gameState = 0;
    private boolean blinking = false;
    private int blinkTimer = 0;
    private static byte lastChoice;
    private int attempts = 0;
    private int lives = 0;
    private int fadeLevel;
    private boolean fadingOut;
    private boolean fadingIn;
    private long pauseStart;
    private long elapsedTime2;
    private long pauseTime;
    private boolean paused;
    private boolean aiming;
    private boolean canAdvance;
    private boolean lapDone;
    private boolean level0Unlocked;
    private boolean finished;
    private static StringBuffer inputBuffer;
    private static int flashCounter = 0;
    private int selectedRow = 0, selectedCol = 0;
    /**
     * Column origins for drawRow and drawCursor: colTwoX for tables 1 and 4, colOneX for table 2,
     * and colThreeX for table 3.
     */
    private int colOneX = 15, colTwoX = 2, colThreeX = 14;
    private int menuTopY = 40;
    /**
     * colWidthA goes with colTwoX, colWidthB with colOneX, and colWidthC with colThreeX.
     */
    private int colWidthB = 44, colWidthC = 55, colWidthA = 33;
    private int rowHeight = 40;
    private int firstVisible;
    private boolean editing = false, confirming = false, cancelled = false, hasSelection = false, keyRight = false;
    private int bannerX = 320 - Config.spacing * 3;
    private Counter ballPicker = new Counter(), blockPicker = new Counter(),
            hintRows = new Counter(), penaltyRows = new Counter();
    /**
     * Set by parseCounter. While zeroPadFlag is 1, drawRow prefixes "0" to the values in column
     * zeroPadCol.
     */
    private static int zeroPadFlag = 0, zeroPadCol = 0;
    private boolean gameOver;
    private boolean confirmPending;
    private int cursorIndex2;
    public static boolean levelAdvance = false;
    public static int clearedCount;
    private boolean leftPressed;
    private boolean musicOn;
    public LevelView audio;
    private boolean shrinking;
    private boolean actionPending;
    public static boolean needsRepaint;
    private boolean dragging;
    private int dragMode;
    private int slideOffsetA;
    private int slideOffset;
    private int dragSign; // 1 decreases the slide offsets by 60 per frame, 2 increases them
    public boolean idle = false;

    /**
     * Moves both slide offsets 60 per frame in the dragSign direction. The slide stops when
     * slideOffset reaches the dragMode target: Config.positions[0][1] for mode 1, or 0 for modes 2
     * and 3. Only slideOffset is clamped, so slideOffsetA keeps the overshoot. Sliding from 150
     * toward 0 gives 90, then 30, then -30 clamped to 0 on the third frame. Any other dragSign
     * changes nothing.
     */
    private void updateSlide() {
        switch (dragSign) {
            case 1:
                slideOffsetA -= 60;
                slideOffset -= 60;
                switch (dragMode) {
                    case 1:
                        if (slideOffset <= Config.positions[0][1]) {
                            slideOffset = Config.positions[0][1];
                            dragging = false;
                            cursorRow = 0;
                            attempts = 0;
                            return;
                        }
                        break;
                    case 2:
                        if (slideOffset <= 0) {
                            slideOffset = 0;
                            dragging = false;
                            // Each lives value triggers its own effect and takes a different
                            // amount from clearedCount: 1 for 0, 2 for 1 and 2, and 3 for 3. Any
                            // other value skips these effects but is still reset to 0 below.
                            switch (lives) {
                                case 0:
                                    updateEffects();
                                    clearedCount--;
                                    level0Unlocked = true;
                                    break;
                                case 1:
                                    decreaseFrameDelay();
                                    clearedCount -= 2;
                                    lapDone = true;
                                    break;
                                case 2:
                                    // Both paths set gameOver and cursorIndex2. confirmPending is
                                    // set only when items has at most one element or bonusCount is
                                    // its last index.
                                    if (!(items.length > 1 && bonusCount != items.length - 1)) {
                                        gameOver = true;
                                        confirmPending = true;
                                        cursorIndex2 = bonusCount;
                                    } else {
                                        gameOver = true;
                                        cursorIndex2 = bonusCount;
                                    }
                                    clearedCount -= 2;
                                    finished = true;
                                    break;
                                case 3:
                                    addNetSprite();
                                    levelAdvance = true;
                                    clearedCount -= 3;
                                    aiming = true;
                                    break;
                            }
                            // lastChoice 1 lets updateGame and handleKey run again in gameState 3
                            // from the next frame.
                            lastChoice = 1;
                            lives = 0;
                            // The pause interval is added to pauseTime before paused is cleared,
                            // so each pause is counted once.
                            if (paused) {
                                elapsedTime2 = System.currentTimeMillis() - pauseStart;
                                pauseTime += elapsedTime2;
                                paused = false;
                            }
                            return;
                        }
                        break;
                    case 3:
                        if (slideOffset <= 0) {
                            slideOffset = 0;
                            dragging = false;
                            return;
                        }
                        break;
                }
                break;
            case 2:
                slideOffsetA += 60;
                slideOffset += 60;
                switch (dragMode) {
                    case 1:
                        if (slideOffset >= Config.positions[0][1]) {
                            slideOffset = Config.positions[0][1];
                            dragging = false;
                            cursorRow = 0;
                            attempts = 0;
                            return;
                        }
                        break;
                    case 2:
                        if (slideOffset >= 0) {
                            slideOffset = 0;
                            dragging = false;
                            lastChoice = 2;
                            return;
                        }
                        break;
                    case 3:
                        if (slideOffset >= 0) {
                            slideOffset = 0;
                            dragging = false;
                            lastChoice = 5;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame state step. Only gameStates 3, 5 and 12 advance the game. The flag-driven updates
     * after the switch run in every state.
     */
    private void updateState() {
        int state = gameState;
        switch (state) {
            case 3:
                if (lastChoice == 1) {
                    updateGame();
                    // stepTable has three entries, so chapterIndex must stay within 0 to 2 or this
                    // throws ArrayIndexOutOfBoundsException.
                    handleKey(stepTable[chapterIndex]);
                }
                // updateSlide runs before the fade block, so a slide started by fadingIn below
                // first moves on the next frame.
                if (dragging) updateSlide();
                // Starting from 6, fadeLevel falls to 0 over six frames, flips shrinking, then
                // climbs back to 6 over six more. That takes about 600 ms at the 50 ms frame
                // budget, after which fadingIn takes over.
                if (fadingOut) {
                    if (!shrinking) {
                        fadeLevel--;
                        if (fadeLevel <= 0) {
                            shrinking = true;
                        }
                    } else {
                        fadeLevel++;
                        if (fadeLevel >= 6) {
                            fadeLevel = 6;
                            shrinking = false;
                            fadingOut = false;
                            fadingIn = true;
                        }
                    }
                }
                // This runs in the same frame the fade ends. Setting lastChoice to 6 stops
                // updateGame and handleKey above until the dragMode 2 slide reaches 0, when
                // updateSlide sets lastChoice back to 1.
                if (fadingIn) {
                    lastChoice = 6;
                    dragging = true;
                    dragSign = 1;
                    dragMode = 2;
                    setItemField(0, 0, 0, 240);
                    fadingIn = false;
                }
                break;
            case 5:
                if (keyRight) {
                    updateGame();
                    handleKey(stepTable[chapterIndex]);
                }
                break;
            case 12:
                updateGame();
                handleKey(stepTable[chapterIndex]);
                break;
            default:
                break;
        }
        if (needsRepaint) updateDisplay();
        if (actionPending) performAction();
        if (leftPressed) audio.update();
        if (musicOn) audio.refresh();
        // blinkTimer restarts at -1, not 0, so a blink started without resetting it lasts seven
        // frames, counting from -1 up to 6.
        if (blinking) {
            blinkTimer++;
            if (blinkTimer == 6) {
                blinking = false;
                blinkTimer = -1;
            }
        }
    }

    /**
     * The loop only updates and paints while exitRequested is set. idle skips the logic but keeps
     * repainting. serviceRepaints waits for the pending paint, so the frame time below includes
     * drawing.
     */
    public final void run() {
        idle = false;
        while (!stopped2) {
            frameStart = System.currentTimeMillis();
            if (exitRequested) {
                if (!idle) {
                    updateLogic();
                    updateState();
                }
                repaint();
                serviceRepaints();
            }
            frameTime = System.currentTimeMillis() - frameStart;
            // A 12 ms frame sleeps 38 ms, so each frame takes about 50 ms.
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
     * Rebuilds the four Config tables from the four Counters, with seven shorts per row. Ball and
     * penalty rows fill every column as id, low, high, start, end, number, total. Block rows put
     * id, start, end, limit at 0 to 3 and number at 5, leaving 4 and 6 at 0. Hint rows put id,
     * low, high at 0 to 2 and total at 6, leaving 3 to 5 at 0. Each call allocates new arrays, so
     * references to the previous tables keep the old values. An empty Counter gives a zero-length
     * table.
     */
    private void syncTables() {
        int ballCount = ballPicker.size;
        int blockCount = blockPicker.size;
        int hintCount = hintRows.size;
        int penaltyCount = penaltyRows.size;
        Config.ballTable = new short[ballCount][7];
        Config.blockTable = new short[blockCount][7];
        Config.hintTable = new short[hintCount][7];
        Config.penaltyTable = new short[penaltyCount][7];
        for (int row = 0; row < ballCount; row++) {
            RowData cell = (RowData) ballPicker.get(row);
            // The short casts keep only the low 16 bits, so 40000 is stored as -25536.
            Config.ballTable[row][0] = (short) cell.id;
            Config.ballTable[row][1] = (short) cell.low;
            Config.ballTable[row][2] = (short) cell.high;
            Config.ballTable[row][3] = (short) cell.start;
            Config.ballTable[row][4] = (short) cell.end;
            Config.ballTable[row][5] = (short) cell.number;
            Config.ballTable[row][6] = (short) cell.total;
        }
        for (int row = 0; row < blockCount; row++) {
            RowData cell = (RowData) blockPicker.get(row);
            Config.blockTable[row][0] = (short) cell.id;
            Config.blockTable[row][1] = (short) cell.start;
            Config.blockTable[row][2] = (short) cell.end;
            Config.blockTable[row][3] = (short) cell.limit;
            Config.blockTable[row][5] = (short) cell.number;
        }
        for (int row = 0; row < hintCount; row++) {
            RowData cell = (RowData) hintRows.get(row);
            Config.hintTable[row][0] = (short) cell.id;
            Config.hintTable[row][1] = (short) cell.low;
            Config.hintTable[row][2] = (short) cell.high;
            Config.hintTable[row][6] = (short) cell.total;
        }
        for (int row = 0; row < penaltyCount; row++) {
            RowData cell = (RowData) penaltyRows.get(row);
            Config.penaltyTable[row][0] = (short) cell.id;
            Config.penaltyTable[row][1] = (short) cell.low;
            Config.penaltyTable[row][2] = (short) cell.high;
            Config.penaltyTable[row][3] = (short) cell.start;
            Config.penaltyTable[row][4] = (short) cell.end;
            Config.penaltyTable[row][5] = (short) cell.number;
            Config.penaltyTable[row][6] = (short) cell.total;
        }
    }

    // Builds the triangle (0,y), (0,0), (x,0), moves it so its center is the origin and
    // rotates it by the given angle in degrees.
    private static Vec2[] rotateCorners(int x, int y, int angle) {
        // VecFactory.obtain can return null. Each null falls back to a new Vec2 with the same
        // coordinates.
        Vec2[] corners = new Vec2[3];
        corners[0] = VecFactory.obtain(0, y);
        if (corners[0] == null) corners[0] = new Vec2(0, y);
        corners[1] = VecFactory.obtain(0, 0);
        if (corners[1] == null) corners[1] = new Vec2(0, 0);
        corners[2] = VecFactory.obtain(x, 0);
        if (corners[2] == null) corners[2] = new Vec2(x, 0);
        Background bg = new Background(corners);
        Vec2 center = bg.center;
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
        Background rotated = new Background(relative);
        // 0.017453292 is pi/180, which converts degrees to radians, so 90 becomes about 1.5708.
        // Rotating about (0, 0) turns the triangle about the center it was moved to.
        return rotated.rotate(new Vec2(0, 0), angle * 0.017453292F);
    }

    /**
     * Parses the digits typed for selectedCol. A leading zero in a two- or three-digit entry, such
     * as "07" (7) or "042" (42), sets zeroPadFlag and records the column, so drawRow prints one
     * "0" before that value. Any other entry clears both. Only one padded column is remembered at
     * a time. An empty or non-numeric buffer throws NumberFormatException.
     */
    private int parseCounter(StringBuffer buffer) {
        String digits = buffer.toString();
        int value = Integer.parseInt(digits);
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
     * Loads a cell's current value into inputBuffer for editing. Table 1 to 4 selects ballPicker,
     * blockPicker, hintRows or penaltyRows, and the column numbers match drawRow's. The editable
     * columns are 2 to 5 for tables 1 and 4, 2 to 4 for table 2, and 1 to 2 for table 3.
     */
    private void loadCellText(int index, int column, int table) {
        RowData row = null;
        String digits = null;
        switch (table) {
            case 1:
                row = (RowData) ballPicker.get(index);
                switch (column) {
                    case 2:
                        digits = String.valueOf(row.start);
                        break;
                    case 3:
                        digits = String.valueOf(row.end);
                        break;
                    case 4:
                        digits = String.valueOf(row.low);
                        break;
                    case 5:
                        digits = String.valueOf(row.high);
                        break;
                }
                break;
            case 2:
                row = (RowData) blockPicker.get(index);
                switch (column) {
                    case 2:
                        digits = String.valueOf(row.start);
                        break;
                    case 3:
                        digits = String.valueOf(row.end);
                        break;
                    case 4:
                        digits = String.valueOf(row.limit);
                        break;
                }
                break;
            case 3:
                row = (RowData) hintRows.get(index);
                switch (column) {
                    case 1:
                        digits = String.valueOf(row.low);
                        break;
                    case 2:
                        digits = String.valueOf(row.high);
                        break;
                }
                break;
            case 4:
                row = (RowData) penaltyRows.get(index);
                switch (column) {
                    case 2:
                        digits = String.valueOf(row.start);
                        break;
                    case 3:
                        digits = String.valueOf(row.end);
                        break;
                    case 4:
                        digits = String.valueOf(row.low);
                        break;
                    case 5:
                        digits = String.valueOf(row.high);
                        break;
                }
                break;
        }
        // A table or column outside the cases above leaves digits null, and new StringBuffer(null)
        // throws NullPointerException.
        inputBuffer = new StringBuffer(digits);
    }

    /**
     * Draws one table row. index is the position in the Counter and row is the screen row. The
     * selection test compares index - firstVisible to selectedRow, so selectedRow counts screen
     * rows. The number and total columns are always drawn. The selected editable cell is left out
     * while hasSelection holds.
     */
    private void drawRow(Graphics graphics, int index, int row, int table) {
        RowData cell = null;
        switch (table) {
            case 1:
                cell = (RowData) ballPicker.get(index);
                // x is the column origin plus k times the column width plus 3, and y is menuTopY +
                // row * rowHeight. With the initial fields, column 2 of screen row 2 sits at x 2 +
                // 66 + 3 = 71, y 40 + 80 = 120, and total sits at 2 + 198 + 5 = 205. Anchor 20 is
                // Graphics.TOP | Graphics.LEFT.
                Config.drawText(graphics, String.valueOf(cell.number), colTwoX + colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                Config.drawText(graphics, String.valueOf(cell.total), colTwoX + 6 * colWidthA + 5, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    // zeroPadCol names a column, not a row, so the "0" is added in that column of
                    // every drawn row of the table.
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.start), colTwoX + 2 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.start), colTwoX + 2 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 3)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 3) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.end), colTwoX + 3 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.end), colTwoX + 3 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 4)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 4) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.low), colTwoX + 4 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.low), colTwoX + 4 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 5)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 5) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.high), colTwoX + 5 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.high), colTwoX + 5 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
            case 2:
                cell = (RowData) blockPicker.get(index);
                // Block columns use colOneX and colWidthB. With the initial values, column 4
                // starts at 15 + 176 + 3 = 194.
                Config.drawText(graphics, String.valueOf(cell.number), colOneX + colWidthB + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.start), colOneX + 2 * colWidthB + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.start), colOneX + 2 * colWidthB + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 3)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 3) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.end), colOneX + 3 * colWidthB + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.end), colOneX + 3 * colWidthB + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 4)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 4) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.limit), colOneX + 4 * colWidthB + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.limit), colOneX + 4 * colWidthB + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
            case 3:
                cell = (RowData) hintRows.get(index);
                // Hint rows keep low and high in columns 1 and 2 and total at column 3, which
                // starts at 14 + 165 + 3 = 182 with the initial values.
                Config.drawText(graphics, String.valueOf(cell.total), colThreeX + colWidthC * 3 + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 1)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 1) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.low), colThreeX + colWidthC + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.low), colThreeX + colWidthC + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.high), colThreeX + 2 * colWidthC + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.high), colThreeX + 2 * colWidthC + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
            case 4:
                cell = (RowData) penaltyRows.get(index);
                Config.drawText(graphics, String.valueOf(cell.number), colTwoX + colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                Config.drawText(graphics, String.valueOf(cell.total), colTwoX + 6 * colWidthA + 5, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 2)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 2) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.start), colTwoX + 2 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.start), colTwoX + 2 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 3)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 3) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.end), colTwoX + 3 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.end), colTwoX + 3 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 4)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 4) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.low), colTwoX + 4 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.low), colTwoX + 4 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                if (!(hasSelection && (index - firstVisible) == selectedRow && selectedCol == 5)) {
                    if (zeroPadFlag == 1 && zeroPadCol == 5) {
                        Config.drawText(graphics, "0" + String.valueOf(cell.high), colTwoX + 5 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    } else {
                        Config.drawText(graphics, String.valueOf(cell.high), colTwoX + 5 * colWidthA + 3, menuTopY + row * rowHeight, 20, 11591910, Config.font, true);
                    }
                }
                break;
        }
    }

    /**
     * Draws a flashing caret after the text being edited. The width assumes every character is as
     * wide as '3', so two digits 7 px wide put the caret 14 px right of the column start. col must
     * be the same column index drawRow uses, since both add col times the column width plus 3.
     */
    private void drawCursor(Graphics graphics, int row, int col, int table) {
        int textWidth = Config.font.charWidth('3') * inputBuffer.length();
        int cellX = 0, cellY = 0;
        switch (table) {
            case 1:
                cellX = colTwoX + (col * colWidthA + 3) + textWidth;
                cellY = (menuTopY + row * rowHeight) - 2;
                // Calls with flashCounter 0 to 4 draw in the first colour and 5 to 8 in the
                // second. The call with 9 draws nothing and resets to 0. That makes a ten-call
                // cycle, about half a second at one call per 50 ms frame. The counter is static
                // and shared by all four tables.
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
                cellX = colOneX + (col * colWidthB + 3) + textWidth;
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
                cellX = colThreeX + (col * colWidthC + 3) + textWidth;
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
                cellX = colTwoX + (col * colWidthA + 3) + textWidth;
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

}
