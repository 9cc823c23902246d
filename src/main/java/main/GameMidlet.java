/*
 * Entry point of the application: startApp stores the running instance and its Display in static
 * fields, creates the game canvas and shows it, and quitApp and link act through those fields.
 */
package main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static Display dis;
    private GameCanvas canvas;

    protected void startApp() {
        instance = this;
        dis = Display.getDisplay(this);
        // A resume calls startApp again, and this check keeps the existing canvas and its state
        // instead of building a new one.
        if (canvas == null) {
            canvas = new GameCanvas((byte) 0);
            // Music on: the menu starts it.
            canvas.enableMusic();
        }
        dis.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        // This reads the static instance, so it only works after startApp has set that field at
        // least once.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /** Opens the MIDlet-Info-URL of the application descriptor, if it has one. */
    public void link() {
        String url = getAppProperty("MIDlet-Info-URL");
        if (url != null) {
            try {
                platformRequest(url);
            } catch (ConnectionNotFoundException e) {
            }
        }
    }
}
