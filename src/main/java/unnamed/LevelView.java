package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Word-wrapped, clipped, scrollable text box; '\n' separates paragraphs. */
public class LevelView {
    private Font font;
    private int color, x, y, w, h, top;
    private String text;
    private Vector lines = new Vector();

    public LevelView(Font f, int color, int x, int y, int w, int h) {
        font = f;
        this.color = color;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void setText(String s) {
        text = s;
        top = 0;
        lines.removeAllElements();
        int i = 0, n = s.length();
        while (i < n) {
            // Fill the line up to the width; break at its last space, or at any char (Chinese).
            int j = i, sp = -1, lw = 0;
            for (; j < n; j++) {
                char c = s.charAt(j);
                if (c == '\n' || (lw += font.charWidth(c)) > w && j > i) break;
                if (c == ' ') sp = j;
            }
            boolean skip = j < n && s.charAt(j) == '\n';
            if (!skip && j < n && sp > i) {
                j = sp;
                skip = true;
            }
            lines.addElement(s.substring(i, j));
            i = skip ? j + 1 : j;
        }
    }

    public void setData(String s) {
        setText(s);
    }

    /** Called on every paint: rewraps only when the text changes. */
    public void load(String s) {
        if (!s.equals(text)) setText(s);
    }

    public void draw(Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.setFont(font);
        g.setColor(color);
        int lh = font.getHeight();
        for (int i = top / lh; i < lines.size() && i * lh - top < h; i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * lh - top, 20);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Scrolls up one step. */
    public void scrollUp() {
        top = Math.max(0, top - 4);
    }

    /** Scrolls down one step. */
    public void scrollDown() {
        top = Math.max(0, Math.min(top + 4, lines.size() * font.getHeight() - h));
    }
}
