package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import main.GameMidlet;

public final class GameCanvas extends Canvas implements Runnable {
	public Engine game = null;
	public static int frameDelay = 120;
	public long startTime = 0L;
	public long elapsedTime = 0L;
	public static int tickCount = 0;
	public static int stepCount = 0;
	public static int loopCount = 0;
	public static int frameCount;
	private static int resultOption;
	private static int chapterIndex;
	public static int difficulty;
	private int menuCursor;
	private boolean initialized;
	private int[] colors = {10340018, 3052645};
	private boolean hasMedia;
	public Player mediaPlayer;
	private boolean ended = false;
	private int action = 0;
	private boolean blinking = false;
	private boolean rightHeld = false;
	public static boolean exitRequested = false;
	private boolean showHint = false;
	private boolean keyHeld = false;
	public static byte gameState = 0;
	private boolean paused = false;
	public static boolean offlineMode = false;
	public DataStore gameLoop;
	private static byte levelSource;
	private int frameCounter;
	private int fadeLevel;
	public static byte currentLevel;
	private int lineGap = 2;
	private int itemHeight = 40;
	private boolean started = false;
	private int panelLeft = 320 - Layout.margin * 3;
	private CellList ballPicker = new CellList();
	private CellList blockPicker = new CellList();
	public static byte screenState;
	public byte cursorState;
	private int ballFrame;
	private int blockFrame;
	public static String[] levelNames;
	public static String[] levelAuthors;
	public static int[] pointIds;
	private static int listIndex;
	public static int pageSize = 9;
	public static int pointTotal;
	private static int cursorIndex;
	private static String levelTitle;
	private static String authorName;
	public static String levelPath;
	public static byte[] saveSuffix;
	private DataStore recordStore;
	private byte[][] levelData;
	private String[] pointAuthors;
	private int[] pointVotes;
	private ByteArrayInputStream dataStream;
	private static boolean optionsAvailable;
	public OptionsForm optionsForm;
	private boolean queued;
	private boolean leftPressed;
	private boolean musicOn;
	public LevelView audio;
	private boolean actionPending;
	public static boolean needsRepaint;
	private int nextState;
	public static int introTimer;
	public Image backgroundImage;
	private Image ballShadow;
	private Image storeImage;
	public static Image logoImage;
	public int dragOffsetX = 0;
	public int dragTarget = 0;
	public byte pendingMode = -1;
	public static byte[] keyBytes = null;
	public boolean idle = false;

	/**
	 * 关卡商店各界面的按键处理
	 */
	private void updateStageKeys() {
		// Every inner path ends in break done, so no outer case ever falls through into the next
		// screen's handler.
		done: switch (screenState) {
		case 0:
			switch (action) {
			case -2:
				// Adding the modulus before % keeps the left operand non-negative, since Java's %
				// keeps the sign; from 0, left gives (0 - 1 + 2) % 2 = 1.
				ballFrame = (ballFrame + 1 + 2) % 2;
				break done;
			case -1:
				ballFrame = (ballFrame - 1 + 2) % 2;
				break done;
			case -5:
			case -6:
				actionPending = true;
				nextState = 7;
				break done;
			case -7:
				setScreen(1);
				pushScreen(4);
				gameState = 13;
				needsRepaint = true;
				introTimer = 2;
				startTransition(backgroundImage, -240, Layout.positions[0][0][1], (byte) 1);
				break done;
			default:
				break done;
			}
		case 1:
			switch (action) {
			case -2:
				// Same wrap over three values: from 2, right gives (2 + 1 + 3) % 3 = 0.
				blockFrame = (blockFrame + 1 + 3) % 3;
				break done;
			case -1:
				blockFrame = (blockFrame - 1 + 3) % 3;
				break done;
			case -5:
			case -6:
				actionPending = true;
				nextState = 8;
				break done;
			case -7:
				screenState = 5;
				needsRepaint = true;
				introTimer = 2;
				startTransition(ballShadow, -240, Layout.positions[3][0][1], (byte) 0);
				break done;
			default:
				break done;
			}
		case 2:
			switch (action) {
			case -2:
				if (pointTotal > pageSize) {
					// listIndex is the row within the visible page and cursorIndex the first entry
					// shown; the selected entry is always cursorIndex + listIndex. Down on the
					// last row scrolls the window instead of moving the row.
					if (listIndex == pageSize - 1) {
						if (cursorIndex < pointTotal - pageSize) {
							cursorIndex++;
						}
					} else if (listIndex + cursorIndex < pointTotal - 1) {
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
				if (cursorIndex > 0) {
					cursorIndex--;
				} else if (listIndex > 0) {
					listIndex--;
				}
				break done;
			case -6:
			case -5:
				String url = "http://game.studio.example/physics/out/interface.action?method=getPoint&pointNo=";
				new HttpRequest(url + pointIds[cursorIndex + listIndex], 3);
				levelTitle = levelNames[cursorIndex + listIndex];
				authorName = levelAuthors[cursorIndex + listIndex];
				screenState = 4;
				break done;
			case -7:
				screenState = 1;
				cursorIndex = 0;
				listIndex = 0;
				levelNames = null;
				pointIds = null;
				levelAuthors = null;
				break done;
			case -4:
				// 下一页
				listIndex = 0;
				// Advances only while a full page remains past the current start; with 20 entries
				// and pageSize 9, cursorIndex goes 0, 9, 18 and then stays.
				if (cursorIndex <= pointTotal - pageSize - 1) {
					cursorIndex += pageSize;
				}
				break done;
			case -3:
				// 上一页
				listIndex = 0;
				// Steps back one page but never below entry 0.
				if (cursorIndex >= pageSize) {
					cursorIndex -= pageSize;
				} else {
					cursorIndex = 0;
				}
				break done;
			default:
				break done;
			}
		case 4:
			switch (action) {
			case -6:
				recordStore = new DataStore("stageStore", 2);
				String origin = levelTitle + "&" + authorName + "&" + levelPath + "&" + pointIds[cursorIndex + listIndex];
				byte[] data = origin.getBytes();
				byte[] b = new byte[saveSuffix.length + data.length + 1];
				// Record layout: one length byte, the '&'-joined text in the platform default
				// encoding, then saveSuffix. The cast keeps only the low 8 bits of the text
				// length.
				b[0] = (byte) data.length;
				System.arraycopy(data, 0, b, 1, data.length);
				System.arraycopy(saveSuffix, 0, b, 1 + data.length, saveSuffix.length);
				recordStore.addRecord(b);
				recordStore.close();
				// This break leaves only the inner switch; it still ends the method because case 4
				// is the last outer case.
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
	private void updateDetailKeys() {
		done: switch (cursorState) {
		case 0:
			switch (action) {
			case -2:
				if (pointTotal > pageSize) {
					if (listIndex == pageSize - 1) {
						if (cursorIndex < pointTotal - pageSize) {
							cursorIndex++;
						}
					} else if (listIndex + cursorIndex < pointTotal - 1) {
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
				if (cursorIndex > 0) {
					cursorIndex--;
				} else if (listIndex > 0) {
					listIndex--;
				}
				break done;
			case -6:
			case -5:
				levelTitle = levelNames[cursorIndex + listIndex];
				authorName = levelAuthors[cursorIndex + listIndex];
				levelPath = pointAuthors[cursorIndex + listIndex];
				audio = new LevelView(Layout.font, 0xB0E0E6, 40, 90, 160, 130);
				cursorState = 1;
				break done;
			case -7:
				gameState = 13;
				needsRepaint = true;
				introTimer = 2;
				startTransition(backgroundImage, -240, Layout.positions[0][0][0], (byte) 1);
				break done;
			case -4:
				// 下一页
				listIndex = 0;
				if (cursorIndex <= pointTotal - pageSize - 1) {
					cursorIndex += pageSize;
				}
				break done;
			case -3:
				// 上一页
				listIndex = 0;
				if (cursorIndex >= pageSize) {
					cursorIndex -= pageSize;
				} else {
					cursorIndex = 0;
				}
				break done;
			default:
				break done;
			}
		case 1:
			switch (action) {
			case -6:
			case -5:
				loadLevel(levelData[cursorIndex + listIndex]);
				gameState = 12;
				beginPlay();
				break done;
			case -7:
				cursorState = 0;
				audio = null;
				break done;
			case -1:
				String p = "http://game.studio.example/physics/out/interface.action?method=vote&pointNo=";
				// Left votes with pointEva 0 and right with 1; the entry comes from pointVotes at
				// the current selection.
				new HttpRequest(p + pointVotes[cursorIndex + listIndex] + "&pointEva=" + 0, 2);
				break done;
			case -2:
				String pp = "http://game.studio.example/physics/out/interface.action?method=vote&pointNo=";
				new HttpRequest(pp + pointVotes[cursorIndex + listIndex] + "&pointEva=" + 1, 2);
				break done;
			default:
				break done;
			}
		}
	}

	/**
	 * 结果界面的按键处理，确认键需连按三次
	 */
	private void updateCountdownKeys() {
		switch (action) {
		case -7:
		case -5:
		// 53 is the raw '5' code, which stays unmapped only while gameState is 5. Each of these
		// keys counts one press and the option runs on the third; -6 below runs it at once.
		case 53:
			frameCounter++;
			if (frameCounter == 3) {
				switch (resultOption) {
				case 0:
					pushScreen(15);
					setScreen(8);
					gameState = 3;
					levelSource = 1;
					beginPlay();
					frameCounter = 0;
					break;
				case 1:
					pushScreen(16);
					setScreen(8);
					gameState = 3;
					levelSource = 1;
					beginPlay();
					frameCounter = 0;
					break;
				default:
					break;
				}
			}
			break;
		case -6:
			switch (resultOption) {
			case 0:
				pushScreen(15);
				setScreen(8);
				gameState = 3;
				levelSource = 1;
				beginPlay();
				frameCounter = 0;
				break;
			case 1:
				pushScreen(16);
				setScreen(8);
				gameState = 3;
				levelSource = 1;
				beginPlay();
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
	 * 返回上一界面
	 */
	private void updateBackKeys() {
		switch (action) {
		case -2:
			musicOn = true;
			break;
		case -1:
			leftPressed = true;
			break;
		case -7:
			// From modes 3 and 5 the back key goes straight to state 22 instead of sliding back to
			// the main menu.
			if (pendingMode == 3 || pendingMode == 5) {
				gameState = 22;
			} else {
				setScreen(1);
				pushScreen(7);
				gameState = 13;
				needsRepaint = true;
				introTimer = 2;
				startTransition(backgroundImage, -240, Layout.positions[0][0][1], (byte) 1);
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
		keyBytes = keyLoader.loadKey();
		// A null result is kept as null; a key of any length other than 32 is replaced with a new
		// 32-byte array.
		if (keyBytes != null && keyBytes.length != 32) {
			keyBytes = new byte[32];
		}
	}

	/**
	 * 难度选择界面的按键处理
	 */
	private void updateSelectKeys() {
		switch (action) {
		case -1:
			// Pre-decrement, then test: moving up from 0 wraps to 2, and down from 2 wraps to 0,
			// so menuCursor stays in 0..2 and difficulty in 1..3.
			menuCursor = --menuCursor >= 0 ? menuCursor : 2;
			break;
		case -2:
			menuCursor = ++menuCursor < 3 ? menuCursor : 0;
			break;
		case -6:
		case -5:
			if (menuCursor == 0) {
				difficulty = menuCursor + 1;
				setScreen(6);
				pushScreen(1);
				pushScreen(5);
				gameState = 3;
				levelSource = 0;
			} else if (menuCursor >= 1) {
				difficulty = menuCursor + 1;
				setScreen(6);
				pushScreen(1);
				pushScreen(5);
				gameState = 3;
				levelSource = 0;
			}
			break;
		case -7:
			pushScreen(5);
			gameState = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * 音乐开关界面的按键处理
	 */
	private void updateToggleKeys() {
		switch (action) {
		case -5:
		case -6:
			// Here ended tracks whether music is on; each confirm flips it and starts or mutes to
			// match.
			ended = !ended;// 取反
			if (ended) {
				startMusic();
			} else {
				muteMusic();
			}
			break;
		case -7:
			if (pendingMode == 3 || pendingMode == 5) {
				gameState = 22;
			} else {
				gameState = 13;
				needsRepaint = true;
				introTimer = 1;
				startTransition(backgroundImage, 240, Layout.positions[0][0][1], (byte) 1);
			}
			break;
		default:
			break;
		}
	}

	public final void keyPressed(int keyCode) {
		// While idle the first key only resumes: it records the time spent away, and the key
		// itself never reaches action.
		if (idle) {
			elapsedTime = System.currentTimeMillis() - startTime;
			idle = false;
			exitRequested = true;
			showNotify();
			if (gameState == 31) {
				GameMidlet.quitApp();
			} else if ((mediaPlayer != null) && ended) {
				try {
					mediaPlayer.stop();
					mediaPlayer.start();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		// State 5 receives raw key codes, so its handlers must test digit codes themselves.
		if (gameState != 5) {
			keyCode = mapKeyCode(keyCode);
		}
		action = keyCode;
	}

	/**
	 * 数字键映射为方向键和确认键
	 */
	private static int mapKeyCode(int keyCode) {
		// 50, 52, 53, 54 and 56 are the MIDP codes of keys 2, 4, 5, 6 and 8; any other code passes
		// through unchanged.
		switch (keyCode) {
		case 50:
			return -1;
		case 52:
			return -3;
		case 53:
			return -5;
		case 54:
			return -4;
		case 56:
			return -2;
		default:
			return keyCode;
		}
	}

	private void handleKeyRelease(int key) {
		switch (key) {
		case -4:
		// The raw code is listed too because keyReleased leaves codes unmapped in gameState 5.
		case 54:
			if (dragTarget == -4) {
				dragOffsetX = 0;
			}
			break;
		case -3:
		case 52:
			if (dragTarget == -3) {
				dragOffsetX = 0;
			}
			break;
		default:
			break;
		}
	}

	public final void pointerReleased(int x, int y) {
		// Any touch release clears both held flags set by updateBackKeys; the two touch areas
		// below mirror the -3 and -4 key releases.
		musicOn = false;
		leftPressed = false;
		if (Layout.hitTest(x, y, Layout.touchAreas[2][0], Layout.touchAreas[2][1], Layout.touchAreas[2][2],
				Layout.touchAreas[2][3])) {
			if (dragTarget == -3) {
				dragOffsetX = 0;
			}
		} else if (Layout.hitTest(x, y, Layout.touchAreas[3][0], Layout.touchAreas[3][1], Layout.touchAreas[3][2],
				Layout.touchAreas[3][3]) && dragTarget == -4) {
			dragOffsetX = 0;
		}
	}

	public final void keyReleased(int keyCode) {
		if (gameState != 5) {
			keyCode = mapKeyCode(keyCode);
		}
		switch (gameState) {
		case 3:
			handleKeyRelease(keyCode);
			break;
		case 5:
			if (currentLevel == 5) {
				handleKeyRelease(keyCode);
			}
			break;
		case 17:
			// Releasing keys in the help state 17 clears the flags that updateBackKeys sets on
			// press.
			switch (keyCode) {
			case -2:
				musicOn = false;
				break;
			case -1:
				leftPressed = false;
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
		// Any exception from an action is printed and swallowed, leaving in place whatever was
		// assigned before it.
		try {
			switch (item) {
			case 0:
				setScreen(5);
				gameState = 18;
				break;
			case 2:
				setScreen(7);
				pushScreen(1);
				audio = new LevelView(Layout.font, 0, 0x24, 0x29, 0xA2, 0xD6);
				audio.setText("游戏帮助\n游戏共3个大场景，各由10个小关卡组成。左或者右键移动吊臂，中键放下图腾。图腾均放下,游戏进入倒计时,倒计时结束若没有图腾落到地平线以下,则玩家过关，反之游戏失败。可随时按右下角触摸重玩此关。\n游戏中会设有红色破坏神，触碰以后会毁掉一些图腾架；紫色冥想神，触碰会显示隐藏图腾架；黄色积分神触碰将增加积分。\n模式介绍：\n游戏分为三种难度模式，一是左右移动吊绳顶端控制点，吊绳不会左右摆动；二是吊绳将左右摆动，但是摆臂不增加掉落图腾的惯性；三是增加摆动惯性。\n技能介绍：\n驱魔咒：需1技能点，可驱除所在关卡中所有神灵，谨慎使用哦。\n时控术：需2技能点，所有图腾落下后进入倒计时阶段，可加快时间3秒钟。\n密咒弃：需2技能点，可去除任意一个未落下的图腾。\n蛛神祭：需3技能点，结出蛛网接住将要落地的图腾，超过一个图腾蛛网会破哦。\n使用说明：\n游戏中点击C进入技能界面，按左右键选择使用技能。进入游戏将获得3个技能点，每闯过一关可获得1个技能点，每种技能一关只能使用一次。\n游戏关于\n示例游戏工作室荣誉出品\n客服电话：\n010-55550100\nEmail:\nhelp@studio.example ");
				gameState = 17;
				break;
			case 3:
				setScreen(3);
				pushScreen(1);
				setMode(4);
				gameState = 5;
				currentLevel = 7;
				startTransition(logoImage, 240, 39, (byte) 0);
				needsRepaint = true;
				introTimer = 1;
				difficulty = 2;
				started = false;
				break;
			case 4:
				setScreen(4);
				pushScreen(1);
				gameState = 6;
				cursorIndex = 0;
				screenState = 5;
				startTransition(ballShadow, 320, Layout.positions[3][0][1], (byte) 0);
				needsRepaint = true;
				introTimer = 1;
				break;
			case 5:
				gameState = 19;
				break;
			case 6:
				screenState = 5;
				needsRepaint = true;
				introTimer = 1;
				startTransition(storeImage, 240, Layout.positions[4][0][1], (byte) 1);
				break;
			case 7:
				// While offline the query is not sent; only queued is set.
				if (offlineMode) {
					queued = true;
				} else {
					String gt = "http://game.studio.example/physics/out/interface.action?method=query&pointType=";
					new HttpRequest(gt + ballFrame + "&pointSearch=" + (blockFrame + 1) + "&pageSize=" + 50 + "&appId=" + 2, 0);
					screenState = 2;
					audio = new LevelView(Layout.font, 0xB0E0E6, 40, 90, 160, 130);
				}
				break;
			case 8:
				currentLevel = 1;
				break;
			case 9:
				currentLevel = 2;
				break;
			case 10:
				currentLevel = 3;
				break;
			case 11:
				currentLevel = 4;
				break;
			case 12:
				int bc = ballPicker.count;
				int blc = blockPicker.count;
				currentLevel = 5;
				levelSource = 1;
				// currentLevel and levelSource are already set when this returns, so a rejected
				// start still changes them. Play needs at least one ball and five blocks.
				if (bc == 0 || blc < 5) {
					return;
				}
				pushScreen(3);
				setScreen(8);
				chapterIndex = 0;
				beginPlay();
				started = true;
				break;
			case 13:
				if (optionsAvailable) {
					optionsForm = new OptionsForm();
					GameMidlet.dis.setCurrent(optionsForm.form);
				} else {
					queued = true;
				}
				break;
			case 14:
				currentLevel = 7;
				startTransition(logoImage, 240, Layout.positions[2][0][1], (byte) 0);
				needsRepaint = true;
				introTimer = 1;
				break;
			case 15:
				GameMidlet.instance.link();
				hideNotify();
				gameLoop.save();
				muteMusic();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
