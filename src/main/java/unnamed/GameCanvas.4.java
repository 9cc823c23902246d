package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas for a 240x320 display that paints the menus, level list, editor and in-game
 * HUD. Much of its state is static, so it is shared by every instance and persists across screens.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	public Engine game = null;
	public static int counter;
	public long elapsedTime = 0L;
	private PageCell activeSprite = null;
	private PageCell[] items = null;
	private boolean fallPending = false;
	private static int bonusCount;
	public static int levelIndex2;
	public static int baseIndex;
	public static int currentScreen;
	public static int activeCount;
	public static int fireCount;
	public static int bestScore;
	private boolean ended;
	private int[] cloudX = new int[4];
	private int[] cloudY = new int[4];
	private int[] cloudSpeed = new int[4];
	private int frameCounter;
	private int selectedButton;
	private int[] starX = new int[10];
	private int[] starY = new int[10];
	private int[] starSize = new int[10];
	private int[] starColor = new int[10];
	private int[] slotValues = new int[10];
	/**
	 * The two colours a star can take; loadBackground picks one at random.
	 */
	private int[] colors = new int[] { 10340018, 3052645 };
	public Random random = new Random();
	/**
	 * Lift in pixels for the HUD bounce. It has 26 steps that stay flat, rise to 12 and fall back,
	 * so a cell pops up once and then rests.
	 */
	private int[] bounceOffsets = new int[] { 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 12, 10, 8, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0 };
	private int bounceIndex;
	public static Board board;
	private static int timeLimit;
	private boolean keyHeld = false;
	private boolean gameOver2 = false;
	public static boolean aimHidden;
	private long finishTime = 0L;
	public static byte gameState;
	private boolean blinking = false;
	public static int slopeOffset;
	private int lives = 0;
	private long pauseTime;
	private boolean aiming;
	private static int levelIndex;
	public static byte currentLevel;
	private int menuIndex2;
	private int menuTopY = 40;
	private boolean editing = false;
	private int menuSelection;
	private final String[] submenuLabels = { "\u6dfb\u52a0", "\u5220\u9664", "\u5b8c\u6210" };
	/**
	 * Right-aligns the submenu, leaving a 1 px gap at the right edge of the 240 px screen.
	 */
	private int menuX = 240 - Config.menuWidth() - 1;
	/**
	 * Top of the submenu, three text lines above the bottom of the 320 px screen; menuPositions
	 * puts one label on each of those lines.
	 */
	private int bannerX = 320 - Config.lineHeight * 3;
	private int[][] menuPositions = { { menuX, bannerX }, { menuX, 320 - Config.lineHeight * 2 }, { menuX, 320 - Config.lineHeight } };
	private Counter ballPicker = new Counter();
	private Counter blockPicker = new Counter();
	public static byte screenState;
	public byte cursorState;
	private int ballFrame;
	private int blockFrame;
	public static String[] levelNames;
	public static String[] levelAuthors;
	private static final int[][] listPositions;
	private static int listIndex;
	public static int pageSize;
	public static int pointTotal;
	private static int cursorIndex;
	private static String levelTitle;
	private static String authorName;
	public static String levelPath;
	private byte[][] levelData;
	private ByteArrayInputStream dataStream;
	private boolean gameOver;
	private int cursorIndex2;
	public LevelView audio;
	private boolean blink = true;
	public Image background;
	public Image[] ballImages = new Image[6];
	private Image[] arrowImages = new Image[2];
	private Image[] blockImages = new Image[3];
	private Image titleImage;
	private Image cursorImage;
	private Image ballShadow;
	private Image blockShadow;
	private Image leftButton;
	private Image rightButton;
	private Image winImage;
	private Image loseImage;
	public static Image logoImage;
	public Image[] cloudImages = new Image[4];
	public Image[] buttonImages = new Image[3];
	public int screenHeight;
	
	private void paintMenu(Graphics g) {
		switch (GameCanvas.currentLevel) {
			case 0: {
				g.drawImage(this.titleImage, 120, 160, 3);
				g.drawImage(GameCanvas.logoImage, Config.layout[2][0][0], Config.layout[2][0][1], 20);
				if (this.blink) {
					// Only the highlighted entry blinks. The cursor is drawn on every frame.
					// Layout row 0 holds the logo, so entries start at row menuIndex2 + 1.
					g.drawImage(this.ballImages[this.menuIndex2], Config.layout[2][this.menuIndex2 + 1][0], Config.layout[2][this.menuIndex2 + 1][1], 20);
				}
				g.drawImage(this.cursorImage, Config.layout[2][this.menuIndex2 + 1][2], Config.layout[2][this.menuIndex2 + 1][3], 20);
				g.drawImage(this.leftButton, 0, 320, 36);
				g.drawImage(this.rightButton, 240, 320, 40);
				this.drawMessage(g, "\u8bf7\u5148\u6d4b\u8bd5\u901a\u5173", 1);
				break;
			}
			case 1: {
				this.paintBackground(g, (byte) 1);
				this.paintButtons(g);
				break;
			}
			case 2: {
				this.paintBackground(g, (byte) 2);
				this.paintButtons(g);
				break;
			}
			case 3: {
				this.paintBackground(g, (byte) 3);
				this.paintButtons(g);
				break;
			}
			case 4: {
				this.paintBackground(g, (byte) 4);
				this.paintButtons(g);
				break;
			}
			case 5: {
				final int ballCount = this.ballPicker.count;
				final int blockCount = this.blockPicker.count;
				// The scene is drawn only after both pickers have been set and at least five
				// blocks exist; otherwise the matching message is shown instead.
				if (ballCount == 0 && blockCount == 0) {
					this.drawMessage(g, "\u8bf7\u8bbe\u7f6e\u56fe\u817e\u5ea7\u548c\u56fe\u817e\u5757", 2);
					break;
				}
				if (ballCount == 0 && blockCount != 0) {
					this.drawMessage(g, "\u8bf7\u8bbe\u7f6e\u56fe\u817e\u5ea7", 2);
					break;
				}
				if (ballCount != 0 && blockCount == 0) {
					this.drawMessage(g, "\u8bf7\u8bbe\u7f6e\u56fe\u817e\u5757", 2);
					break;
				}
				if (blockCount < 5) {
					this.drawMessage(g, "\u56fe\u817e\u5757\u4e0d\u80fd\u5c11\u4e8e5\u4e2a", 2);
					break;
				}
				this.drawScene(g);
				break;
			}
			case 7: {
				g.drawImage(this.titleImage, 120, 160, 3);
				break;
			}
		}
	}
	
	private final void paintButtons(final Graphics g) {
		if (this.editing) {
			// A black panel runs from the submenu corner to the bottom-right of the screen. The
			// selected label is red and the rest are yellow.
			Config.fillRect(g, this.menuX, this.bannerX, 240 - this.menuX, 320 - this.bannerX, 0);
			for (int i = 0; i < 3; ++i) {
				if (i == this.menuSelection) {
					Config.drawText(g, this.submenuLabels[i], this.menuPositions[i][0], this.menuPositions[i][1], 0, 16711680, Config.font, true);
				} else {
					Config.drawText(g, this.submenuLabels[i], this.menuPositions[i][0], this.menuPositions[i][1], 0, 16776960, Config.font, true);
				}
			}
		}
	}
	
	private void paintEditor(final Graphics g) {
		switch (this.cursorState) {
			case 0: {
				if (unnamed.GameCanvas.levelNames != null && unnamed.GameCanvas.levelAuthors != null) {
					Config.fillRect(g, 0, 0, 240, 320, 0);
					Config.drawText(g, "\u786e\u5b9a", 3, 317, 36, 16776960, Config.font, true);
					Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2190", 100, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2192", 150, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u7ffb\u9875", 120, 317, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u5173\u5361\u540d\u79f0", 60, 30, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u4e0a\u4f20\u8005\u540d\u79f0", 180, 30, 33, 16776960, Config.font, true);
					// When every entry fits on one page, the entry index also serves as the row
					// index. This relies on pointTotal being at most pageSize (9), the number of
					// listPositions rows.
					if (unnamed.GameCanvas.pointTotal <= unnamed.GameCanvas.pageSize) {
						for (int i = unnamed.GameCanvas.cursorIndex; i < unnamed.GameCanvas.pointTotal; ++i) {
							if (i == unnamed.GameCanvas.listIndex) {
								Config.drawText(g, unnamed.GameCanvas.levelNames[i], unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16711680, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[i], 120 + unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, unnamed.GameCanvas.levelNames[i], unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16776960, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[i], 120 + unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16776960, Config.font, true);
							}
						}
						break;
					}
					// more entries than fit: draw one page starting at the scroll offset
					int n = 0;
					for (int j = unnamed.GameCanvas.cursorIndex; j < unnamed.GameCanvas.cursorIndex + unnamed.GameCanvas.pageSize; ++j, ++n) {
						if (j < unnamed.GameCanvas.pointTotal) {
							// In paged mode listIndex counts from the top of the page, so the
							// scroll offset is added before it is compared with the absolute index
							// j.
							if (j == unnamed.GameCanvas.listIndex + unnamed.GameCanvas.cursorIndex) {
								Config.drawText(g, unnamed.GameCanvas.levelNames[j], unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16711680, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[j], 120 + unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, unnamed.GameCanvas.levelNames[j], unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16776960, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[j], 120 + unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16776960, Config.font, true);
							}
						}
					}
					break;
				} else {
					break;
				}
			}
			case 1: {
				Config.fillRect(g, 0, 0, 240, 320, 0);
				Config.drawText(g, "\u8bd5\u73a9", 3, 317, 36, 16776960, Config.font, true);
				Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
				Config.drawText(g, unnamed.GameCanvas.levelTitle, 110, 30, 36, 15195251, Config.font, true);
				Config.drawText(g, unnamed.GameCanvas.authorName, 200, 60, 40, 15195251, Config.font, true);
				Config.drawFrame(g, 40, 90, 160, 130, 11591910);
				if (unnamed.GameCanvas.levelPath != null) {
					// The level is loaded again on every paint while levelPath is set.
					this.audio.load(unnamed.GameCanvas.levelPath);
					this.audio.draw(g);
				}
				Config.drawText(g, "\u9876", 120, 290, 36, 15195251, Config.font, true);
				Config.drawText(g, "\u2191", 100, 290, 36, 15195251, Config.font, true);
				Config.drawText(g, "\u8e29", 120, 310, 36, 15195251, Config.font, true);
				Config.drawText(g, "\u2193", 100, 310, 36, 15195251, Config.font, true);
				break;
			}
		}
	}
	
	private void paintScreen(final Graphics g) {
		switch (GameCanvas.screenState) {
			case 0: {
				g.drawImage(this.titleImage, 120, 160, 3);
				// Layout row 0 is the shadow image and rows 1 onward belong to each frame, hence
				// ballFrame + 1.
				g.drawImage(this.ballShadow, Config.layout[3][0][0] - 0, Config.layout[3][0][1] - 0, 20);
				if (this.blink) {
					g.drawImage(this.arrowImages[this.ballFrame], Config.layout[3][this.ballFrame + 1][0] - 0, Config.layout[3][this.ballFrame + 1][1] - 0, 20);
				}
				g.drawImage(this.cursorImage, Config.layout[3][this.ballFrame + 1][2] - 0, Config.layout[3][this.ballFrame + 1][3] - 0, 20);
				g.drawImage(this.leftButton, 0, 320, 36);
				g.drawImage(this.rightButton, 240, 320, 40);
				break;
			}
			case 1: {
				g.drawImage(this.titleImage, 120, 160, 3);
				g.drawImage(this.blockShadow, Config.layout[4][0][0], Config.layout[4][0][1] - 0, 20);
				if (this.blink) {
					g.drawImage(this.blockImages[this.blockFrame], Config.layout[4][this.blockFrame + 1][0] - 0, Config.layout[4][this.blockFrame + 1][1] - 0, 20);
				}
				g.drawImage(this.cursorImage, Config.layout[4][this.blockFrame + 1][2], Config.layout[4][this.blockFrame + 1][3] - 0, 20);
				g.drawImage(this.leftButton, 0, 320, 36);
				g.drawImage(this.rightButton, 240, 320, 40);
				this.drawMessage(g, "\u8bf7\u9000\u51fa\u7a0b\u5e8f\u540e\u518d\u6b21\u8fdb\u5165", 1);
				break;
			}
			case 2: {
				if (unnamed.GameCanvas.levelNames != null && unnamed.GameCanvas.levelAuthors != null) {
					Config.fillRect(g, 0, 0, 240, 320, 0);
					Config.drawText(g, "\u786e\u5b9a", 3, 317, 36, 16776960, Config.font, true);
					Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2190", 100, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u2192", 150, 317, 40, 16776960, Config.font, true);
					Config.drawText(g, "\u7ffb\u9875", 120, 317, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u5173\u5361\u540d\u79f0", 60, 30, 33, 16776960, Config.font, true);
					Config.drawText(g, "\u4e0a\u4f20\u8005\u540d\u79f0", 180, 30, 33, 16776960, Config.font, true);
					if (unnamed.GameCanvas.pointTotal <= unnamed.GameCanvas.pageSize) {
						for (int i = unnamed.GameCanvas.cursorIndex; i < unnamed.GameCanvas.pointTotal; ++i) {
							if (i == unnamed.GameCanvas.listIndex) {
								Config.drawText(g, unnamed.GameCanvas.levelNames[i], unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16711680, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[i], 120 + unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, unnamed.GameCanvas.levelNames[i], unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16776960, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[i], 120 + unnamed.GameCanvas.listPositions[i][0], unnamed.GameCanvas.listPositions[i][1], 33, 16776960, Config.font, true);
							}
						}
						break;
					}
					int n = 0;
					for (int j = unnamed.GameCanvas.cursorIndex; j < unnamed.GameCanvas.cursorIndex + unnamed.GameCanvas.pageSize; ++j, ++n) {
						if (j < unnamed.GameCanvas.pointTotal) {
							if (j == unnamed.GameCanvas.listIndex + unnamed.GameCanvas.cursorIndex) {
								Config.drawText(g, unnamed.GameCanvas.levelNames[j], unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16711680, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[j], 120 + unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16711680, Config.font, true);
							} else {
								Config.drawText(g, unnamed.GameCanvas.levelNames[j], unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16776960, Config.font, true);
								Config.drawText(g, unnamed.GameCanvas.levelAuthors[j], 120 + unnamed.GameCanvas.listPositions[n][0], unnamed.GameCanvas.listPositions[n][1], 33, 16776960, Config.font, true);
							}
						}
					}
					break;
				} else {
					break;
				}
			}
			case 4: {
				Config.fillRect(g, 0, 0, 240, 320, 0);
				Config.drawText(g, "\u4e0b\u8f7d", 3, 317, 36, 16776960, Config.font, true);
				Config.drawText(g, "\u8fd4\u56de", 237, 317, 40, 16776960, Config.font, true);
				Config.drawText(g, unnamed.GameCanvas.levelTitle, 110, 30, 36, 15195251, Config.font, true);
				Config.drawText(g, unnamed.GameCanvas.authorName, 200, 60, 40, 15195251, Config.font, true);
				Config.drawFrame(g, 40, 90, 160, 130, 11591910);
				if (unnamed.GameCanvas.levelPath != null) {
					this.audio.load(unnamed.GameCanvas.levelPath);
					this.audio.draw(g);
					break;
				}
				break;
			}
			case 5: {}
		}
	}
	
	private void paintOverlay(final Graphics g) {
		// The win overlay takes precedence over the lose overlay, and both flash with blink.
		if (this.gameOver2) {
			if (this.blink) {
				g.drawImage(this.winImage, 120, 160, 3);
			}
			return;
		}
		if (this.keyHeld && this.blink) {
			g.drawImage(this.loseImage, 120, 160, 3);
		}
	}
	
	private void paintHud(final Graphics g) {
		final int cellCount = Config.cellData.length;
		// countdown is only shown in the timed modes while play is running
		if ((GameCanvas.gameState == 3 || GameCanvas.gameState == 5) && GameCanvas.aimHidden && !this.gameOver2 && !this.keyHeld) {
			final StringBuffer buffer = new StringBuffer();
			buffer.append("\u5012\u8ba1\u65f6:");
			// Remaining time in milliseconds, shown in whole seconds. With timeLimit 8000 and 3500
			// ms counted, 4500 / 1000 shows 4. Integer division truncates, and the value goes
			// negative once the time has run out.
			buffer.append((unnamed.GameCanvas.timeLimit - (System.currentTimeMillis() - this.finishTime - this.pauseTime - this.elapsedTime)) / 1000L);
			Config.drawShadowText(g, buffer.toString(), 5, this.screenHeight + 5, 20, 16711680, 16776960, Config.font);
		}
		// Show at most seven cells starting at bonusCount. For example, bonusCount 3 and 8 cells
		// gives indices 3 to 7.
		final int endIndex = (GameCanvas.bonusCount + 7 < cellCount) ? (GameCanvas.bonusCount + 7) : cellCount;
		int column = 0;
		for (int i = GameCanvas.bonusCount; i < endIndex; ++i, ++column) {
			// Each slot is 30 px wide with a 10 px margin, so column 2 lands at 70. This value is
			// passed to drawCell as its x coordinate.
			final int drawY = 20 * column + 10 * column + 10;
			if (drawY + 20 >= 240) {
				break;
			}
			if (i == this.cursorIndex2 && this.gameOver) {
				// The highlight bar spans the selected slot and rises and falls with the same
				// bounce as the cell.
				Config.drawBar(g, 4 + (this.cursorIndex2 - GameCanvas.bonusCount) * 30, 21 - this.bounceOffsets[this.bounceIndex - column], 30, this.screenHeight - 2, 5, 16777215);
			}
			// Subtracting the column from the bounce index makes each cell lag one step behind its
			// left neighbour, so the bounce runs across the row as a wave.
			drawCell(g, 20 * column + 10 * column + 10, 23 - this.bounceOffsets[this.bounceIndex - column], Config.cellData[i]);
		}
		// drawCell narrows the clip to one 20x20 slot, so the full screen must be restored before
		// anything else is painted.
		g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Draws a 20x20 preview of one cell record. Element 0 is the kind (0, 1 or 2), elements 1 and
	 * 2 are compared for kind 0, and element 5 is an angle in degrees for kind 2. Other kinds draw
	 * nothing.
	 */
	private static void drawCell(final Graphics g, final int drawX, final int drawY, final short[] cellData) {
		g.setClip(drawX, drawY, 20, 20);
		switch (cellData[0]) {
			case 1: {
				Config.drawSquare(g, drawX, drawY, 20, 15195251);
				break;
			}
			case 0: {
				// Equal values fill the slot, a larger first value gives a horizontal bar, and
				// otherwise a vertical bar is drawn.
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
				// Only 0, 45, 90, 180, 225 and 270 degrees produce a triangle; any other angle
				// leaves the slot empty. The 45 and 225 cases place one vertex slopeOffset px in
				// from the left.
				switch (cellData[5]) {
					case 0: {
						Config.drawTriangle(g, drawX, drawY, drawX + 20, drawY, drawX, drawY + 20, 10406299);
						break;
					}
					case 180: {
						Config.drawTriangle(g, drawX + 20, drawY, drawX + 20, drawY + 20, drawX, drawY + 20, 10406299);
						break;
					}
					case 45: {
						Config.drawTriangle(g, drawX + unnamed.GameCanvas.slopeOffset, drawY, drawX + 20, drawY + 20, drawX, drawY + 20, 10406299);
						break;
					}
					case 225: {
						Config.drawTriangle(g, drawX, drawY, drawX + 20, drawY, drawX + unnamed.GameCanvas.slopeOffset, drawY + 20, 10406299);
						break;
					}
					case 90: {
						Config.drawTriangle(g, drawX, drawY, drawX + 20, drawY, drawX + 20, drawY + 20, 10406299);
						break;
					}
					case 270: {
						Config.drawTriangle(g, drawX, drawY, drawX + 20, drawY + 20, drawX, drawY + 20, 10406299);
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
				for (int i = 0; i < 10; ++i) {
					// Stars start at x 1 to 236 and y -29 to 0, just above the screen, with sizes
					// 4 to 13 and slot values 20 to 49.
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
					// Clouds start up to 149 px off the left edge at y 35 to 154, moving 1 or 2 px
					// per step.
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
				g.drawImage(this.buttonImages[this.selectedButton], 118, 297, 33);
				break;
			}
			case 1: {
				g.drawImage(this.background, 0, 0, 20);
				g.drawImage(this.buttonImages[this.selectedButton], 118, 297, 33);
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
	
	private void updateMenuAnimation(final byte level) {
		// The menu backgrounds animate only while ended is true.
		if (this.ended) {
			switch (level) {
				case 0: {
					if (++this.frameCounter >= 2) {
						this.frameCounter = 0;
						// Cycles 0, 1, 2 on every second call.
						this.selectedButton = (this.selectedButton + 1 + 3) % 3;
						break;
					}
					break;
				}
				case 1: {
					if (++this.frameCounter >= 2) {
						this.frameCounter = 0;
						this.selectedButton = (this.selectedButton + 1 + 3) % 3;
						break;
					}
					break;
				}
				case 2: {
					for (int i = 0; i < this.cloudSpeed.length; ++i) {
						this.cloudX[i] += this.cloudSpeed[i];
						if (this.cloudX[i] >= 240) {
							// A cloud that leaves the right edge respawns 150 to 389 px off the
							// left edge, so clouds re-enter at staggered times.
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
	
	/**
	 * Clears the selection on every body, then selects and adds the current item. The new active
	 * sprite is looked up only after the add, so the computed index can refer to the body just
	 * added.
	 */
	private final void selectLevel() {
		BodyList items = unnamed.GameCanvas.board.bodies;
		for (int count = items.size(), i = 0; i < count; ++i) {
			items.get(i).selected = false;
		}
		unnamed.GameCanvas.currentScreen = unnamed.GameCanvas.baseIndex;
		PageCell cell;
		(cell = this.items[GameCanvas.bonusCount]).selected = true;
		unnamed.GameCanvas.board.add(cell);
		unnamed.GameCanvas.levelIndex2 = unnamed.GameCanvas.activeCount + GameCanvas.bonusCount + unnamed.GameCanvas.currentScreen;
		this.activeSprite = unnamed.GameCanvas.board.bodies.get(unnamed.GameCanvas.levelIndex2);
		this.fallPending = false;
	}
	
	/**
	 * Builds a physics body from a cell record. Kind 1 is a box sized by element 3, kind 0 an
	 * Actor from elements 3 and 4, and kind 2 a polygon. Element 6 is the material, and elements 1
	 * and 2 are the position.
	 */
	private final void createSprite(final short[] cellData) {
		switch (cellData[0]) {
			case 1: {
				final BoxShape boxShape = new BoxShape(cellData[3]);
				PageCell sprite;
				(sprite = new ShapeSprite("", boxShape)).material = cellData[6];
				sprite.setPosition(cellData[1], cellData[2]);
				// degrees to radians
				sprite.angle = cellData[5] * 0.017453292f;
				sprite.restitution = 1.5f;
				unnamed.GameCanvas.board.add(sprite);
				break;
			}
			case 0: {
				final Actor circleShape = new Actor(cellData[3], cellData[4]);
				PageCell sprite;
				(sprite = new ShapeSprite("", circleShape)).material = cellData[6];
				sprite.setPosition(cellData[1], cellData[2]);
				sprite.angle = cellData[5] * 0.017453292f;
				sprite.restitution = 1.5f;
				unnamed.GameCanvas.board.add(sprite);
				break;
			}
			case 2: {
				// For polygons the angle is applied to the corners themselves, so sprite.angle is
				// left unset.
				final Vec2[] corners = rotateCorners(cellData[3], cellData[4], cellData[5]);
				final PolygonShape polygonShape = new PolygonShape(corners);
				PageCell sprite;
				(sprite = new ShapeSprite("", polygonShape)).material = cellData[6];
				sprite.setPosition(cellData[1], cellData[2]);
				sprite.restitution = 1.5f;
				unnamed.GameCanvas.board.add(sprite);
				break;
			}
		}
	}
	
	static {
		GameCanvas.counter = 0;
		GameCanvas.bonusCount = 0;
		GameCanvas.levelIndex2 = 0;
		GameCanvas.baseIndex = 0;
		GameCanvas.currentScreen = 0;
		GameCanvas.fireCount = 0;
		// Gravity is 10 along +y, which points down the screen.
		GameCanvas.board = new Board(new Vec2(0.0f, 10.0f), 4, new Grid(20, 5));
		// Countdown length in milliseconds, which is 8 seconds.
		GameCanvas.timeLimit = 8000;
		GameCanvas.aimHidden = false;
		GameCanvas.gameState = 0;
		// Half the 20 px cell width, so the sloped triangles meet at the middle of the slot.
		GameCanvas.slopeOffset = 10;
		GameCanvas.levelIndex = 0;
		// Nine list rows spaced 30 px apart starting at y 60; pageSize must match this count.
		// Author names are drawn 120 px to the right of each row.
		listPositions = new int[][] { { 60, 60 }, { 60, 90 }, { 60, 120 }, { 60, 150 }, { 60, 180 }, { 60, 210 }, { 60, 240 }, { 60, 270 }, { 60, 300 } };
		GameCanvas.pageSize = 9;
	}
}
