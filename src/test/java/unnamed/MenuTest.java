/*
 * Checks the splash, main menu, help, sound, exit and more-games screens by driving keys and
 * touches through the harness and reading gameState, the menu cursor, the music Player's state,
 * the harness's requests list and screenshots. Each test starts the game itself and tearDown stops
 * it. States seen: 0 splash, 13 between splash or a page and the menu, 1 menu, 18 after the first
 * entry, 17 help, 19 sound, 30 exit confirm, 31 last screen. Quitting is detected when the current
 * displayable is no longer a Canvas.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** Splash, main menu, help, sound setting, exit, the more-games link, touch and hide/show. */
public class MenuTest {
    /**
     * Menu entry indexes; entry 1, more games, is opened by number and stays in state 1.
     */
    private static final int HELP = 2, SOUND = 3, EXIT = 4;

    @After
    public void tearDown() {
        stop();
    }

    private static int state() {
        return getInt("gameState");
    }

    private static boolean reaches(int state) {
        return waitUntil(() -> state() == state, 5000);
    }

    /** Player.STARTED (400) or PREFETCHED (300, stopped). */
    private static int music() {
        return ((Player) get("mediaPlayer")).getState();
    }

    private static void toMenu() {
        start();
        tap(FIRE);
        assertTrue(reaches(1));
    }

    private static int selected() {
        return getInt("selectedIndex");
    }

    /** Taps a key and waits until the game has taken it. */
    private static void key(int keyCode, BooleanSupplier taken) {
        tap(keyCode);
        assertTrue(waitUntil(taken, 3000));
    }

    private static void pointer(int x, int y) {
        pointerPress(x, y);
        pointerRelease(x, y);
    }

    /** Moves the menu cursor down to the entry and picks it. */
    private static void open(int entry, int state) {
        // Only moves down, wrapping as needed, and waits for each step so no tap is lost.
        while (selected() != entry) {
            int from = selected();
            key(DOWN, () -> selected() != from);
        }
        tap(FIRE);
        assertTrue(reaches(state));
    }

    /**
     * Looks for a pure white pixel across the full 240 width within 20 rows from y; alpha is
     * masked off.
     */
    private static boolean whiteNear(BufferedImage img, int y) {
        for (int x = 0; x < 240; x++) {
            for (int dy = 0; dy < 20; dy++) {
                if ((img.getRGB(x, y + dy) & 0xFFFFFF) == 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void splashPromptsThenAnyKeySlidesInTheMenuWithMusic() {
        start();
        assertEquals(0, state());
        assertTrue(waitUntil(() -> (Boolean) get("sunriseDone"), 5000));
        assertTrue("按任意键 is drawn", waitUntil(() -> whiteNear(screenshot(), 155), 2000));
        // Any key ends the splash, here '1'.
        tap('1');
        assertTrue(reaches(13));
        assertTrue(reaches(1));
        assertEquals(Player.STARTED, music());
    }

    @Test
    public void menuCursorWrapsBothWaysAndFirstEntryStartsTheGame() {
        toMenu();
        int last = ((Object[]) get("icons")).length - 1;
        assertEquals(0, selected());
        // UP from the first entry wraps to the last, and DOWN wraps back.
        key(UP, () -> selected() == last);
        key(DOWN, () -> selected() == 0);
        tap(FIRE);
        assertTrue(reaches(18));
    }

    /** The screen once it stays the same for a frame (a copy may catch a paint half done). */
    private static BufferedImage still() {
        // A one-element array lets the lambda keep the latest shot; it polls until two successive
        // frames match, for up to 3 s.
        BufferedImage[] shot = {screenshot()};
        assertTrue(waitUntil(() -> {
            BufferedImage last = shot[0];
            waitFrames(1);
            shot[0] = screenshot();
            return same(last, shot[0]);
        }, 3000));
        return shot[0];
    }

    @Test
    public void helpScrollsWithUpDownAndBackSlidesToTheMenu() {
        toMenu();
        open(HELP, 17);
        BufferedImage top = still();
        // Scrolling happens only while the key is held; UP is held three times longer than DOWN,
        // so reaching the same image as at the start means the scroll stops at the top.
        press(DOWN);
        waitFrames(4);
        release(DOWN);
        BufferedImage down = still();
        assertFalse("scrolled down", same(top, down));
        waitFrames(3);
        assertTrue("stops when released", same(down, still()));
        press(UP);
        waitFrames(12);
        release(UP);
        assertTrue("back at the top", same(top, still()));
        tap(SOFT_RIGHT);
        assertTrue(reaches(13));
        assertTrue(reaches(1));
    }

    /**
     * Assumes both images have the same size.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void soundSettingTogglesMusicAndBackReturns() {
        toMenu();
        open(SOUND, 19);
        // FIRE turns music off (Player stopped at PREFETCHED); SOFT_LEFT turns it on again.
        key(FIRE, () -> !(Boolean) get("musicOn"));
        assertEquals(Player.PREFETCHED, music());
        key(SOFT_LEFT, () -> (Boolean) get("musicOn"));
        assertEquals(Player.STARTED, music());
        key(FIRE, () -> !(Boolean) get("musicOn"));
        tap(SOFT_RIGHT);
        assertTrue(reaches(1));
        // Off stays off through hide and show.
        hideAndShow();
        // The key that ends the pause only resumes; music stays stopped because the setting is
        // off.
        tap(UP);
        assertFalse((Boolean) get("idle"));
        assertEquals(Player.PREFETCHED, music());
    }

    @Test
    public void exitConfirmLastScreenQuitsAndSavesProgress() {
        toMenu();
        ((byte[]) get("GameCanvas.keyBytes"))[2] = 1;
        open(EXIT, 30);
        assertEquals("music stops on the confirm", Player.PREFETCHED, music());
        // FIRE is ignored on the confirm screen.
        tap(FIRE);
        waitFrames(3);
        assertEquals("only the soft keys answer", 30, state());
        tap(SOFT_RIGHT);
        assertTrue("no: back to the menu", reaches(1));
        assertEquals(Player.STARTED, music());
        tap(FIRE);
        assertTrue(reaches(30));
        key(SOFT_LEFT, () -> state() == 31);
        assertNull("music closed", get("mediaPlayer"));
        hideAndShow(); // an interruption: the key that resumes quits, and saves as the last screen's exits do
        tap(UP);
        assertTrue("quit", waitUntil(() -> !(current() instanceof Canvas), 3000));
        // No link is requested on this path.
        assertTrue(requests.isEmpty());
        restart();
        assertEquals(1, ((byte[]) get("GameCanvas.keyBytes"))[2]);
        assertTrue(((boolean[][]) get("Config.unlocked"))[0][2]);
    }

    @Test
    public void moreGamesAndTheLastScreenLeftKeyCallTheLink() {
        toMenu();
        open(1, 1);
        assertTrue(waitUntil(() -> requests.size() == 1, 3000));
        assertTrue(requests.get(0).startsWith("http://"));
        assertTrue("paused for the browser", waitUntil(() -> (Boolean) get("idle"), 1000));
        assertEquals(Player.PREFETCHED, music());
        tap(DOWN);
        assertFalse((Boolean) get("idle"));
        open(EXIT, 30);
        key(SOFT_LEFT, () -> state() == 31);
        // SOFT_LEFT on the last screen requests a second link and quits.
        tap(SOFT_LEFT);
        assertTrue("quit", waitUntil(() -> !(current() instanceof Canvas), 3000));
        assertEquals(2, requests.size());
    }

    @Test
    public void touchActsLikeKeysAndHideShowPausesAndResumes() {
        start();
        // Touch regions: centre (120, 150) acts as fire, (120, 250) as down, (120, 50) as up,
        // (200, 300) as the right soft key.
        pointer(120, 150);
        assertTrue(reaches(1));
        pointer(120, 250);
        assertTrue("down area", waitUntil(() -> selected() == 1, 3000));
        pointer(120, 50);
        assertTrue("up area", waitUntil(() -> selected() == 0, 3000));
        hideAndShow();
        assertTrue((Boolean) get("idle"));
        assertEquals("music stopped", Player.PREFETCHED, music());
        waitFrames(3);
        // The pause screen is black at (5, 5).
        assertEquals("pause screen", 0, screenshot().getRGB(5, 5) & 0xFFFFFF);
        pointer(120, 250);
        assertFalse((Boolean) get("idle"));
        assertEquals("music resumed", Player.STARTED, music());
        waitFrames(3);
        assertEquals("the resuming tap does nothing else", 0, selected());
        // Taps down from entry 0 to HELP, waiting for each move.
        for (int i = 1; i <= HELP; i++) {
            int to = i;
            pointer(120, 250);
            assertTrue(waitUntil(() -> selected() == to, 3000));
        }
        pointer(120, 150);
        assertTrue("fire area", reaches(17));
        pointer(200, 300);
        assertTrue("right soft area goes back", reaches(13));
    }
}
