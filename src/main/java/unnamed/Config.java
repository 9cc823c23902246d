/*
 * Holds the game's shared static state and small drawing helpers. The state covers screen layout
 * and touch tables, the level tables read from a stream, per-chapter progress flags and crane
 * settings. readLevel fills four tables from one stream in a fixed order. levelCount works out how
 * many levels a chapter offers from the progress flags. Each drawing helper sets the colour or
 * font before its Graphics call, so a caller's earlier colour does not carry over.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Static data, layout tables and drawing helpers shared by the canvas. */
public class Config {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Computed once when the class loads: the chosen font's height plus 2 pixels.
     */
    public static int rowGap = font.getHeight() + 2;

    /** [screen][0 = banner, 1.. = items][x, y, cursorX, cursorY] */
    public static int[][][] layout = {
        { { 0, 0, 0, 0 }, { 60, 60, 190, 60 }, { 60, 90, 190, 90 }, { 60, 120, 190, 120 }, { 60, 150, 190, 150 },
          { 60, 180, 190, 180 }, { 60, 210, 190, 210 }, { 60, 240, 190, 240 }, { 60, 270, 190, 270 } },
        { { 0, 0, 0, 0 } },
        { { 0, 20, 0, 0 }, { 60, 100, 190, 100 }, { 60, 140, 190, 140 }, { 60, 180, 190, 180 }, { 60, 220, 190, 220 },
          { 60, 260, 190, 260 } },
        { { 0, 20, 0, 0 }, { 60, 130, 190, 130 }, { 60, 180, 190, 180 } },
        { { 0, 20, 0, 0 }, { 60, 110, 190, 110 }, { 60, 160, 190, 160 }, { 60, 210, 190, 210 } } };
    /** Chapter page: chapter image, level bar, up arrow, down arrow. */
    public static int[][] slotPos = { { 45, 22 }, { 24, 200 }, { 108, 4 }, { 108, 240 } };
    /**
     * One x, y pair per skill, matching the four skill texts: the icons sit 50 px apart on a
     * single row at y 44.
     */
    public static int[][] skillIconPos = { { 22, 44 }, { 72, 44 }, { 122, 44 }, { 172, 44 } };
    /** Touch areas: up, down, left, right, left soft, right soft, skills, fire, spare. */
    public static int[][] buttonRects = { { 60, 30, 120, 60 }, { 60, 230, 120, 55 }, { 0, 30, 60, 255 },
        { 180, 30, 60, 255 }, { 0, 290, 70, 30 }, { 170, 290, 70, 30 }, { 70, 290, 100, 30 },
        { 60, 90, 120, 140 }, { 0, 0, 0, 0 } };
    /** The four skill descriptions. */
    public static String[] skillTexts = {
        "\u9a71\u9b54\u5492\uff1a\u97001\u6280\u80fd\u70b9\uff0c\u53ef\u9a71\u9664\u6240\u5728\u5173\u5361\u4e2d\u6240\u6709\u795e\u7075\uff0c\u8c28\u614e\u4f7f\u7528\u54e6\u3002",
        "\u65f6\u63a7\u672f\uff1a\u97002\u6280\u80fd\u70b9\uff0c\u6240\u6709\u56fe\u817e\u843d\u4e0b\u540e\u8fdb\u5165\u5012\u8ba1\u65f6\u9636\u6bb5\uff0c\u53ef\u52a0\u5feb\u65f6\u95f43\u79d2\u949f\u3002",
        "\u5bc6\u5492\u5f03\uff1a\u97002\u6280\u80fd\u70b9\uff0c\u53ef\u53bb\u9664\u4efb\u610f\u4e00\u4e2a\u672a\u843d\u4e0b\u7684\u56fe\u817e\u3002",
        "\u86db\u795e\u796d\uff1a\u97003\u6280\u80fd\u70b9\uff0c\u7ed3\u51fa\u86db\u7f51\u63a5\u4f4f\u5c06\u8981\u843d\u5730\u7684\u56fe\u817e\uff0c\u8d85\u8fc7\u4e00\u4e2a\u56fe\u817e\u86db\u7f51\u4f1a\u7834\u54e6\u3002" };

    /** Level tables, rows of 7: racks, totems, gods, hidden racks. */
    public static short[][] staticData, moverData, godData;
    /**
     * Preset to 9 empty rows of 7 so the table has rows before any level is read; readTable keeps
     * at least 9 rows here too.
     */
    public static short[][] hiddenRackData = new short[9][7];

    /** Crane offset and swing phase (0..27). */
    public static int craneX, swingPhase;

    public static boolean[][] clearedLevels = new boolean[3][10];
    /**
     * levelCount indexes this table as 2 + 10 * c + l, so chapter 2, level 8 reaches index 30 of
     * the 32.
     */
    public static boolean[][] unlocked = new boolean[3][32];

    public static int labelWidth() {
        // The width of a fixed label string in the shared font, plus 4 pixels of padding.
        return font.stringWidth("\u5b8c\u6210") + 4;
    }

    public static int labelHeight() {
        return font.getHeight();
    }

    /** Number of playable levels of a chapter (1..10): one past the last cleared level. */
    public static int levelCount(int c) {
        int n = 1;
        // Every level from 0 to 8 that is cleared or unlocked sets n to its index plus 2, so only
        // the last such level matters and gaps before it do not. For example, only level 3 cleared
        // gives 5, and nothing cleared gives 1. Level 9's flags are never read, so the result is
        // at most 10.
        for (int l = 0; l < 9; l++) {
            if (clearedLevels[c][l] || unlocked[c][2 + 10 * c + l]) {
                n = l + 2;
            }
        }
        return n;
    }

    /** Reads up to four blocks of (int count of shorts, shorts) into the four level tables. */
    public static void readLevel(InputStream s) {
        DataInputStream in = new DataInputStream(s);
        // The tables must be read in this order because each block follows the previous one in the
        // stream. A failed read leaves that table empty, or 9 zero rows for hidden racks.
        staticData = readTable(in, 0);
        moverData = readTable(in, 0);
        godData = readTable(in, 0);
        hiddenRackData = readTable(in, 9);
        try {
            in.close();
        } catch (Exception e) {
        }
    }

    private static short[][] readTable(DataInputStream in, int min) {
        int n = 0;
        try {
            // The stored count is in shorts, and dividing by 7 turns it into rows: a count of 21
            // gives 3 rows.
            n = in.readInt() / 7;
        } catch (Exception e) {
        }
        // The row count is raised to min, so hiddenRackData always has at least 9 rows; rows the
        // stream does not fill stay zero.
        short[][] t = new short[n < min ? min : n][7];
        try {
            // If the stream ends partway, the exception stops the loop and the rows not yet read
            // stay zero instead of failing the load.
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < 7; j++) {
                    t[i][j] = in.readShort();
                }
            }
        } catch (Exception e) {
        }
        return t;
    }

    public static Image loadImage(String name) {
        try {
            // The name gets a /res/ prefix and a .png suffix, so "a" loads /res/a.png.
            return Image.createImage("/res/" + name + ".png");
        } catch (Exception e) {
            // A missing or unreadable image becomes a 1x1 fully transparent image, so callers
            // never receive null.
            return Image.createRGBImage(new int[1], 1, 1, true);
        }
    }

    public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        // The right and bottom edges are excluded: with x = 10 and w = 5, px from 10 to 14 hits.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, Font f, boolean b) {
        g.setFont(f);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void drawBorderedText(Graphics g, String s, int x, int y, int anchor, int color, int border, Font f) {
        drawText(g, s, x - 1, y, anchor, border, f, true);
        drawText(g, s, x + 1, y, anchor, border, f, true);
        drawText(g, s, x, y - 1, anchor, border, f, true);
        drawText(g, s, x, y + 1, anchor, border, f, true);
        drawText(g, s, x, y, anchor, color, f, true);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arc, int color) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, arc, arc);
    }

    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        g.setColor(color);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void fillTriangle(Graphics g, Vec2 a, Vec2 b, Vec2 c) {
        // The int casts truncate toward zero, and the current colour is kept, unlike the
        // colour-taking overload.
        g.fillTriangle((int) a.x, (int) a.y, (int) b.x, (int) b.y, (int) c.x, (int) c.y);
    }

    public static void drawLine(Graphics g, Vec2 a, Vec2 b) {
        g.drawLine((int) a.x, (int) a.y, (int) b.x, (int) b.y);
    }

    public static void fillCircle(Graphics g, int x, int y, int size, int color) {
        g.setColor(color);
        // Here x, y is the top-left corner of the bounding square of side size, not the circle's
        // centre.
        g.fillArc(x, y, size, size, 0, 360);
    }
}
