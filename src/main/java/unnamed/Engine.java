package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stands in for an embedded third-party screen (drawn in gameState 15) that is not rebuilt:
 * it draws a blank screen and ignores keys.
 */
public class Engine {
    private int w, h;

    public Engine(GameCanvas canvas, int leftSoft, int rightSoft, int w, int h, int mode) {
        this.w = w;
        this.h = h;
    }

    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
    }

    public void handleAction(int action) {
    }
}
