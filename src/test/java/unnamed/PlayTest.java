/*
 * Drives the running game through GameHarness and checks what it does during play. levelPage walks
 * from the splash to the chapter page, play starts a level, crane moves the crane offset and drop
 * releases the hanging totem, then samples its y until it settles or leaves the screen. The game's
 * objects are read by reflection through f, because the running game's classes are a separate copy
 * from the test's. One test instead builds a Board from the test's own classes and steps it
 * directly; another compares Midi.load with the canvas's loadData for all thirty level files.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Playing a level (job 5) and the gods (job 6), in difficulty 1 unless said. */
public class PlayTest {
    /**
     * Stopping after each test means the next start() loads fresh game classes with empty record
     * stores.
     */
    @After
    public void tearDown() {
        stop();
    }

    /**
     * getDeclaredField sees only one class, so the loop climbs the superclass chain to find
     * inherited fields. It rethrows at the top class, wrapped as IllegalArgumentException naming
     * the field, when no class in the chain declares it.
     */
    static Object f(Object o, String name) {
        try {
            for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /**
     * The float field comes back boxed, so the cast to Float unboxes it.
     */
    static float x(Object body) {
        return (Float) f(f(body, "position"), "x");
    }

    static float y(Object body) {
        return (Float) f(f(body, "position"), "y");
    }

    /** The bodies of GameCanvas.board ("board") or of the gods' board ("gods"). */
    static List<Object> bodies(String board) {
        // "board" reads the static GameCanvas.board. Any other name reads a field of the shown
        // canvas. The Vector of items is copied into an ArrayList.
        Object b = board.equals("board") ? get("GameCanvas.board") : get(board);
        return new ArrayList<Object>((java.util.Vector<?>) f(f(b, "bodies"), "items"));
    }

    /** The effect ids of the racks on the board, in order. */
    static List<Integer> racks() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object b : bodies("board")) {
            // The class is matched by simple name because a class literal here would be the test's
            // copy, not the game's.
            if (b.getClass().getSimpleName().equals("NetSprite")) {
                ids.add((Integer) f(b, "effectId"));
            }
        }
        return ids;
    }

    /** The colour of the screen where the win or lose overlay shows (placeholder images). */
    static int overlay() {
        // The mask drops the alpha byte so the value compares with the 24-bit constants the tests
        // use.
        return screenshot().getRGB(45, 185) & 0xFFFFFF;
    }

    /** From the splash to the chapter page, choosing the difficulty with `downs` presses. */
    static void levelPage(int downs) {
        start();
        // Waits for the first paint before pressing any key.
        assertTrue(waitUntil(() -> screenshot() != null, 5000));
        tap(FIRE);
        assertTrue(waitUntil(() -> getInt("gameState") == 1, 5000));
        tap(FIRE);
        assertTrue(waitUntil(() -> getInt("gameState") == 18, 5000));
        // Each DOWN moves the difficulty cursor one step, so 0 gives difficulty 1 and 1 gives
        // difficulty 2.
        for (int i = 0; i < downs; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        assertTrue(waitUntil(() -> getInt("gameState") == 3 && getInt("playScreen") == 0, 5000));
    }

    /** Slides to another chapter with `key` (0: stay) and starts its first open level. */
    static void play(int key) {
        if (key != 0) {
            tap(key);
            assertTrue(waitUntil(() -> !(Boolean) get("sliding"), 5000));
        }
        tap(FIRE);
        // In chapter index 0, the first level opens its tutorial pages (state 16), and SOFT_LEFT
        // skips them. Other chapters go straight to play.
        if (getInt("GameCanvas.chapterIndex") == 0) {
            assertTrue(waitUntil(() -> getInt("gameState") == 16, 5000));
            tap(SOFT_LEFT);
        }
        // Checking activeSprite as well as playScreen waits until the level is built.
        assertTrue(waitUntil(() -> getInt("playScreen") == 1 && get("activeSprite") != null, 5000));
    }

    /** Holds left or right until the crane offset reaches x. */
    static void crane(int x) {
        // The direction is chosen once, and craneX can pass x between polls. The waitUntil result
        // is ignored, so after 5 s the key is released anyway.
        int key = x > getInt("Config.craneX") ? RIGHT : LEFT;
        press(key);
        waitUntil(() -> key == RIGHT ? getInt("Config.craneX") >= x : getInt("Config.craneX") <= x, 5000);
        release(key);
        waitFrames(2);
    }

    /** Drops the hanging totem and waits until it lies still or has fallen out; returns it. */
    static Object drop() {
        // The totem is taken before the drop, because activeSprite moves on to the next totem.
        Object t = get("activeSprite");
        assertTrue(waitUntil(() -> !(Boolean) get("dropLocked"), 2000));
        tap(FIRE);
        float last;
        do {
            last = y(t);
            waitFrames(3);
        } while (Math.abs(y(t) - last) > 0.05F && y(t) < 330);
        return t;
    }

    @Test
    public void winningALevelShowsTheTallyAndGoesOn() {
        levelPage(0);
        play(DOWN); // chapter 2, level 11: B W C R B; a red god (id 21) over x 85 removes the plank
        assertEquals(5, ((short[][]) get("Config.moverData")).length);
        assertEquals(Arrays.asList(20, 20, 20, 21), racks());
        int[] plan = {-36, 0, -60, 36, 0};
        long lastDrop = 0;
        for (int i = 0; i < plan.length; i++) {
            crane(plan[i]);
            Object t = get("activeSprite");
            // A hanging totem sits at x 120 plus the crane offset, at y 60. For example, offset
            // -36 gives x 84.
            assertEquals(120 + getInt("Config.craneX"), x(t), 0);
            assertEquals(60, y(t), 0);
            lastDrop = System.currentTimeMillis();
            float x = x(t);
            drop();
            assertEquals("straight down", x, x(t), 0.5);
            assertEquals(i + 1, getInt("GameCanvas.launchedCount"));
            // The first drop hits the red god: typeFourHits becomes 1 and the rack with id 21 is
            // gone.
            if (i == 0) {
                assertEquals(1, getInt("typeFourHits"));
                assertEquals(Arrays.asList(20, 20, 20), racks());
            }
            if (i < plan.length - 1) {
                assertNotSame(t, get("activeSprite"));
                assertTrue((Boolean) f(get("activeSprite"), "selected"));
            }
        }
        assertTrue(waitUntil(() -> (Boolean) get("timeUp"), 12000));
        long countdown = System.currentTimeMillis() - lastDrop;
        // timeUp must come more than 7.5 s after the last drop.
        assertTrue(countdown + " ms", countdown > 7500);
        assertFalse((Boolean) get("fellOff"));
        assertTrue("win overlay", waitUntil(() -> overlay() == 0x50965A, 3000));
        assertTrue(waitUntil(() -> getInt("playScreen") == 5, 15000));
        long s = (Long) get("playSeconds");
        assertEquals(10, getInt("rankScore"));
        // Under 20 s the time score is 100; otherwise it is 90 minus 3 per second over 20. For
        // example, 25 s gives 75.
        assertEquals(s < 20 ? 100 : 90 - 3 * (int) (s - 20), getInt("timeScore"));
        assertEquals(30, getInt("godScore"));
        // The level score is rankScore 10 plus godScore 30 plus the time score.
        assertEquals(40 + getInt("timeScore"), getInt("levelScore"));
        assertEquals(getInt("levelScore"), getInt("GameCanvas.totalScore"));

        long next = System.currentTimeMillis();
        tap(FIRE); // next: level 12, a circle first; a yellow god over x 110 only counts
        assertTrue(waitUntil(() -> getInt("playScreen") == 1 && getInt("GameCanvas.launchedCount") == 0, 5000));
        assertTrue("its time counts from its start", (Long) get("levelStartTime") >= next);
        assertEquals(11, getInt("GameCanvas.levelIndex"));
        assertEquals(Arrays.asList(20, 20, 20, 20, 22), racks());
        crane(-12);
        drop();
        assertEquals(1, getInt("typeFiveHits"));
        assertEquals(1, bodies("gods").size());
        // The yellow god is counted but stays on the board, and the racks are unchanged.
        assertEquals(Arrays.asList(20, 20, 20, 20, 22), racks());
    }

    @Test
    public void aFallingTotemLosesAndResetRestartsTheLevel() {
        levelPage(0);
        play(UP); // chapter 3, level 21: rack 65..175; a purple god (id 11) over the centre
        // Offset -80 drops the totem at x 40, outside the rack's 65..175, so it falls.
        crane(-80);
        Object t = drop();
        assertTrue(waitUntil(() -> (Boolean) get("fellOff"), 3000));
        assertTrue(y(t) >= 320);
        assertTrue("lose overlay", waitUntil(() -> overlay() == 0xA04646, 3000));

        long reset = System.currentTimeMillis();
        // SOFT_RIGHT on the lose overlay resets the level.
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> !(Boolean) get("fellOff"), 3000));
        assertTrue("the time counts from the reset", (Long) get("levelStartTime") >= reset);
        assertEquals(0, getInt("GameCanvas.launchedCount"));
        assertEquals(Arrays.asList(20), racks());
        assertEquals(1, bodies("gods").size());
        crane(0);
        drop();
        // A centre drop hits the purple god: it leaves the gods' board, and two racks with id 11
        // appear.
        assertEquals(1, getInt("typeThreeHits"));
        assertEquals(0, bodies("gods").size());
        assertEquals(Arrays.asList(20, 11, 11), racks());
    }

    @Test
    public void difficultyTwoSwingsTheTotemAndLimitsTheCrane() {
        levelPage(1);
        assertEquals(2, getInt("GameCanvas.difficulty"));
        play(0);
        Object t = get("activeSprite");
        float min = 999, max = -999;
        // Samples the hanging totem's x over 30 frames. In difficulty 2 its swing must span more
        // than 30 pixels.
        for (int i = 0; i < 30; i++) {
            min = Math.min(min, x(t));
            max = Math.max(max, x(t));
            waitFrames(1);
        }
        assertTrue(min + ".." + max, max - min > 30);
        press(RIGHT);
        waitFrames(20);
        release(RIGHT);
        // Holding right for 20 frames stops the crane at offset 50 in difficulty 2.
        assertEquals(50, getInt("Config.craneX"));
    }

    @Test
    public void anOffCentreStackStaysUpWhenATotemLandsOnIt() throws Exception {
        // Board and the others here are the test's own classes, stepped directly. init() is needed
        // first because they touch the device.
        init();
        Board board = new Board(new Vec2(0, 10), 4, new Grid(20, 5));
        NetSprite rack = new NetSprite("rack", new Vector2(200, 12));
        rack.setPosition(120, 258);
        board.add(rack);
        float[][] totems = {{20, 20, 122}, {20, 40, 114}, {40, 20, 122}, {20, 20, 114}}; // level 3's B T W B
        List<PageCell> stack = new ArrayList<PageCell>();
        for (float[] t : totems) {
            PageCell p = new PageCell("", new Vector2(t[0], t[1]), 30);
            p.setVelocity(new Vec2(0, 105));
            p.setPosition(t[2], 60);
            board.add(p);
            stack.add(p);
            // Each totem starts at y 60 moving down at 105 and gets 104 steps. The fourth gets 744
            // steps to show whether the stack stays upright.
            for (int i = 0; i < 104 + (stack.size() == 4 ? 640 : 0); i++) {
                board.step();
            }
        }
        for (PageCell p : stack) {
            assertEquals(0, p.angle, 0.05);
        }
    }

    @Test
    public void midiLoadReadsEveryLevelAsLoadDataDoes() throws Exception {
        start();
        String[] tables = {"staticData", "moverData", "godData", "hiddenRackData"};
        for (int n = 1; n <= 30; n++) {
            type("Midi").getMethod("load", String.class).invoke(null, "/dat/" + n + ".btb");
            Object[] loaded = new Object[4];
            for (int i = 0; i < 4; i++) {
                loaded[i] = get("Config." + tables[i]);
                set("Config." + tables[i], null);
            }
            byte[] data;
            try (DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/dat/" + n + ".btb"))) {
                // available() sizes the buffer to the whole resource.
                data = new byte[in.available()];
                in.readFully(data);
            }
            // loadData is a declared method of the shown canvas, invoked on it by reflection.
            java.lang.reflect.Method m = current().getClass().getDeclaredMethod("loadData", byte[].class);
            m.setAccessible(true);
            m.invoke(current(), (Object) data);
            for (int i = 0; i < 4; i++) {
                short[][] t = (short[][]) get("Config." + tables[i]);
                // Midi pads the hidden racks to nine rows of zeros
                assertArrayEquals(n + " " + tables[i], Arrays.copyOf((short[][]) loaded[i], t.length), t);
            }
            // Every level has at least one static row and one mover row.
            assertTrue(((short[][]) loaded[0]).length > 0 && ((short[][]) loaded[1]).length > 0);
        }
    }
}
