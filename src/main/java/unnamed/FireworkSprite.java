package unnamed;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frame animation from a .dat file (short frameW, frameH, anchorX, anchorY; byte animCount; per
 * animation byte n and n cell indexes) and a PNG of cells in rows. Missing files draw nothing.
 */
public class FireworkSprite {
    public boolean alive;
    public int posX, posY;
    private Image img;
    private int fw, fh, ax, ay, cur = -1, frame;
    private byte[][] anims;

    public FireworkSprite(String datPath, String pngPath) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(datPath));
            fw = in.readShort();
            fh = in.readShort();
            ax = in.readShort();
            ay = in.readShort();
            anims = new byte[in.readByte()][];
            for (int i = 0; i < anims.length; i++) {
                in.readFully(anims[i] = new byte[in.readByte()]);
            }
            in.close();
            img = Image.createImage(pngPath);
        } catch (Exception e) {
            img = null;
        }
    }

    /** Draws the next frame of anim; returns -1 on its last frame, else the frame drawn. */
    public int draw(Graphics g, int anim, int x, int y, boolean flipX, boolean flipY) {
        if (img == null || anim >= anims.length) return -1;
        if (anim != cur) {
            cur = anim;
            frame = 0;
        }
        byte[] a = anims[anim];
        int f = frame;
        if (f < a.length) {
            int c = a[f] & 0xFF, cols = img.getWidth() / fw;
            g.drawRegion(img, c % cols * fw, c / cols * fh, fw, fh,
                    flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                            : (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE),
                    x - (flipX ? fw - ax : ax), y - (flipY ? fh - ay : ay), 20);
        }
        if (++frame < a.length) return f;
        frame = 0;
        return -1;
    }
}
