package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主画布
public final class GameCanvas extends Canvas implements Runnable
{
    public Engine game = null;
    public static int frameDelay2 = 120;
    public static int counter = 0;

    public long startTime = 0L;
    public boolean running = true;

    private PageCell activeSprite = null;

    public static int levelIndex2 = 0;
    public static int currentScreen = 0;
    public static int activeCount;
    public static int fireCount = 0;

    private static int cursorRow;
    private static int chapterIndex;
    private int menuCursor;
    /**
     * Maps chapterIndex to the background step passed to paintBackground.
     */
    private byte[] chapterStep = 
    {
        0, 1, 2
    };

    public static int bestScore;

    /**
     * One row per firework slot: {target x, current x, y, step, animation}. A step of 0 means the
     * sprite has arrived. Rows are changed while drawing and are not reset by this class's
     * painting code.
     */
    private int[][] sPerspective = 
    {
        {
            90, 0, 290, 4, 0
        }, {
            150, 240, 290, -4, 0
        }, {
            40, 0, 290, 4, 0
        }, {
            206, 240, 290, -4, 0
        }
    };
    private FireworkSprite[] fireworkSprites = new FireworkSprite[4];
    private int comboCount;
  
    public static FireworkSprite[] rocketSprites = new FireworkSprite[5];
    private FireworkSprite[] sparkSprites = new FireworkSprite[3];
    private FireworkSprite sunriseSprite;

    private int frameCounter;
    private boolean initialized = false;

    /**
     * This board is static, so every instance and other classes reach the same one through
     * GameCanvas.board.
     */
    public static Board board = new Board(new Vec2(0.0F, 10.0F), 4, new BoardConfig(20, 5));
    public Board previewBoard = new Board(new Vec2(0.0F, 10.0F), 4, new BoardConfig(20, 5));
    private boolean keyHeld = false;
    private boolean gameOver2 = false;
    public static boolean aimHidden = false;

    public static byte gameState = 0;

    public int selectedIndex;
    private boolean blinking = false;
    private static byte lastChoice;

    private int attempts = 0;

    private int lives = 0;

    private Image bufferImage = null;
    private Graphics bufferGraphics = null;
    private Image backImage = null;
    private Graphics backGraphics = null;
    private int fadeLevel;

    private boolean sunriseDone = false;

    private boolean aiming;
    private boolean canAdvance;
    private boolean lapDone;
    private boolean level0Unlocked;
    private boolean finished;
    private static int levelIndex = 0;

    private int colThreeX = 14;
    private int bannerX = 320 - Gfx.rowGap * 3;
    public static int totalScore;
    private int frameScore;
    public static int clearedCount;
    private int rankScore, bonusScore, timeBonus;
    public LevelView audio;
    private boolean actionPending;
    private boolean blink = true;
    private int nextState;
    public static int glowX, glowY;

    private boolean stopped;

    private boolean dragging;
    private int dragMode;
    private int slideXA;
    private int slideOffsetA;
    private int slideXB;
    private int slideOffset;
    private int dragSign;
    private Image slideLeft = null, slideRight = null;
    
    public Image iconOn, iconOff, iconExtra, backgroundImage;
    public Image[] itemIcons = new Image[5];
    private Image titleImage, cursorImage, leftButton, rightButton;
    private Image[] chapterImages = new Image[3];
    private Image barFill;
    private Image barBack, barFillEnd, barBackEnd;
    private Image markerA, markerB, hintLeft, hintRight;
    private Image cursorMarker;
    private Image screenBg, barSegment, menuPanel;
    private Image menuItem0, menuItem1, menuItem2;
    public static Image sunGlow;
    private Image[] easyIcons = new Image[3];
    private Image[] hardIcons = new Image[3];
    private Image panelBg = null;
    private Image panelTitle = null, panelFrame = null;
    public Image[] levelBadges = new Image[4];
    private Image idleImageA, idleImageB, sunBackImage = null;
    public int pulse = 0;

    private int screenIndex = 0;
    public Image[] screenBuffers = new Image[2];
    public Image lastImage = null;

    public boolean paused = false;

    public int statsY, statsMax, statsX;
   
    public final void paint(Graphics graphics)
    {
        // 宽屏时将 240x320 画面居中
        if (this.getWidth() == 320)
        {
            // These offsets centre the 240x320 layout: (320-240)/2 = 40 and (360-240)/2 = 60
            // horizontally, plus 10 pixels at the top. Any other width draws uncentred.
            graphics.translate(40,10);
        }
        else
        if (this.getWidth() == 360)
        {
            graphics.translate(60,10);
        }
        // While paused, only the notice, the label and the overlay are painted; the state switch
        // is skipped.
        if (paused) 
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("暂停中", 120, 160, 17);
            // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, which puts labels in the bottom
            // corners. 17 is TOP|HCENTER, 20 is TOP|LEFT and 3 centres the image.
            graphics.drawString("返回", 240, 320, 40);
            // The translation is undone so screenBuffers are drawn from the real origin. With any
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
            // The clip is widened to the full 360x360 area so clips left over from drawing do not
            // cut the overlay.
            graphics.setClip(0, 0, 360, 360);
            graphics.drawImage(screenBuffers[screenIndex], 0, 0, 0);
            return;
        }
        switch (gameState)
        {
            case 0:
                graphics.drawImage(sunBackImage, 0, 0, 20);
                if (sunriseDone) 
                {
                    sunriseSprite.draw(graphics, 1, 0, 70, false, false);
                    // ++pulse % 2 moves the prompt down one pixel on every other paint.
                    Gfx.drawBorderedText(graphics, "按任意键", 120 - (Gfx.font.stringWidth("按任意键") >> 1), 160 + ++pulse % 2, 20, 0xFFFFFF, 0, Gfx.font);
                    break;
                }
                // A draw result of -1 is treated as the sunrise having ended. From the next paint
                // on, frame 1 is drawn together with the prompt.
                if (sunriseSprite.draw(graphics, 0, 0, 70, false, false) == -1) 
                {
                    sunriseDone = true;
                }
                break;
            case 1:
                graphics.drawImage(titleImage, 120, 160, 3);
                graphics.drawImage(backgroundImage, 120, 160, 3);
                if (blink) 
                {
                    // Only the icon blinks; the cursor is drawn 130 px to its right on every
                    // paint. Entry 0 of itemPos[0] is not used for items.
                    graphics.drawImage(itemIcons[selectedIndex], Gfx.itemPos[0][selectedIndex + 1][0], Gfx.itemPos[0][selectedIndex + 1][1], 20);
                }
                graphics.drawImage(cursorImage, Gfx.itemPos[0][selectedIndex + 1][0] + 130, Gfx.itemPos[0][selectedIndex + 1][1], 20);
                break;
            case 3:
                drawScene(graphics);
                break;
            case 5:
                paintMenu(graphics);
                break;
            case 6:
                paintScreen(graphics);
                break;
            case 11:
                paintEditor(graphics);
                break;
            case 12:
                // This forces the gameplay branch of drawScene for this state.
                lastChoice = 1;
                drawScene(graphics);
                break;
            case 13:
                graphics.drawImage(titleImage, 120, 160, 3);
                graphics.drawImage(sunGlow, glowX, glowY, 20);
                break;
            case 15:
                game.draw(graphics);
                break;
            case 16:
                graphics.drawImage(titleImage, 120, 160, 3);
                switch (cursorRow)
                {
                    case 0:
                        // frameCounter indexes three-image arrays, so it must stay within 0..2. A
                        // cursorRow other than 0 or 1 draws no icon.
                        graphics.drawImage(easyIcons[frameCounter], 7, 13, 20);
                        break;
                    case 1:
                        graphics.drawImage(hardIcons[frameCounter], 7, 13, 20);
                        break;
                }
                Gfx.drawText(graphics, "忽略", 3, 317, 36, 0xFFFF00, Gfx.font, true);
                break;
            case 17:
                graphics.drawImage(screenBg, 0, 0, 0);
                audio.draw(graphics);
                Gfx.drawText(graphics, "返回", 237, 317, 40, 0xFFFF00, Gfx.font, true);
                break;
            case 18:
                graphics.drawImage(menuPanel, 75, 85, 20);
                switch (menuCursor)
                {
                    case 0:
                        graphics.drawImage(menuItem0, 88, 96, 20);
                        break;
                    case 1:
                        graphics.drawImage(menuItem1, 88, 137, 20);
                        break;
                    case 2:
                        graphics.drawImage(menuItem2, 88, 175, 20);
                        break;
                }
                graphics.drawImage(leftButton, 0, 320, 36);
                graphics.drawImage(rightButton, 240, 320, 40);
                break;
            case 19:
                Gfx.drawBox(graphics, 0, 0, 240, 320, 0);
                if (initialized)
                {
                    graphics.drawImage(idleImageB, 120, 160, 3);
                }
                else
                {
                    graphics.drawImage(idleImageA, 120, 160, 3);
                }
                graphics.drawImage(leftButton, 0, 320, 36);
                graphics.drawImage(rightButton, 240, 320, 40);
                break;
            case 22:
                drawMenu(graphics);
                break;
            case 30:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.setFont(Gfx.font);
                graphics.drawString("是否退出？", 120, 160, 17);
                graphics.drawString("是", 0, 320, 36);
                graphics.drawString("否", 240, 320, 40);
                break;
            case 31:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                // The image is loaded on the first paint in this state and kept afterwards.
                if (lastImage == null)
                {
                    lastImage = Gfx.loadImage("last");
                }
                graphics.drawImage(lastImage, 120, 160, 3);
                graphics.drawString("确定", 0, 320, 36);
                graphics.drawString("退出", 240, 320, 40);
                break;
        }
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
        graphics.drawImage(screenBuffers[screenIndex], 0, 0, 0);
    }

    private static boolean anyActive()
    {
        // Every rocket slot must be filled; a null entry throws here.
        for (int i = 0; i < 5; i++)
        {
            if (rocketSprites[i].alive)
              return true;
        }
        return false;
    }

    /**
     * Draws the sub-screen chosen by lastChoice: 0 chapter page with progress bar, 1 gameplay, 2
     * skill points, 5 score tally, 6 slide.
     */
    private void drawScene(Graphics graphics)
    {
        switch (lastChoice)
        {
            case 0:
                graphics.drawImage(titleImage, 120, 160, 3);
                graphics.drawImage(leftButton, 0, 320, 36);
                graphics.drawImage(rightButton, 240, 320, 40);
                if (dragging)
                {
                    // While sliding, both images are clipped to a 150x170 window at the chapter
                    // slot. The full 240x320 clip is restored afterwards.
                    graphics.setClip(Gfx.slotPos[0][0] - 0, Gfx.slotPos[0][1] - 5 - 0, 150, 170);
                    graphics.drawImage(slideLeft, slideXA - 0, slideOffsetA - 0, 20);
                    graphics.drawImage(slideRight, slideXB - 0, slideOffset - 0, 20);
                    graphics.setClip(0, 0, 240, 320);
                }
                else
                {
                    graphics.drawImage(chapterImages[chapterIndex], Gfx.slotPos[0][0] - 0, Gfx.slotPos[0][1] - 0, 20);
                    graphics.setClip(24, 200, 200, 34);
                    // The bar is clipped to x 24..224. attempts shifts both halves, and the end
                    // half sits 200 px after the start.
                    graphics.drawImage(barBack, Gfx.slotPos[1][0] + attempts, Gfx.slotPos[1][1] - 0, 20);
                    graphics.drawImage(barBackEnd, Gfx.slotPos[1][0] + 200 + attempts, Gfx.slotPos[1][1] - 0, 20);
                    graphics.setClip(0, 0, 240, 320);
                    // If more than 5 are cleared, both full halves are shown. For 1 to 5, i*40 px
                    // of fill is revealed; for example, 3 cleared shows 120 px plus segments on
                    // slots 3 and 4. With none cleared, slots 1 to 4 get segments and slot 0 gets
                    // none.
                    int i = Gfx.countCleared(chapterIndex);
                    if (i > 0)
                    {
                        if (i > 5)
                        {
                            graphics.setClip(24, 200, 200, 34);
                            graphics.drawImage(barFill, Gfx.slotPos[1][0] + attempts, Gfx.slotPos[1][1] - 0, 20);
                           
                            graphics.drawImage(barFillEnd, Gfx.slotPos[1][0] + 200 + attempts, Gfx.slotPos[1][1] - 0, 20);
                            
                            graphics.setClip(0, 0, 240, 320);
                        }
                        else
                        {
                            graphics.setClip(Gfx.slotPos[1][0], Gfx.slotPos[1][1] - 0, i * 40, 34);
                            graphics.drawImage(barFill, Gfx.slotPos[1][0], Gfx.slotPos[1][1] - 0, 20);
                            graphics.setClip(0, 0, 240, 320);
                            for (int j = i; j < 5; j++)
                            {
                                graphics.drawImage(barSegment, Gfx.slotPos[1][0] + j * 40, Gfx.slotPos[1][1] - 0, 20);
                            }

                        }
                    }
                    else
                    {
                        for (int j = 1; j < 5; j++)
                        {
                            graphics.drawImage(barSegment, Gfx.slotPos[1][0] + j * 40, Gfx.slotPos[1][1] - 0, 20);
                        }
                    }
                    graphics.setClip(0, 0, 240, 320);
                    // The marker steps in 40 px slots, so row 2 sits 80 px past the bar start. It
                    // is also shifted 3 px left and 5 px up.
                    graphics.drawImage(cursorMarker, cursorRow * 40 + attempts + Gfx.slotPos[1][0] - 3, Gfx.slotPos[1][1] - 5 - 0, 20);
                }
                graphics.drawImage(markerA, Gfx.slotPos[3][0], Gfx.slotPos[3][1], 20);
                graphics.drawImage(markerB, Gfx.slotPos[2][0], Gfx.slotPos[2][1], 20);
                graphics.drawImage(hintLeft, 3, 205, 20);
                graphics.drawImage(hintRight, 215, 205, 20);
                break;
            case 1:
            {
                // Everything in this branch is drawn into the off-screen buffer and copied to the
                // screen once at the end.
                paintBackground(bufferGraphics, chapterStep[chapterIndex]);
            
                if (!gameOver2)
                {
                    for (int i = 0; i < 5; i++)
                    {
                        if (rocketSprites[i].alive)
                        {
                            // A rocket whose animation returns -1 stops being drawn until alive is
                            // set again.
                            if (rocketSprites[i].draw(bufferGraphics, 0, rocketSprites[i].posX, rocketSprites[i].posY, false, false) == -1)
                            {
                                rocketSprites[i].alive = false;
                            }
                        }
                    }
                }
                // comboCount indexes both sPerspective and fireworkSprites, so it must stay at 4
                // or below.
                if (comboCount > 0)
                {
                    for (int i = 0; i < comboCount; i++)
                    {
                        // Even rows move right by +4 and stop once x reaches the target. Odd rows
                        // move left by -4 and stop once x falls to it. On arrival the step becomes
                        // 0 and the animation becomes 1. For example, row 0 goes 0, 4, … 92 and
                        // stops on its 23rd frame; row 3 goes 240, 236, … 204 and stops on its
                        // 9th.
                        if (i % 2 == 0)
                        {
                            if (sPerspective[i][3] != 0)
                            {
                                sPerspective[i][1] += sPerspective[i][3];
                                if (sPerspective[i][1] >= sPerspective[i][0])
                                {
                                    sPerspective[i][3] = 0;
                                    sPerspective[i][4] = 1;
                                }
                                fireworkSprites[i].draw(bufferGraphics, sPerspective[i][4], sPerspective[i][1], sPerspective[i][2], true, false);
                            }
                            else
                            if (keyHeld)
                            {
                                sPerspective[i][4] = 2;
                                fireworkSprites[i].draw(bufferGraphics, sPerspective[i][4], sPerspective[i][1], sPerspective[i][2], true, false);
                            }
                            else
                            {
                                if (anyActive())
                                {
                                    sPerspective[i][4] = 3;
                                }
                                // Animation 2 is set while a key is held, and this check never
                                // resets it. So it stays after the key is released unless a live
                                // rocket switches it to 3.
                                if (fireworkSprites[i].draw(bufferGraphics, sPerspective[i][4], sPerspective[i][1], sPerspective[i][2], true, false) == -1 && sPerspective[i][4] != 2)
                                {
                                     sPerspective[i][4] = 1;
                                }
                            }
                        }
                        else
                        {
                            if (sPerspective[i][3] != 0)
                            {
                                sPerspective[i][1] += sPerspective[i][3];
                                if (sPerspective[i][1] <= sPerspective[i][0])
                                {
                                    sPerspective[i][3] = 0;
                                    sPerspective[i][4] = 1;
                                }
                                fireworkSprites[i].draw(bufferGraphics, sPerspective[i][4], sPerspective[i][1], sPerspective[i][2], false, false);
                            }
                            else
                            if (keyHeld)
                            {
                                sPerspective[i][4] = 2;
                                fireworkSprites[i].draw(bufferGraphics, sPerspective[i][4], sPerspective[i][1], sPerspective[i][2], false, false);
                            }
                            else
                            {
                                if (anyActive())
                                {
                                    sPerspective[i][4] = 3;
                                }
                                if (fireworkSprites[i].draw(bufferGraphics, sPerspective[i][4], sPerspective[i][1], sPerspective[i][2], false, false) == -1 && sPerspective[i][4] != 2)
                                {
                                    sPerspective[i][4] = 1;
                                }
                            }
                        }
                    }
                }
                paintHud(bufferGraphics);
                if (!aimHidden) 
                {
                    bufferGraphics.setColor(0xB0E0E6);
                    bufferGraphics.drawLine(frameDelay2 + Gfx.offsetX, counter, (int) activeSprite.pos.getX(), (int) activeSprite.pos.getY());
                    bufferGraphics.drawLine(frameDelay2 + Gfx.offsetX + 1, counter, (int) activeSprite.pos.getX() + 1, (int) activeSprite.pos.getY());
                    bufferGraphics.drawLine(frameDelay2 + Gfx.offsetX - 1, counter, (int) activeSprite.pos.getX() - 1, (int) activeSprite.pos.getY());
                   
                }
                BodyList previewBodies;
                int previewCount;
                previewCount = (previewBodies = previewBoard.bodies).size();
                for (int i = 0; i < previewCount; i++)
                {
                    PageCell previewBody;
                    // Only preview kinds 3, 4 and 5 have icons, centred on the body; other kinds
                    // are not drawn.
                    switch ((previewBody = previewBodies.get(i)).kind)
                    {
                        case 3:
                            bufferGraphics.drawImage(iconOn, (int) previewBody.pos.getX(), (int) previewBody.pos.getY(), 3);
                            break;
                        case 4:
                            bufferGraphics.drawImage(iconOff, (int) previewBody.pos.getX(), (int) previewBody.pos.getY(), 3);
                            break;
                        case 5:
                            bufferGraphics.drawImage(iconExtra, (int) previewBody.pos.getX(), (int) previewBody.pos.getY(), 3);
                            break;

                    }
                }

                BodyList boardBodies;

                boardBodies = board.bodies;
                for (int i = 0; i < boardBodies.size(); i++)
                {
                    PageCell boardBody;
                    boardBody = boardBodies.get(i);
                    drawBody(bufferGraphics, boardBody);
                }
                GroupList groups;
                groups = board.getGroups();
                for (int i = 0; i < groups.size(); i++)
                {
                    Group group;
                    HudItem[] items = (group = groups.get(i)).items;
                    int itemCount = group.count;
                    // Only the first count entries of items are drawn.
                    for (int j = 0; j < itemCount; j++)
                    {
                        drawContact(bufferGraphics, items[j]);
                    }
                }
                Gfx.drawText(bufferGraphics, "重置", 237, 317, 40, 0xFFFF00, Gfx.font, true);
                Gfx.drawText(bufferGraphics, "菜单", 3, 317, 36, 0xFFFF00, Gfx.font, true);
                Gfx.drawText(bufferGraphics, "C键技能", 120, 317, 33, 0xFFFF00, Gfx.font, true);

                if (gameOver2)
                {
                    // When stopped, an action is queued to switch to state 15; the held-key case
                    // below queues 16.
                    if (stopped)
                    {
                        actionPending = true;
                        nextState = 15;
                    }
                   
                    paintOverlay(bufferGraphics);
                    int result = 0;
                    // Sparks only run in state 3. In state 12, result stays 0 and the hand-over
                    // below never happens.
                    if (gameState == 3)
                    {
                        result = sparkSprites[0].draw(bufferGraphics, 0, 120, 160, false, false);
                       
                        sparkSprites[1].draw(bufferGraphics, 0, 50, 40, false, false);
                       
                        sparkSprites[2].draw(bufferGraphics, 0, 180, 80, false, false);
                    }
                    // The hand-over waits until the first spark ends and firework 0 has arrived.
                    // Then the back buffer gets the panel and drawing moves to the slide
                    // sub-screen.
                    if (gameState == 3 && !stopped && result == -1 && sPerspective[0][4] == 1)
                    {
                        backGraphics.drawImage(panelBg, 0, 0, 20);
                        lastChoice = 6;
                        dragging = true;
                        dragSign = 2;
                        dragMode = 3;
                        setItemField(0, 0, 0, -240);
                    }
                }
                else
                if (keyHeld)
                {
                    if (stopped)
                    {
                        actionPending = true;
                        nextState = 16;
                    }
                    paintOverlay(bufferGraphics);
                }
                // The buffer is copied after the overlay and labels so they appear in the same
                // frame.
                graphics.drawImage(bufferImage, 0, 0, 20);
                break;
            }
            case 2:
            {
                int _x = 0;
                int _y = 0;
                backGraphics.drawImage(panelBg, 0, 0, 20);
                backGraphics.drawImage(panelTitle, 10, 3, 20);
                backGraphics.drawImage(panelFrame, 22, 90, 20);
                // A new LevelView is built on every paint and stored in audio, which state 17 also
                // draws.
                audio = new LevelView(Gfx.font, 0xFFFFFF, 35, 90, 180, 125);
                audio.setData(Gfx.levelNames[lives]);
                audio.draw(backGraphics);
                // lives indexes levelNames, levelBadges and badgePos, so it must stay within 0..3.
                backGraphics.drawImage(levelBadges[lives], Gfx.badgePos[lives][0] + _x, Gfx.badgePos[lives][1], 20);
                Gfx.drawText(backGraphics, new StringBuffer().append("技能点：").append(clearedCount).toString(), 235, 10, 24, 0xFFFFFF, Gfx.font, true);
                // The panel fills the top of the screen and bufferImage is drawn from y=240 below
                // it.
                graphics.drawImage(backImage, 0, 0, 20);
                graphics.drawImage(bufferImage, 0, 240, 20);
                drawMessage(graphics, "技能点不够", 1);
                // levelIndex counts painted frames of the hint. The box shows on frames 0 to 8;
                // then canAdvance is cleared and the counter reset, so it lasts 9 paints.
                // levelIndex is static and shared by all instances.
                if ((aiming || lapDone || level0Unlocked || finished) && canAdvance)
                {
                    int hintA = 0;
                    int hintB = 0;
                    int hintC = 0;
                    int hintD = 0;
                    // 提示框显示若干帧后关闭
                    if (levelIndex <= 8)
                    {
                        // The box fits ten '变' glyphs plus a 14 px margin and is centred on x=120,
                        // since width = 240 - 2*hintA. With 12 px glyphs, hintA = 120 - 60 - 14 =
                        // 46 and the width is 148.
                        hintA = 120 - (Gfx.font.charWidth('变') * 10 >> 1) - 7 * 2;
                        hintB = 160 - (Gfx.font.getHeight() >> 1) - 10;
                        hintC = 240 - (hintA << 1);
                        hintD = Gfx.font.getHeight() + 20;
                        Gfx.drawRoundBox(graphics, hintA, hintB, hintC, hintD, 10, 0xFF);
                        // The inner box is inset 3 px at the left and top, and is 6 px narrower
                        // and 4 px shorter.
                        hintA += 3;
                        hintB += 3;
                        hintC -= 3 << 1;
                        hintD -= 4;
                        Gfx.drawRoundBox(graphics, hintA, hintB, hintC, hintD, 10, 13421772);
                        Gfx.drawText(graphics, "一关只能使用一次", 120, 160 - (Gfx.font.getHeight() >> 1), 17, 16711680, Gfx.font, true);
                    
                    }
                
                    levelIndex++;
                    if (levelIndex > 8)
                    {
                        canAdvance = false;
                        levelIndex = 0;
                    }
                }
                break;
            }
            case 5:
            {
                //积分结算
                backGraphics.drawImage(panelBg, 0, 0, 20);
                backGraphics.drawImage(panelTitle, 120, -5, 17);
                Gfx.drawBorderedText(backGraphics, "关卡难度：", 10, statsY, 20, 0xffff00, 16711680, Gfx.font);
                Gfx.drawNumber(backGraphics, statsX, statsY, statsMax, 10, 16711680);
                // Each tally row is rowGap below the last, starting at statsY. The box is 10 px
                // high and as wide as the row's score.
                Gfx.drawBox(backGraphics, statsX, statsY, rankScore, 10, 16711680);
                Gfx.drawBorderedText(backGraphics, "耗费时间：", 10, statsY+ Gfx.rowGap, 20, 0xffff00, 16711680, Gfx.font);
                Gfx.drawNumber(backGraphics, statsX, statsY + Gfx.rowGap, statsMax, 10, 16711680);
                Gfx.drawBox(backGraphics, statsX, statsY + Gfx.rowGap, timeBonus, 10, 16711680);
                Gfx.drawBorderedText(backGraphics, "神明奖励：", 10, statsY + Gfx.rowGap * 2, 20, 0xffff00, 16711680, Gfx.font);
                Gfx.drawNumber(backGraphics, statsX, statsY + Gfx.rowGap * 2, statsMax, 10, 16711680);
                Gfx.drawBox(backGraphics, statsX, statsY + Gfx.rowGap * 2, bonusScore, 10, 16711680);
                Gfx.drawBorderedText(backGraphics, "本关总积分：", 10, statsY + Gfx.rowGap * 3, 20, 0xffff00, 16711680, Gfx.font);
                Gfx.drawBorderedText(backGraphics, new StringBuffer().append("").append(frameScore).toString(), 140, statsY + Gfx.rowGap * 3, 20, 0xffff00, 16711680, Gfx.font);
                Gfx.drawBorderedText(backGraphics, "游戏总积分：", 10, statsY + Gfx.rowGap * 4, 20, 0xffff00, 16711680, Gfx.font);
                Gfx.drawBorderedText(backGraphics, new StringBuffer().append("").append(totalScore).toString(), 140, statsY + Gfx.rowGap * 4, 20, 0xffff00, 16711680, Gfx.font);
                graphics.drawImage(backImage, 0, 0, 20);
                graphics.drawImage(bufferImage, 0, 240, 20);
                Gfx.drawBorderedText(graphics, "返回", 237, 317, 40, 0, 0xFFFF00, Gfx.font);
                Gfx.drawBorderedText(graphics, "进入", 3, 317, 36, 0, 0xFFFF00, Gfx.font);
                break;
            }
            case 6:
                graphics.drawImage(slideLeft, slideXA, slideOffsetA, 20);
                graphics.drawImage(slideRight, slideXB, slideOffset, 20);
                break;
        }
    }

}
