package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    
    // 引用主引擎实例.
    public Engine game = null;
    
    public static int counter = 0;

    public boolean running = true;

    private PageCell activeCell = null;

    // 精灵队列
    private PageCell[] items = null;

    private static int comboCount = 0;
    public static int totalball = 0;
    public static int NumOfBar = 0;
    public static int currentLevel2 = 0;
    public static int bestScore;

    // ================ 游戏资源 ================

    // 人物动画精灵
    private FireworkSprite[] man = new FireworkSprite[4];
	private final String[] man_path = {"/res/man1.png", "/res/man2.png"};
	private final String[] man_dat_path = {"/res/man1.dat", "/res/man2.dat"};
	
    // 烟花特效
	public static FireworkSprite[] fire = new FireworkSprite[5];
    private FireworkSprite[] spark = new FireworkSprite[3];
    public Random rand = new Random();
    public Player player;
    private boolean inited = false;

    /**
     * Static, so every canvas shares this board; effects is per instance.
     */
    public static Board board = new Board(new Vec2(0.0F, 10.0F), 4, new Grid(20, 5));
    public Board effects = new Board(new Vec2(0.0F, 10.0F), 4, new Grid(20, 5));
    
    // ================ 游戏框架 ================
    // 弹出界面中被点中的按钮
    private int action = 0;
    
    // 游戏难度切换相关变量
    private static int framedelay = 8000; // 帧延迟时间间隔
    private long startTime_ = 0L, elapsedTime = 0L; // 得分机制相关变量

    // 离屏缓冲
    private Image gbimg = null;
    private Graphics gbg = null;
    private Image bgimg = null;
    private Graphics bgg = null;

    // 得分机制
    private int comboCount2;
    private int type5CollideCount;
    private int type5Collide;
    private long time3;

    private boolean bonusWait;

    // 菜单光标所在行列
    private int row = 0;
    private int col = 0;

    // 菜单布局
    private int brickLeft = 15;
    private int ballLeft = 2;
    private int hintLeft = 14;
    private int listTop = 40;
    private int brickColWidth = 44;
    private int hintColWidth = 55;
    private int ballColWidth = 33;
    private int rowHeight = 40;

    // 菜单中显示的第一行
    private int firstRow;

    private boolean listActive = false;
    private boolean canSelectRow = false;
    private boolean rowEditing = false;
    private boolean canSelectCol = false;
    private boolean colEditing = false;
    private boolean popupVisible = false;
    /**
     * Leaves three text lines at the bottom of the 320-pixel screen.
     */
    private int listBottom = 320 - Config.lineHeight * 3;

    // 菜单各模式的行数据
    private RowList ballPicker = new RowList();
    private RowList blockPicker = new RowList();
    private RowList hintRows = new RowList();
    private RowList penaltyRows = new RowList();

    // 菜单表头
    private final String[] ballStyle = {"\u89d2\u5ea6", "\u5bbd", "\u9ad8", "X", "Y", "\u89e6\u53c2"};
    private final String[] brickStyle = {"\u89d2\u5ea6", "\u5bbd", "\u9ad8", "\u8d28\u91cf"};
    private final String[] hintStyle = {"X", "Y", "\u89e6\u53c2"};

    private byte[][] stepData;
    private static boolean levelCleared;
    private boolean gameOver;
    private boolean waitingInput;

    // 网子
    private static PageCell tmp0;

    // 得分
    public static int totalScore;
    private int frameScore;
    private int rankScore;
    private int comboScoreLeft;
    private int timeScore;

    public Image iconOn;
    public Image iconOff;
    private Image menuBackGround;

    // 关卡解锁数据
    public static byte[] key = null;
    public int descTotal;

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
	    	// 小球
	        case 1:
	            RowData rd0 = (RowData) ballPicker.get(index);
	            switch (rd0.type) {
	                case 0:
		                // i is the screen row, not the data index: i = 2 gives y = 40 + 2 * 40 =
		                // 120.
		                Config.fillRect(g, ballLeft + 2, listTop + i * rowHeight, 20, 20, 0x826BE7);
		                break;
	                case 1:
		                Config.fillCircle(g, ballLeft + 2, listTop + i * rowHeight, 20, 0xE7DC73);
		                break;
	                case 2:
		                Config.fillTriangle(g, ballLeft + 2, listTop + i * rowHeight, ballLeft + 20, listTop + i * rowHeight, ballLeft, listTop + i * rowHeight + 20, 0x9EC99B);
		                break;
	                default:
	                	break;
	            }
	    
	            // Columns 1..6 match the six ballStyle headers; column 0 is the type shape drawn
	            // above. Box j sits at ballLeft + j * 33, e.g. j = 2 gives x = 68.
	            for (int j = 1; j < 7; j++) {
	                if (j == col && i == row) {
	                    Config.drawRect(g, ballLeft + j * ballColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6); // 选中列高亮绘制
	                    if (canSelectCol) {
	                    	// 选中列箭头绘制
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, ballLeft + j * ballColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800); // 其它列绘制
	                }
	            }
	    
	            // 选中行时绘制上下箭头
	            if (canSelectRow && i == row) {
	                // Column 0 arrows sit closer to the shape; the data columns use a wider
	                // offset.
	                if (col == 0) {
	                    Config.drawString(g, "\u2227", ballLeft + col * ballColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", ballLeft + col * ballColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (col == 1 || col == 6) {
	                    Config.drawString(g, "\u2227", ballLeft + col * ballColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", ballLeft + col * ballColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                }
            }
    
            // 绘制行内容
            drawRow(g, index, i, pos);
            break;
            
        	// 砖块
	        case 2:
	            rd0 = (RowData) blockPicker.get(index);
	            switch (rd0.type) {
	                case 0:
		                Config.fillRect(g, brickLeft, listTop + i * rowHeight, 20, 20, 0x826BE7);
		                break;
	                case 1:
		                Config.fillCircle(g, brickLeft, listTop + i * rowHeight, 20, 0xE7DC73);
		                break;
	                case 2:
		                Config.fillTriangle(g, brickLeft, listTop + i * rowHeight, brickLeft + 20, listTop + i * rowHeight, brickLeft, listTop + i * rowHeight + 20, 0x9EC99B);
		                break;
	                default:
	                	break;
	            }
	    
	            // Columns 1..4 match the four brickStyle headers.
	            for (int j = 1; j < 5; j++) {
	                if (j == col && i == row) {
	                    Config.drawRect(g, brickLeft + j * brickColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6);
	                    if (canSelectCol) {
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, brickLeft + j * brickColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800);
	                }
	            }
	    
	            if (canSelectRow && i == row) {
	                if (col == 0) {
	                    Config.drawString(g, "\u2227", brickLeft + col * brickColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", brickLeft + col * brickColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (col == 1) {
	                    Config.drawString(g, "\u2227", brickLeft + col * brickColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", brickLeft + col * brickColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                }
            }
            
            drawRow(g, index, i, pos);
            break;
            
        	// 图标
	        case 3:
	            RowData rd1 = (RowData) hintRows.get(index);
	            switch (rd1.type) {
	                case 0:
		                // Reset the clip to the full 240x320 screen so the icon is not cut by a
		                // clip left over from earlier drawing.
		                g.setClip(0, 0, 240, 320);
		                g.drawImage(iconOn, hintLeft, listTop + i * rowHeight, Graphics.TOP | Graphics.LEFT);
		                break;
	                case 1:
		                g.setClip(0, 0, 240, 320);
		                g.drawImage(iconOff, hintLeft, listTop + i * rowHeight, Graphics.TOP | Graphics.LEFT);
		                break;
	                default:
	                	break;
	            }
	
	            // Columns 1..3 match the three hintStyle headers.
	            for (int j = 1; j < 4; j++) {
	                if (j == col && i == row) {
	                    Config.drawRect(g, hintLeft + j * hintColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6); // 绘制行框
	                    if (canSelectCol) {
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, hintLeft + j * hintColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800); // 绘制行框
	                }
	            }
	    
	            if (canSelectRow && i == row) {
	                if (col == 0) {
	                    Config.drawString(g, "\u2227", hintLeft + col * hintColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", hintLeft + col * hintColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (col == 3) {
	                    Config.drawString(g, "\u2227", hintLeft + col * hintColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", hintLeft + col * hintColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                }
            }
            
            drawRow(g, index, i, pos);
            break;
            
        	// 小球
	        case 4:
	            rd0 = (RowData) penaltyRows.get(index);
	            switch (rd0.type) {
	                case 0:
		                Config.fillRect(g, ballLeft + 2, listTop + i * rowHeight, 20, 20, 0x826BE7);
		                break;
	                case 1:
		                Config.fillCircle(g, ballLeft + 2, listTop + i * rowHeight, 20, 0xE7DC73);
		                break;
	                case 2:
		                Config.fillTriangle(g, ballLeft + 2, listTop + i * rowHeight, ballLeft + 20, listTop + i * rowHeight, ballLeft, listTop + i * rowHeight + 20, 0x9EC99B);
		                break;
	                default:
	                	break;
	            }
	    
	            for (int j = 1; j < 7; j++) {
	                if (j == col && i == row) {
	                    Config.drawRect(g, ballLeft + j * ballColWidth, listTop + i * rowHeight, 30, 20, 0xB0E0E6); // 选中列高亮绘制
	                    if (canSelectCol) {
	                    	// 选中列箭头绘制
	    		            drawCursor(g, i, j, pos);
	    		        }
	                } else {
	                    Config.drawRect(g, ballLeft + j * ballColWidth, listTop + i * rowHeight, 30, 20, 0xFF8800); // 其它列绘制
	                }
	            }
	    
	            // 选中行时绘制上下箭头
	            if (canSelectRow && i == row) {
	                if (col == 0) {
	                    Config.drawString(g, "\u2227", ballLeft + col * ballColWidth + 5, listTop + i * rowHeight - 16, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", ballLeft + col * ballColWidth + 5, listTop + i * rowHeight + 19, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                } else if (col == 1 || col == 6) {
	                    Config.drawString(g, "\u2227", ballLeft + col * ballColWidth + 10, listTop + i * rowHeight - 13, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
	                    Config.drawString(g, "\u2228", ballLeft + col * ballColWidth + 10, listTop + i * rowHeight + 18, Graphics.TOP | Graphics.LEFT, 0xB0E0E6, Config.font, true);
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
     * 绘制菜单 
     * @param g
     * @param pos 菜单模式
     */
    private void paintMenu(Graphics g, int pos) {    	
    	// 背景图片
    	g.drawImage(menuBackGround, 0, 0, Graphics.TOP | Graphics.LEFT);
    	
    	// 绘制菜单高亮选中
    	Config.fillRect(g, 0, listTop - 5 + row * rowHeight, 240, 30, 0x888888);

	    int rows = 0;
	    // 绘制表头与各行
	    switch (pos) {
	    	// 小球选择
	        case 1:
	            for (int j = 0; j < 6; j++) {
		            // Header j labels box column j + 1, since column 0 holds the type shape.
		            Config.drawString(g, ballStyle[j], 20 + (j + 1) * ballColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = ballPicker.count; // 获得行数
	            if (rows != 0) {
	                if (col == 0) {
	                    Config.fillRect(g, ballLeft - 5, listTop - 5 + row * rowHeight, 32, 30, 0xB0E0E6);
	                }
	
	                int index2 = 0;
	                // Data rows start at firstRow while screen rows start at 0, so screen row = i
	                // - firstRow.
	                for (int i = firstRow; i < rows; i++) {
	                    drawMenuItem(g, i, index2++, pos);
	                }
	            }
	            break;
	            
	        // 砖块选择
	        case 2:
	            for (int j = 0; j < 4; j++) {
		            Config.drawString(g, brickStyle[j], 32 + (j + 1) * brickColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = blockPicker.count; // 获得行数
	            if (rows != 0) {
	                if (col == 0) {
	                    Config.fillRect(g, brickLeft - 5, listTop - 5 + row * rowHeight, 30, 30, 0xB0E0E6);
	                }
	
	                int index2 = 0;
	                for (int i = firstRow; i < rows; i++) {
	                    drawMenuItem(g, i, index2++, pos);
	                }
	            }
	            break;
	            
	        // 图标选择
	        case 3:
	            for (int j = 0; j < 3; j++) {
		            Config.drawString(g, hintStyle[j], 32 + (j + 1) * hintColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = hintRows.count; // 获得行数
	            if (rows != 0) {
	                if (col == 0) {
	                    Config.fillRect(g, hintLeft - 5, listTop - 5 + row * rowHeight, 30, 30, 0xB0E0E6);
	                }
	
	                int index2 = 0;
	                for (int i = firstRow; i < rows; i++) {
	                    drawMenuItem(g, i, index2++, pos);
	                }
	            }
	            break;
	            
	        // 小球选择
	        case 4:
	            for (int j = 0; j < 6; j++) {
		            Config.drawString(g, ballStyle[j], 20 + (j + 1) * ballColWidth, 10, Graphics.TOP | Graphics.HCENTER, 0xFF0000, Config.font, true);
	            }
	            rows = penaltyRows.count; // 获得行数
	            if (rows != 0) {
	                if (col == 0) {
	                    Config.fillRect(g, ballLeft - 5, listTop - 5 + row * rowHeight, 32, 30, 0xB0E0E6);
	                }
	
	                int index2 = 0;
	                for (int i = firstRow; i < rows; i++) {
	                    drawMenuItem(g, i, index2++, pos);
	                }
	            }
	            break;

	        default:
	        	break;
	    }
   	
    	// 菜单软键
	    Config.drawString(g, "\u83dc\u5355", 237, 317, Graphics.BOTTOM | Graphics.RIGHT, 0xFFFF00, Config.font, true);
    }

    /** ********** SM菜单界面选项 ********** **/
    // 为指定模式添加一行默认数据
    private void initRow(int type) {
        RowData rd = null;
        
        switch (type) {
    	// 小球
        case 1:
            // Mode 1 and mode 4 rows start from the same defaults.
            rd = new RowData(0, 0, 20, 20, 0, 0, 20);
            ballPicker.add(rd);
        	break;
        // 砖块
        case 2:
            rd = new RowData(0, 0, 20, 20, 30);
            blockPicker.add(rd);
        	break;
        // 图标
        case 3:
        	rd = new RowData(0, 0, 0, 20);
        	hintRows.add(rd);
        	break;
    	// 小球
        case 4:
            rd = new RowData(0, 0, 20, 20, 0, 0, 20);
            penaltyRows.add(rd);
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

        // Any other mode leaves rd null.
        switch (mode) {
            case 1:
                rd = (RowData) ballPicker.get(log); // 获取item基本信息
                break;
            case 2:
                rd = (RowData) blockPicker.get(log);
                break;
            case 3:
                rd = (RowData) hintRows.get(log);
                break;
            case 4:
            	rd = (RowData) penaltyRows.get(log);
            	break;
            default:
            	break;
        }

        // Column 0 is the type in every mode. Mode 3 columns 1..3 are x, y, collide; modes 1 and 4
        // are angle, width, height, x, y, collide; mode 2 is angle, width, height, mass, matching
        // the header arrays.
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
                    rd.collide = num;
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
                rd.collide = num;
                break;
            default:
            	break;
        }
    }

    // 更新发射时特技
    private void updateEffects() {
        effects.step();
    }

    // 降低帧延迟
    private static void decreaseFrameDelay() {
        // Starts at 8000, so calls give 5000, then 2000, then stay at 2000. framedelay is static,
        // so the reduction survives a new canvas.
        framedelay -= 3000;
        if (framedelay <= 2000) {
            framedelay = 2000;
        }
    }

    // 返回删除指定行后的数据副本
    private static short[][] withoutRow(int index) {
        // index must be within 0..records.length - 1 and records non-empty; each row copies
        // exactly 7 shorts. E.g. 4 rows, index 1: rows 0, 2, 3 become rows 0, 1, 2.
        short[][] hintData = new short[Config.records.length - 1][7];
        // left
        for (int row = 0; row < index; row++) {
            System.arraycopy(Config.records[row], 0, hintData[row], 0, 7);
        }
        // right
        if (index < Config.records.length - 1) {
            for (int row = index + 1; row < Config.records.length; row++) {
                System.arraycopy(Config.records[row], 0, hintData[row - 1], 0, 7);
            }
        }
        return hintData;
    }

    // 返回删除指定精灵后的精灵队列副本
    private PageCell[] removeSprite(int index) {
        // Same shape as withoutRow; e.g. 3 items, index 2: the first copy takes items 0 and 1, and
        // the second is skipped since 2 is not below 2.
        PageCell[] newSet = new PageCell[items.length - 1];
        System.arraycopy(items, 0, newSet, 0, index);
        if (index < newSet.length) {
            System.arraycopy(items, index + 1, newSet, index, newSet.length - index);
        }
        return newSet;
    }

    // 添加网子
    private static void addNetSprite() {
        PageCell s = new ShapeSprite("net", new Actor(240.0F, 10.0F));
        s.fixed = true;
        s.setPosition(120.0F, 294.0F);
        board.add(s);
        // tmp0 keeps only the latest net, so removeNetSprite removes that one; an earlier net
        // stays in board.
        tmp0 = s;
        NumOfBar++;
    }

    // 删除网子
    public static final void removeNetSprite() {
        // Also lowers totalball, which addNetSprite never raised.
        board.remove(tmp0);
        NumOfBar--;
        totalball--;
    }

    /** ********** 得分机制 ********** **/
    // 得分刷新
    private void computeScore() {

        // 轮次得分
        rankScore = (currentLevel2 % descTotal + 1) * 10;

        //时间奖励
        //小于20s满分, 20-50s递减, 大于50s不更新
        elapsedTime = (System.currentTimeMillis() - startTime_ - time3) / 1000L;
        if (elapsedTime < 20L) {
            timeScore = descTotal * 10;
        } else if (elapsedTime <= 50L) {
            // At 20 s this drops from descTotal * 10 to (descTotal - 1) * 10; e.g. descTotal 5 at
            // 30 s gives 40 - 30 = 10.
            timeScore = (int) ((descTotal - 1) * 10 - (elapsedTime - 20L) * 3L);
        }

        //组合奖励
        comboScoreLeft = comboCount2 * 10 + type5CollideCount * 30 + type5Collide * 20;

        //本轮得分
        frameScore = rankScore + timeScore + comboScoreLeft;
    }

    // 累加至totalScore
    private void addToTotal() {
        // Adds whatever computeScore last stored, so call computeScore first; totalScore is static
        // and shared by all canvases.
        totalScore += frameScore;
    }

    /** ********** 音乐 ********** **/
    // 加载MIDI音乐
    private void loadMidi(String path) {
        try {
            // On any failure the exception is only printed and player keeps its previous value.
            player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开启音乐
    private void startMusic() {
        try {
            if (player != null) {
                // -1 loops indefinitely; MMAPI rejects setLoopCount on a started player, so it
                // must come before start().
                player.setLoopCount(-1);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭音乐
    private void stopMusic() {
        try {
            if (player != null) {
                // If stop or close throws, the catch skips the next line and player stays
                // non-null.
                player.stop();
                player.close();
            }
            // After this startMusic does nothing until loadMidi creates a new player.
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** ********** 资源操作接口 ********** **/
    // 初始化资源
    private void initResources() {
        // 240x320 full-screen back buffer; the second buffer is 240x240.
        gbimg = Image.createImage(240, 320);
        gbg = gbimg.getGraphics();
        bgimg = Image.createImage(240, 240);
        bgg = bgimg.getGraphics();

		for (int i = 0; i < 4; i++) {
			// nextInt() % 2 is -1, 0 or 1, so Math.abs gives 0 or 1, a valid index into the two
			// man path arrays.
			int rand_i = Math.abs(rand.nextInt() % 2);
			man[i] = new FireworkSprite(man_dat_path[rand_i], man_path[rand_i]);
		}
		for (int i = 0; i < 5; i++) {
			// fire is static, so this replaces the sprites seen by every canvas; releaseResources
			// clears them the same way.
			fire[i] = new FireworkSprite("/res/firework.dat", "/res/firework1.png");
		}
		for (int i = 0; i < 3; i++) {
			spark[i] = new FireworkSprite("/res/firework.dat", "/res/firework1.png");
		}
    }
    
    // 外部请求停止
    public final void requestStop() {
    	// Only sets the flag; the run loop is expected to read it.
    	inited = true;
    }

    // 释放资源
    private void releaseResources() {
        gbimg = null;
        gbg = null;
        bgimg = null;
        bgg = null;

		for (int i = 0; i < 4; i++) {
			man[i] = null;
		}
		for (int i = 0; i < 5; i++) {
			fire[i] = null;
		}
		for (int i = 0; i < 3; i++) {
			spark[i] = null;
		}
		// 建议内存Garbage Collection
        System.gc();
    }

    // 根据解锁关卡设置可选关卡标志
    private static void applyUnlocks() {
        int index;
        // key needs at least 31 entries; indices 0, 1, 11 and 21 are never read, and only a value
        // of 1 unlocks. Flags are only ever set here, never cleared.
        if (key != null) {
            //第一页9个关卡
            for (index = 2; index < 11; index++) {
                if (key[index] == 1) {
                    Config.unlocked[0][index] = true;
                }
            }
            //第二页9个关卡
            for (index = 12; index < 21; index++) {
                if (key[index] == 1) {
                    // The column uses the raw key index, so Config.unlocked[1] needs length 21 and
                    // Config.unlocked[2] length 31.
                    Config.unlocked[1][index] = true;
                }
            }
            //第三页9个关卡
            for (index = 22; index < 31; index++) {
                if (key[index] == 1) {
                    Config.unlocked[2][index] = true;
                }
            }
        }
    }

    // 检测触点所在的按钮
    private void hitTestButtons(int pX, int pY) {
        // First match wins, and rects are tested in the order 0,1,2,3,5,4,7,6,8, so with
        // overlapping rects the earlier one takes the touch; with no match action keeps its old
        // value.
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
            // Rects 6 and 8 both map to the same action 42.
            action = 42;
        } else if (Config.hitTest(pX, pY, Config.buttonRects[8][0], Config.buttonRects[8][1], Config.buttonRects[8][2], Config.buttonRects[8][3])) {
            action = 42;
        }
    }

}
