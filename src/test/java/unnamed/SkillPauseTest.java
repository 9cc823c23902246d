package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 7 (skills, '*') and 9 (pause menu, left soft key in play): skill costs, once per level, resume. */
public class SkillPauseTest {
    @After
    public void tearDown() {
        stop();
    }

    private static void await(String field, int value) {
        assertTrue(field + " should become " + value + " (is " + get(field) + ")",
            waitUntil(() -> getInt(field) == value, 5000));
    }

    /** From the splash through the menu and the first difficulty to the level list. */
    private static void toList() {
        start();
        assertTrue(waitUntil(() -> screenshot() != null, 5000));
        tap(FIRE);
        await("gameState", 1);
        tap(FIRE);
        await("gameState", 18);
        tap(FIRE);
        await("gameState", 3);
    }

    /** Plays chapter 1's level (0-based) past its tutorial page. */
    private static void play(int level) {
        toList();
        set("selectedLevel", level);
        tap(FIRE);
        if (level < 2) {
            await("gameState", 16);
            tap(SOFT_LEFT);
        }
        await("playScreen", 1);
        waitFrames(3);
    }

    private static void openSkills() {
        tap(STAR);
        await("playScreen", 2);
    }

    /** On the skill page: moves right to skill n and confirms it. */
    private static void choose(int n) {
        for (int i = 0; i < n; i++) {
            tap(RIGHT);
        }
        press(FIRE);
        release(FIRE);
    }

    private static int bodies(Object board) throws Exception {
        Object list = board.getClass().getField("bodies").get(board);
        return (Integer) list.getClass().getMethod("size").invoke(list);
    }

    private static boolean flag(String name) {
        return (Boolean) get(name);
    }

    /** Whether a message flag is set soon (its message clears it again after some paints). */
    private static boolean shows(String message) {
        return waitUntil(() -> flag(message), 1000);
    }

    @Test
    public void starOpensTheSkillPageAndAUsableSkillTakesEffect() {
        play(0);
        assertEquals(3, getInt("skillPoints"));
        openSkills();
        choose(4);
        assertEquals("four skills, right wraps to the first", 0, getInt("selectedSkill"));
        tap(LEFT);
        assertEquals(3, getInt("selectedSkill"));
        tap(RIGHT);
        choose(1);
        await("playScreen", 1);
        assertEquals("time control: the countdown is 3 s shorter", 5000, getInt("GameCanvas.timeLimit"));
        assertEquals(1, getInt("skillPoints"));
        assertEquals(0, getInt("selectedSkill"));
    }

    @Test
    public void eachSkillCostsItsPointsOncePerLevelAndDoesItsWork() throws Exception {
        play(4); // chapter 1 level 5: one yellow god
        int[] cost = {1, 2, 2, 3};
        String[] used = {"exorcismUsed", "timeSkillUsed", "discardUsed", "netUsed"};
        Object board = get("GameCanvas.board");
        int racksAndTotem = bodies(board);
        assertEquals(1, bodies(get("gods")));
        for (int s = 0; s < 4; s++) {
            openSkills();
            set("skillPoints", cost[s] - 1);
            choose(s);
            assertTrue("skill " + s + " needs " + cost[s], shows("showMessage"));
            assertTrue(waitUntil(() -> !flag("showMessage"), 3000)); // its message shares a counter
            assertEquals(2, getInt("playScreen"));
            set("skillPoints", cost[s]);
            tap(FIRE);
            await("playScreen", 1);
            assertEquals("skill " + s + " costs " + cost[s], 0, getInt("skillPoints"));
            assertTrue(flag(used[s]));
            openSkills();
            set("skillPoints", 3);
            choose(s);
            assertTrue("skill " + s + " twice in a level", shows("showOnceHint"));
            waitFrames(2);
            assertEquals(3, getInt("skillPoints"));
            tap(SOFT_RIGHT);
            assertEquals(1, getInt("playScreen"));
        }
        assertEquals("exorcism removes the gods", 0, bodies(get("gods")));
        assertEquals(5000, getInt("GameCanvas.timeLimit"));
        assertTrue("discard picks a hanging totem", flag("choosingTotem"));
        assertEquals("the spider net is added", racksAndTotem + 1, bodies(board));

        tap(SOFT_RIGHT); // restart the level: every skill can be used again
        assertTrue(waitUntil(() -> !flag("exorcismUsed") && !flag("netUsed"), 5000));
        assertEquals(8000, getInt("GameCanvas.timeLimit"));
        assertEquals(1, bodies(get("gods")));
        openSkills();
        choose(0);
        await("playScreen", 1);
        assertEquals(2, getInt("skillPoints"));
        assertEquals(0, bodies(get("gods")));
    }

    @Test
    public void discardRemovesTheChosenTotem() {
        play(2); // four totems: B T W B
        openSkills();
        choose(2);
        await("playScreen", 1);
        assertTrue(flag("choosingTotem"));
        assertEquals(0, getInt("rowCursor"));
        tap(RIGHT);
        tap(FIRE);
        assertFalse(flag("choosingTotem"));
        short[][] rows = (short[][]) get("Config.moverData");
        assertEquals(3, rows.length);
        assertEquals("the tall totem went, the wide one follows", 40, rows[1][1]);
        assertEquals(0, getInt("launchedCount"));
    }

    @Test
    public void pauseMenuResumesHelpsSetsSoundAndExitsToTheList() {
        play(0);
        tap(SOFT_LEFT);
        assertEquals(22, getInt("gameState"));
        tap(DOWN);
        tap(SOFT_LEFT);
        assertEquals("help", 17, getInt("gameState"));
        tap(SOFT_RIGHT);
        assertEquals(22, getInt("gameState"));
        tap(DOWN);
        tap(SOFT_LEFT);
        assertEquals("sound setting", 19, getInt("gameState"));
        tap(SOFT_RIGHT);
        assertEquals(22, getInt("gameState"));
        tap(UP);
        tap(UP);
        tap(SOFT_LEFT);
        assertEquals("resume", 3, getInt("gameState"));
        assertEquals(1, getInt("playScreen"));
        tap(SOFT_LEFT);
        tap(SOFT_RIGHT);
        assertEquals("back also resumes", 3, getInt("gameState"));
        tap(SOFT_LEFT);
        tap(UP);
        tap(SOFT_LEFT);
        assertEquals("exit", 3, getInt("gameState"));
        assertEquals("to the level list", 0, getInt("playScreen"));
    }

    @Test
    public void afterResumeTheMenusHelpReturnsToTheMenu() {
        play(0);
        tap(SOFT_LEFT);
        tap(SOFT_LEFT);
        assertEquals(3, getInt("gameState"));
        set("playScreen", (byte) 0); // left the level (as after a won level's tally)
        tap(SOFT_RIGHT);
        await("gameState", 1);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        await("gameState", 17);
        tap(SOFT_RIGHT);
        assertTrue("back to the main menu, not the pause menu", waitUntil(() -> getInt("gameState") == 1, 5000));
    }

    /** Opens the pause menu (left soft key) for ms, then, if interrupted, lets another screen take the display, and resumes. */
    private static void pause(int ms, boolean interrupted) {
        tap(SOFT_LEFT);
        sleep(ms);
        if (interrupted) {
            hideAndShow();
            tap(UP); // only resumes from the interruption
        }
        tap(SOFT_LEFT);
        waitFrames(2);
    }

    @Test
    public void pausesAndInterruptionsDuringTheCountdownDoNotCount() {
        play(0);
        for (int i = 0; i < 3; i++) {
            assertTrue(waitUntil(() -> !flag("dropLocked") && !flag("nextReady"), 3000));
            if (i == 2) {
                pause(1000, false);
            }
            tap(FIRE);
        }
        assertTrue(waitUntil(() -> flag("GameCanvas.countdownRunning"), 3000));
        assertEquals("a pause before the last drop is not counted", 0L, get("elapsedTime"));
        set("GameCanvas.timeLimit", 2000); // each time away below is longer
        pause(2100, false);
        assertFalse("the pause menu's time is not counted", flag("timeUp"));
        pause(2100, true);
        assertFalse("each pause adds up, interrupted or not", flag("timeUp"));
        hideAndShow();
        sleep(2100);
        pointerPress(120, 150); // a tap only resumes from the interruption
        pointerRelease(120, 150);
        waitFrames(2);
        assertFalse("an interruption's time is not counted", flag("timeUp"));
        openSkills();
        sleep(2100);
        tap(SOFT_RIGHT);
        waitFrames(2);
        assertFalse("the skill page's time is not counted", flag("timeUp"));
        assertTrue(waitUntil(() -> flag("timeUp"), 3000));
    }

    @Test
    public void theSpiderNetHoldsOneTotemAndBreaksUnderTheSecond() {
        PlayTest.levelPage(0);
        PlayTest.play(UP); // chapter 3, level 21: the rack spans 65..175
        openSkills();
        choose(3);
        await("playScreen", 1);
        PlayTest.crane(-80);
        Object first = PlayTest.drop();
        assertTrue("caught by the net", PlayTest.y(first) < 300);
        PlayTest.drop();
        assertTrue("the net breaks: a totem falls below the ground", waitUntil(() -> flag("fellOff"), 3000));
        assertTrue(PlayTest.y(first) >= 300);
    }
}
