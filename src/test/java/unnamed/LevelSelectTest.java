package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Difficulty choice, the chapter and level page, the tutorials, and progress saved in "gameRms". */
public class LevelSelectTest {
    @After
    public void tearDown() {
        stop();
    }

    private static void await(String field, int value) {
        assertTrue(field + " never became " + value + " (is " + getInt(field) + ")",
            waitUntil(() -> getInt(field) == value, 5000));
    }

    /** Splash, main menu, start game: leaves the difficulty page (state 18). */
    private static void toDifficulty() {
        tap(FIRE);
        await("gameState", 1);
        tap(FIRE);
        await("gameState", 18);
    }

    private static void toLevelPage() {
        toDifficulty();
        tap(FIRE);
        await("gameState", 3);
    }

    /** Moves the level cursor right n times and returns where it stopped. */
    private static int rightmost(int n) {
        for (int i = 0; i < n; i++) {
            tap(RIGHT);
        }
        return getInt("selectedLevel");
    }

    private static void slide(int key) {
        tap(key);
        assertTrue(waitUntil(() -> !(Boolean) get("sliding"), 3000));
    }

    /** True when level slot j (1..4) of the bar shows the lock image. */
    private static boolean locked(int j) throws Exception {
        int lock = ImageIO.read(LevelSelectTest.class.getResource("/res/lock.png")).getRGB(20, 17);
        waitFrames(2);
        BufferedImage s = screenshot();
        return s.getRGB(24 + j * 40 + 20, 217) == lock;
    }

    /** Starts with "gameRms" record 1 holding the given bytes, as saved by an earlier run. */
    private static void startSaved(byte[] saved) throws Exception {
        start();
        RecordStore rs = RecordStore.openRecordStore("gameRms", true);
        rs.addRecord(saved, 0, saved.length);
        restart();
    }

    @Test
    public void difficultyThenChapterAndLevelPage() throws Exception {
        start();
        toDifficulty();
        tap(UP); // wraps from the first difficulty to the third
        assertEquals(2, getInt("menuCursor"));
        tap(FIRE);
        await("gameState", 3);
        assertEquals(0, getInt("playScreen"));
        assertEquals(3, getInt("difficulty"));
        assertEquals("only level 1 is open", 0, rightmost(2));
        for (int j = 1; j < 5; j++) {
            assertTrue("slot " + j + " locked", locked(j));
        }
        slide(DOWN);
        assertEquals(1, getInt("chapterIndex"));
        slide(UP);
        slide(UP);
        assertEquals(2, getInt("chapterIndex"));
        tap(SOFT_RIGHT);
        await("gameState", 1);
    }

    @Test
    public void firstTwoLevelsShowTutorialPages() throws Exception {
        byte[] saved = new byte[32];
        saved[2] = 1; // chapter 1 level 1 won: level 2 open
        startSaved(saved);
        toLevelPage();
        tap(FIRE);
        await("gameState", 16);
        assertEquals(0, getInt("selectedLevel"));
        tap(FIRE);
        tap(FIRE);
        assertEquals("third page", 2, getInt("frameCounter"));
        tap(FIRE);
        await("playScreen", 1);
        assertEquals(3, getInt("gameState"));

        restart();
        toLevelPage();
        assertEquals(1, rightmost(1));
        tap(FIRE);
        await("gameState", 16);
        tap(SOFT_LEFT); // 忽略: skips the pages
        await("playScreen", 1);
        assertEquals(1, getInt("selectedLevel"));

        restart();
        toLevelPage();
        slide(DOWN);
        tap(FIRE); // chapter 2 level 1 has no tutorial
        await("playScreen", 1);
        assertEquals(3, getInt("gameState"));
    }

    @Test
    public void wonLevelOpensTheNextAndExitSavesIt() throws Exception {
        start();
        toLevelPage();
        tap(FIRE);
        await("gameState", 16);
        tap(SOFT_LEFT);
        await("playScreen", 1);
        waitFrames(20);
        for (int i = 0; i < 3; i++) { // level 1: three totems dropped in the middle stack up
            tap(FIRE);
            waitFrames(25);
        }
        assertTrue("level 1 not won", waitUntil(() -> getInt("playScreen") == 5, 20000));
        set("animating", false); // holds the play background's frame counter at 1
        set("frameCounter", 1);
        tap(FIRE); // next level: level 2 opens with its tutorial
        await("gameState", 16);
        assertEquals(1, getInt("selectedLevel"));
        assertEquals("on its first page", 0, getInt("frameCounter"));
        tap(SOFT_LEFT);
        await("playScreen", 1);
        waitFrames(10); // the level is built after playScreen is set; a key pressed meanwhile is dropped
        tap(SOFT_LEFT); // pause menu, exit to the level list
        await("gameState", 22);
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        tap(SOFT_LEFT);
        await("playScreen", 0);
        assertEquals(1, rightmost(3));
        tap(SOFT_RIGHT);
        await("gameState", 1);
        for (int i = 0; i < 4; i++) { // exit
            tap(DOWN);
        }
        tap(FIRE);
        await("gameState", 30);
        tap(SOFT_LEFT);
        await("gameState", 31);
        tap(SOFT_RIGHT);
        byte[] expect = new byte[32];
        expect[2] = 1;
        assertArrayEquals(expect, RecordStore.openRecordStore("gameRms", false).getRecord(1));

        restart();
        toLevelPage();
        assertTrue(!locked(1) && locked(2));
        assertEquals(1, rightmost(3));
    }

    @Test
    public void savedBytesOpenLevelsOfEachChapter() throws Exception {
        byte[] saved = new byte[32];
        saved[2] = saved[3] = 1; // chapter 1: levels 1 and 2 won
        saved[20] = 1; // chapter 2: level 9 won, all ten open
        saved[31] = 1; // chapter 3: level 10 won opens nothing
        startSaved(saved);
        toLevelPage();
        assertEquals(2, rightmost(4));
        assertTrue(!locked(2) && locked(3));
        slide(DOWN);
        assertEquals(9, rightmost(11));
        assertEquals("the bar scrolls five slots", -200, getInt("barScroll"));
        slide(DOWN);
        assertEquals(0, rightmost(2));
    }

    @Test
    public void savedRecordOfOtherLengthOpensNothing() throws Exception {
        byte[] saved = new byte[31];
        java.util.Arrays.fill(saved, (byte) 1);
        startSaved(saved);
        toLevelPage();
        assertEquals(0, rightmost(2));
    }
}
