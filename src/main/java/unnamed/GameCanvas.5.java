package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas. Most state is static, so it is shared by every instance and survives screen
 * changes. lastChoice selects which key table handleKeyAction uses.
 */
public final class GameCanvas extends Canvas implements Runnable{
    
    public Engine game=null;
    public long startTime = 0;//计时开始时间
    public boolean running = true;
    private PageCell activeCell = null;
    private PageCell[] cells = null;
    private boolean nextReady=false;
    private static int launchedCount=0;
    public static int targetIndex=0;
    public static int levelState = 0;
    public static int backgroundState = 0;
    public static int tileState;
    public boolean trackClears=false;
    private static int selectedLevel;//记下选择的是第几关
    private static int selectedChapter;
    public static int playMode;
    private int menuCursor;
    private int launchStreak;
    private int[] counters = new int[10];
    private int[] colors = new int[]{ 0x9DC6B2, 0x2E9465};
    public static Board board = new Board(new Vec2(0f, 10f), 4, new Grid(20, 5));
    private int pressedKey = 0;
    private boolean inputBlocked = false;
    private boolean gameOver2 = false;
    public static boolean aimHidden=false;
    private long lastDrop = 0;
    private boolean falling = false;
    private boolean showHint = false;
    public boolean needsRedraw;
    public static byte gameState=0;//游戏中的状态
    public int menuIndex;//菜单的元素
    private boolean blinking = false;
    private static byte lastChoice=0;
    private int scrollOffset=0;
    private int lives=0;
    private boolean notOwned;
    private long pauseStart;
    private long elapsedTime2;
    private long pauseTime;
    private boolean paused;
    private boolean aiming;
    private boolean canAdvance;
    private boolean lapDone;
    private boolean level0Unlocked;
    private boolean finished;
    public static byte currentLevel;
    private int stars=320 - GameData.tileWidth * 3;
    public byte cursorState;
    private static boolean continuePressed;
    private boolean insufficient;
    private boolean gameOver;
    private boolean useFirstCell;
    private int rowCursor;
    public static int clearedCount;
    private boolean screenChangePending;
    public static boolean needsRepaint;
    private int nextScreen;
    public static int introTimer;
    private boolean sliding;
    private int dragMode;
    private int dragSign;
    public Image backgroundImage = null;
    public Image[] icons = new Image[5];
    public static Image logoImage = null;
    public int shakeTicks=30;
    public int fadeTicks=50;
    public int dragOffsetX=0;
    public int dragTarget=0;
    public byte pendingMode=-1;
    public static byte[] keyBytes=null;
    
    public final void keyRepeated(int key) {}
   
    
    /**
     * Menu keys. -7 does nothing, -6 and -5 pick the item, and -2 and -1 move the cursor with
     * wrap-around. Other keys are ignored.
     */
    private void moveSelection() {
        switch (this.pressedKey) {
            case -7:
                return;
            case -6:
            case -5:
                // 选中菜单项后切换到对应页面
                switch (this.menuIndex) {
                    case 0:
                        this.screenChangePending = true;
                        this.nextScreen = 1;
                        return;
                    case 1:
                        this.screenChangePending = true;
                        this.nextScreen = 18;
                        return;
                    case 2:
                        this.screenChangePending = true;
                        this.nextScreen = 3;
                        return;
                    case 3:
                        this.screenChangePending = true;
                        this.nextScreen = 6;
                        return;
                    case 4:
                        this.screenChangePending = true;
                        this.nextScreen = 19;
                        return;
                    default:
                        return;
                }
            case -2: 
                // The increment happens before the bound check, so with 5 icons index 4 becomes 0
                // and index 0 going up becomes 4. The wrap bound comes from icons.length.
                this.menuIndex = ++this.menuIndex <= this.icons.length - 1 ? this.menuIndex : 0;
                return;
            case -1:
                this.menuIndex = --this.menuIndex >= 0 ? this.menuIndex : this.icons.length - 1;
                return;
            default:
                break;
        }
    }
  
    /**
     * lastChoice 0 is the level list, 1 is play, 2 is the option chooser and 5 follows a finished
     * level. Other values, including the 6 set by key 42, have no case here, so keys do nothing.
     */
    private void handleKeyAction() {//左软键,中间键,关卡选择
        switch (lastChoice) {
      case 0:
        switch (this.pressedKey) {
          case -7:
            setScreen(1);
            setBackdrop(6);
            this.gameState = 13;
            this.needsRepaint = true;
            this.introTimer = 2;
            slideImage(this.backgroundImage, -240, GameData.slidePositions[0][0][1],(byte)1);
            break;
          case -6:
          case -5:
          case 53:
          	
        	  // Chapter 0 levels 0 and 1 open their own screens with gameState 16 instead of
        	  // starting play. lastChoice stays 0.
        	  if(selectedChapter==0 && selectedLevel==0){
        		  setBackdrop(6);
        		  setScreen(15);
        		  this.gameState = 16;
        		  break;
        	  }else if(selectedChapter==0 && selectedLevel==1){
        		  setBackdrop(6);
        		  setScreen(16);
        		  this.gameState = 16;
        		  break;
        	  }
            // Chapters other than 0 to 2 start nothing.
            switch (this.selectedChapter) {
              case 0:
                setScreen(8);
                beginPlay();
                lastChoice=1;
                break;
              case 1:
                setScreen(9);
                beginPlay();
                lastChoice=1;
                break;
              case 2:
                setScreen(10);
                beginPlay();
                lastChoice=1;
                break;
            }
            break;
          case -4:
          case 54:
            int x=GameData.levelCount(selectedChapter);
        	 // The list shows 5 rows of 40 pixels. For 8 levels the offset stops at -120, three
        	 // steps down.
        	 if(x>5 && this.scrollOffset>-(x-5)*40){
        		 this.scrollOffset -=40;
        	 }
            if (x>0) {
                // With no levels the selection is left alone. Otherwise it is clamped to the last
                // level.
                this.selectedLevel = ++this.selectedLevel>(x-1)?(x-1):this.selectedLevel;
            }
            break;
            
          case -3:
          case 52:
            int xx=GameData.levelCount(selectedChapter);
        	 // Scrolling back up stops at offset 0.
        	 if(xx>5 && this.scrollOffset<0){
        		 this.scrollOffset +=40;
        	 }
            if (xx>0) {
                this.selectedLevel = --this.selectedLevel<0?0:this.selectedLevel;
            }
            break;
          case -2:
          case 56:
            this.sliding = true;
            this.dragSign = 1;
            this.dragMode = 1;
            slideTo(GameData.cursorOrigin[0][0], GameData.cursorOrigin[0][1], GameData.cursorOrigin[0][0], GameData.cursorOrigin[0][1] +137);
            break;
          case -1:
          case 50:
            this.sliding = true;
            this.dragSign = 2;
            this.dragMode = 1;
            slideTo(GameData.cursorOrigin[0][0], GameData.cursorOrigin[0][1], GameData.cursorOrigin[0][0], GameData.cursorOrigin[0][1] -137);
            break;
        } 
        break;
      case 1:
        // While gameOver2 is false, the break after this switch skips the end-of-game switch. That
        // switch only runs once gameOver2 is true.
        if (!this.gameOver2) {
          switch (this.pressedKey) {
            case -7:
              if(this.gameState == 5){
            	  this.needsRedraw=true;
            	  break;
              }
              switch (this.menuCursor) {
                case 0:
                  this.needsRedraw = true;
                  this.gameState = 3;
                  break;
                case 1:
                  this.needsRedraw = true;
                  this.shakeTicks--;
                  break;
                case 2:
                  this.needsRedraw = true;
                  this.fadeTicks--;
                  break;
              } 
              break;
            case -6:
              // The current state is kept in pendingMode and the time is recorded before switching
              // to state 22.
              this.startTime =System.currentTimeMillis();
              this.pendingMode = this.gameState;
              this.gameState = 22;
              break;
            case -5:
            case 53:
              if (!this.inputBlocked) {
                // With gameOver and useFirstCell, cells[0] is put on the board and focused.
                // Without useFirstCell, the row at rowCursor is removed from both slotsMirror and
                // cells before selectLevel.
                if (this.gameOver) {
                  if (this.useFirstCell) {
                    this.launchedCount++;
                    board.focus(this.activeCell);
                    PageCell l = this.cells[0];
                    board.add(l);
                    board.focus(l);
                    this.gameOver = false;
                    this.useFirstCell = false;
                    aimHidden= true;
                    this.lastDrop = System.currentTimeMillis();
                  } else {
                    GameData.slotsMirror = withoutRow(this.rowCursor);
                    this.cells = removeSprite(this.rowCursor);
                    board.focus(this.activeCell);
                    selectLevel();
                    this.gameOver = false;
                  } 
                } else if (!this.blinking) {
                  // This means at least one cell is still unlaunched.
                  if (this.cells != null && this.launchedCount + 1 <= this.cells.length) {
                    if (this.launchStreak < 4) {
                      this.launchStreak++;
                    }
                    int n = board.bodies.count();
                    // Every body is unfrozen before the impulse, so the whole board can react.
                    for (int i = 0; i < n; i++) {
                      board.bodies.get(i).frozen = false;
                    }
                    if (this.playMode ==3){
                      int l = 0;
                      // The strength is largest, 65, when aiming at column 13 or 14, and drops by
                      // 5 for each column away. Column 10 gives 65-15=50, and -50 when running is
                      // false.
                      if (GameData.aimColumn ==13 || GameData.aimColumn == 14){
                    	  if (this.running) {
                    		  l = 13*5;
                      } else {
                          l = -13*5;
                      } 
                      }else if (GameData.aimColumn <13){
                    	  if (this.running) {
                    		  l = (65 - 5 * (13-GameData.aimColumn));
                      } else {
                          l = (5 * (13-GameData.aimColumn)-65);
                      } 
                      }else if (GameData.aimColumn >14){
                    	  if (this.running) {
                    		  l = (65 - 5 * (GameData.aimColumn - 14));
                      } else {
                          l = (5 * (GameData.aimColumn - 14)-65);
                      } 
                      }
                      // targetIndex must be a valid index into board.bodies.
                      board.bodies.get(targetIndex).applyImpulse(new Vec2(l, 0f));//对板块施加冲量
                    } 
                    this.launchedCount++;
                    // After the last cell is launched the aim is hidden and the drop time
                    // recorded. Otherwise nextReady marks that another cell is waiting.
                    if (this.launchedCount == this.cells.length) {
                      aimHidden = true;
                      this.lastDrop = System.currentTimeMillis();
                    } else {
                      this.nextReady = true;
                    }
                  } 
                  this.blinking = true;
                } 
              } 
              break;
            case -4:
            case 54:
              if (this.gameOver) {
                int r = (GameData.slotsMirror).length;
                int u = r - this.launchedCount;
                this.rowCursor++;
                // With more than 7 rows left, the cursor stays inside a 7-row window starting at
                // launchedCount. For 12 rows with 2 launched the highest row is 8. Otherwise the
                // highest is the last row.
                if (u > 7) {
                  if (this.rowCursor > 6 + this.launchedCount) {
                    this.rowCursor = 6 + this.launchedCount;
                  }
                } else if (this.rowCursor > r - 1) {
                  this.rowCursor = r - 1;
                } 
              } 
              // These two are set even when gameOver is false.
              this.dragOffsetX = -4;
              this.dragTarget = -4;
              break;
            case -3:
            case 52:
              if (this.gameOver) {
                this.rowCursor--;
                // Rows already launched cannot be selected.
                if (this.rowCursor < this.launchedCount) {
                  this.rowCursor = this.launchedCount;
                }
              } 
              this.dragOffsetX = -3;
              this.dragTarget = -3;
              break;
            case 35:
              this.falling = !this.falling;
              this.showHint = !this.showHint;
              break;
            case 42:
              // Key 42 works only in gameState 3 while input is not blocked. The pause start
              // recorded here is added to pauseTime when -7 is pressed under lastChoice 2.
              if (this.inputBlocked || this.gameState != 3) {
                break;
              }
              if (aimHidden) {
                this.pauseStart = System.currentTimeMillis();
                paused=true;
              } 
              lastChoice=6;
              this.sliding = true;
              this.dragSign = 2;
              this.dragMode = 2;
              slideTo(0, 0, 0, -240);
              break;
          } 
          break;
        } 
        switch (this.pressedKey) {
          case -7:
        	  if(this.gameState == 5){
            	  this.needsRedraw=true;
              }
              break;
          case -6:
        	  // -6 and -5 share this logic, but only -5 sets continuePressed. State 3 is ignored,
        	  // 12 goes to 11, 5 returns to screen 3, and every other state does nothing.
        	  if(this.gameState == 3){
        		  break;
        	  }
        	  if (this.gameState != 12) {
                  if(this.gameState == 5){
                	 setBackdrop(13);
          			 setScreen(3);
          			 this.selectedChapter = 0;
          			 this.currentLevel = 7;
          			 this.needsRepaint = true;
          			 this.introTimer = 2;
          			 slideImage(this.logoImage, -240, GameData.slidePositions[2][0][1],(byte)0);
                      break;
                  }
                  break;
              } 
              this.gameState = 11;
              this.cursorState = 1;
              break;
         
          case -5:
          case 53:
        	  if(this.gameState == 3){
          		  break;
          	  }
        	  if (this.gameState != 12) {
        		  if(this.gameState == 5){
        			  setBackdrop(13);
               		  setScreen(3);
               		  this.selectedChapter = 0;
               		  this.continuePressed = true;
               		  this.currentLevel = 7;
               		  this.needsRepaint = true;
               		  this.introTimer = 2;
               		  slideImage(this.logoImage, -240, GameData.slidePositions[2][0][1],(byte)0);
                      break;
                  }
                  break;
              } 
              this.gameState = 11;
              this.cursorState = 1;
              break;
            
        } 
        break;
      case 2:
        switch (this.pressedKey) {
    	case -7:
    		lastChoice=1;
    		// Closing the chooser resets lives to 0 and adds the pause to pauseTime. A pause from
    		// 1000 to 4000 ms adds 3000.
    		this.lives=0;
        		 if (this.paused) {
                     this.elapsedTime2 = System.currentTimeMillis() - this.pauseStart;
                     this.pauseTime += this.elapsedTime2;
                     this.paused = false;
                 }
        		break;
          case -6:
          case -5:
            // Each option needs a clearedCount of at least 1, 2, 2 or 3 and its own unlock flag.
            // Only one of insufficient, notOwned or canAdvance is set, and none are cleared here.
            switch (this.lives) {
              case 0:
                if (this.clearedCount < 1) {
                  this.insufficient = true;
                  break;
                } 
                if (!level0Unlocked) {
                  this.notOwned = true;
                  break;
                } 
                this.canAdvance = true;
                break;
              case 1:
                if (this.clearedCount < 2) {
                  this.insufficient = true;
                  break;
                } 
                if (!this.lapDone) {
                  this.notOwned = true;
                  break;
                } 
                this.canAdvance = true;
                break;
              case 2:
                if (this.clearedCount < 2) {
                  this.insufficient = true;
                  break;
                } 
                if (!this.finished) {
                  this.notOwned = true;
                  break;
                } 
                this.canAdvance = true;
                break;
              case 3:
                if (this.clearedCount < 3) {
                  this.insufficient = true;
                  break;
                } 
                if (!this.aiming) {
                  this.notOwned = true;
                  break;
                } 
                this.canAdvance = true;
                break;
            } 
            break;
          case -4:
            // lives cycles from 0 to 3 in both directions.
            if (this.lives < 3) {
              this.lives++;
              break;
            } 
            this.lives = 0;
            break;
          case -3:
            if (this.lives > 0) {
              this.lives--;
              break;
            } 
            this.lives = 3;
            break;
        } 
        break;
      case 5:
        switch (this.pressedKey) {
          case -7:
            switch (this.selectedChapter) {
              case 0:
                setBackdrop(8);
                setScreen(6);
                break;
              case 1:
                setBackdrop(9);
                setScreen(6);
                break;
              case 2:
                setBackdrop(10);
                setScreen(6);
                break;
            } 
            // Leaving after a level counts it. It is marked cleared only when trackClears is set,
            // and the chapter's list is shown reset to the top.
            this.clearedCount++;
            if(this.trackClears){
            	GameData.clearedLevels[this.selectedChapter][this.selectedLevel]= true;
            }
            this.selectedLevel = 0;
            this.scrollOffset=0;
            lastChoice=0;
            break;
          case -6:
          case -5:
        	  this.clearedCount++;
        	  if(this.trackClears){
              	GameData.clearedLevels[this.selectedChapter][this.selectedLevel]= true;
              }
              GameData.clearedLevels[this.selectedChapter][this.selectedLevel]= true;
              switch (this.selectedChapter) {
              case 0:
            	  // keyBytes is indexed by chapter base 2, 12 or 22 plus the level, so chapter 1
            	  // level 3 is index 15. The array must reach index 31 for chapter 2 level 9.
            	  this.keyBytes[2 + this.selectedLevel] = 1;
                  break;
              case 1:
            	  this.keyBytes[12 + this.selectedLevel] = 1;
                  break;
              case 2:
            	  this.keyBytes[22 + this.selectedLevel] = 1;
                  break;
            } 
              this.selectedLevel++;
              // Finishing chapter 0 level 0 leads to the special screen 16, not the next level.
              if(this.selectedLevel == 1 && this.selectedChapter == 0){
            		  setBackdrop(8);
                  setScreen(16);
                  gameState = 16;
                  break;
            	  }
              // Levels 0 to 9 continue directly into the next one. After level 9 the selection
              // wraps to 0 and the list is shown.
              if(this.selectedLevel <=9){
            	  resetState();
              lastChoice=1;
              break;
              }
              this.selectedLevel = 0;
              this.scrollOffset=0;
            switch (this.selectedChapter) {
              case 0:
                setBackdrop(8);
                setScreen(6);
                break;
              case 1:
                setBackdrop(9);
                setScreen(6);
                break;
              case 2:
                setBackdrop(10);
                setScreen(6);
                break;
            } 
            lastChoice=0;
            break;
        } 
        break;
    } 
  }
  
  
  }
