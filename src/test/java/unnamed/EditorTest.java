/*
 * Drives the game's level editor with key presses on a headless MIDlet and checks its state by
 * reflection. Each test starts a fresh game through toEditor, and tearDown stops it. The helpers
 * build on each other: key waits for the loop to take each press, entry picks a page-0 item, page
 * waits for its table, sub uses the soft-key submenu, digits retypes a cell, and size and cell
 * read a picker's rows.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;



import org.junit.After;
import org.junit.Test;

/** The level editor (gameState 5): its table pages, its test play, and what its tables become. */
public class EditorTest {
    /**
     * These are the field names of the table pickers, indexed by table page minus one.
     */
    private static final String[] PICKERS = {"rackRows", "totemRows", "godRows", "hiddenRackRows"};

    @After
    public void tearDown() {
        // This ends the MIDlet and its game thread, so no game loop outlives the test.
        stop();
    }

    /** Presses a key and lets it go once the game loop has taken it (one key a frame). */
    private static void key(int code) {
        press(code);
        // The loop clears action once it has handled a key; the result is not checked, so a missed
        // wait only delays the release.
        waitUntil(() -> getInt("action") == 0, 1000);
        release(code);
    }

    private static void toMenu() {
        key(FIRE);
        // gameState 1 is the main menu.
        assertTrue(waitUntil(() -> getInt("gameState") == 1, 5000));
    }

    /** Main menu entry 5 (up three times from entry 0) opens the editor, which slides to page 0. */
    private static void toEditor() {
        start();
        toMenu();
        for (int i = 0; i < 3; i++) {
            key(UP);
        }
        key(FIRE);
        assertTrue(waitUntil(() -> getInt("gameState") == 5 && getInt("editorPage") == 0, 5000));
    }

    /** Chooses page 0 entry (0..4); entries 0..3 open table pages 1..4. */
    private static void entry(int e) {
        // e must be one of the entries, since the loop stops only when the cursor reaches it.
        while (getInt("editorMenuIndex") != e) {
            key(DOWN);
        }
        key(FIRE);
    }

    private static void page(int p) {
        // Table page p is opened by page-0 entry p - 1.
        entry(p - 1);
        assertTrue(waitUntil(() -> getInt("editorPage") == p, 5000));
    }

    /** The submenu (right soft key): 0 add, 1 delete, 2 finish. */
    private static void sub(int choice) {
        key(SOFT_RIGHT);
        // The submenu opens on choice 0, so choice presses of down reach the wanted item.
        for (int i = 0; i < choice; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    private static void finish() {
        sub(2);
        assertTrue(waitUntil(() -> getInt("editorPage") == 0, 5000));
    }

    /** Opens digit entry on the selected column, deletes what it holds with '#' and types v. */
    private static void digits(String v) {
        key(FIRE);
        // Each '#' deletes one typed digit, so it is pressed until the buffer is empty.
        while (get("inputBuffer").toString().length() > 0) {
            key(POUND);
        }
        for (char c : v.toCharArray()) {
            // A digit char is passed as its own key code, e.g. '3' is 51.
            key(c);
        }
    }

    private static int size(String picker) throws Exception {
        Object c = get(picker);
        // The picker belongs to the game's class loader, so its size is read reflectively rather
        // than through a cast.
        return c.getClass().getField("size").getInt(c);
    }

    private static int cell(String picker, int row, String field) throws Exception {
        Object c = get(picker);
        // The row comes from the picker's get(int), and its field is read reflectively for the
        // same reason.
        Object r = c.getClass().getMethod("get", int.class).invoke(c, row);
        return r.getClass().getField(field).getInt(r);
    }

    @Test
    public void tablePagesAddEditDeleteAndFinishRowsThenBackToMenu() throws Exception {
        toEditor();
        key(UP);
        // Up from entry 0 wraps to entry 4, the last of five.
        assertEquals("page 0 wraps over five entries", 4, getInt("editorMenuIndex"));
        for (int p = 1; p <= 4; p++) {
            page(p);
            // Two adds and one delete should leave 2 rows and then 1.
            sub(0);
            sub(0);
            assertEquals(PICKERS[p - 1], 2, size(PICKERS[p - 1]));
            sub(1);
            assertEquals(PICKERS[p - 1], 1, size(PICKERS[p - 1]));
            if (p == 1) {
                key(FIRE); // column 0: up/down cycle the type
                key(DOWN);
                assertEquals(1, cell("rackRows", 0, "type"));
                key(RIGHT);
                key(FIRE); // column 1: the angle
                key(DOWN);
                key(DOWN);
                assertEquals(90, cell("rackRows", 0, "angle"));
                key(RIGHT);
                digits("37"); // column 2: width
                assertEquals(37, cell("rackRows", 0, "width"));
                // '#' on the still-open cell removes the last digit, so 37 becomes 3.
                key(POUND);
                assertEquals(3, cell("rackRows", 0, "width"));
                for (int i = 0; i < 3; i++) {
                    key(RIGHT); // to column 6, the trigger id: circles skip column 3, the height
                }
                key(FIRE);
                key(UP);
                assertEquals(29, cell("rackRows", 0, "effect"));
            }
            finish();
        }
        // On page 0 the right soft key leaves the editor for the main menu.
        key(SOFT_RIGHT);
        assertTrue(waitUntil(() -> getInt("gameState") == 1, 5000));
    }

    @Test
    public void testPlayNeedsARackAndFiveTotemsPlaysTheTablesAndReturnsToTheEditor() throws Exception {
        toEditor();
        page(1);
        sub(0);
        // From column 0, two rights reach column 2 for 200, two more reach column 4 for 120, and
        // one more reaches column 5 for 250; these land as the fourth, second and third values of
        // the staticData row checked below.
        key(RIGHT);
        key(RIGHT);
        digits("200");
        key(RIGHT);
        key(RIGHT);
        digits("120");
        key(RIGHT);
        digits("250");
        finish();
        page(2);
        // Only four totems at first, one short of what test play needs.
        for (int i = 0; i < 4; i++) {
            sub(0);
        }
        finish();
        page(3); // a god of type 0, in the corner
        sub(0);
        finish();
        entry(4);
        assertTrue(waitUntil(() -> getInt("editorPage") == 5, 5000));
        assertFalse("four totems are not enough", (Boolean) get("testPlaying"));
        // the message box closes itself and hands back to page 0
        assertTrue(waitUntil(() -> getInt("editorPage") == 0, 5000));
        // A fifth totem lets the test play start.
        page(2);
        sub(0);
        finish();
        entry(4);
        assertTrue(waitUntil(() -> (Boolean) get("testPlaying"), 5000));
        assertEquals(5, getInt("gameState"));
        assertEquals(5, getInt("editorPage"));
        // Before play the editor tables are written into Config's level tables: one rack, five
        // totems, one god and no hidden rack.
        assertArrayEquals(new short[][] {{0, 120, 250, 200, 20, 0, 20}}, (short[][]) get("Config.staticData"));
        assertEquals(5, ((short[][]) get("Config.moverData")).length);
        assertArrayEquals(new short[] {0, 20, 20, 30, 0, 0, 0}, ((short[][]) get("Config.moverData"))[4]);
        assertEquals("the editor's type 0 plays as kind 3, with its icon", 3, ((short[][]) get("Config.godData"))[0][0]);
        assertEquals(0, ((short[][]) get("Config.hiddenRackData")).length);
        // drop the five totems at the bottom of the swing onto the wide rack and sit out the countdown
        for (int i = 0; i < 5; i++) {
            assertTrue(waitUntil(() -> !(Boolean) get("dropLocked"), 3000));
            waitFrames(2);
            // FIRE is pressed only once the drop lock is off and swingPhase is within one of 13,
            // so each drop comes at the same phase.
            assertTrue(waitUntil(() -> Math.abs(getInt("Config.swingPhase") - 13) <= 1, 3000));
            key(FIRE);
        }
        // timeUp ends the round once the countdown has run out.
        assertTrue(waitUntil(() -> (Boolean) get("timeUp"), 15000));
        assertFalse("a totem fell", (Boolean) get("fellOff"));
        key(FIRE);
        assertTrue(waitUntil(() -> getInt("editorPage") == 0, 5000));
        assertEquals(5, getInt("gameState"));
        assertTrue("a passed test play allows the upload", (Boolean) get("testPassed"));
    }

    @Test
    public void tablesHoldAtMostNineRowsAndTakeAtMostThreeDigits() throws Exception {
        toEditor();
        page(4);
        // Ten adds are made, but the table should stop at nine rows.
        for (int i = 0; i < 10; i++) {
            sub(0);
        }
        assertEquals(9, size("hiddenRackRows"));
        for (int i = 0; i < 9; i++) {
            key(DOWN);
        }
        // The list scrolls, so the row index is the cursor's screen row plus the first visible
        // row.
        int last = getInt("selectedRow") + getInt("firstVisible");
        assertEquals("down reaches the last row", 8, last);
        for (int i = 0; i < 4; i++) {
            // Four rights from column 0 reach column 4, the x.
            key(RIGHT);
        }
        digits("1234");
        // Only three digits are taken, so typing 1234 stores 123.
        assertEquals(123, cell("hiddenRackRows", last, "x"));
        digits("45");
        key(POUND);
        assertEquals(4, cell("hiddenRackRows", last, "x"));
        key(POUND);
        assertEquals("an emptied entry keeps the last value", 4, cell("hiddenRackRows", last, "x"));
        key(RIGHT);
        assertEquals("left and right wait for a digit", 4, getInt("selectedCol"));
        // A digit lifts the block on left and right; the right then closes the entry, stores 5 and
        // moves to column 5.
        key('5');
        key(RIGHT);
        assertEquals(5, cell("hiddenRackRows", last, "x"));
        assertEquals(5, getInt("selectedCol"));
        key(LEFT);
        digits("45");
        key(RIGHT); // typing closes
        // y is read here, after typing has been closed by the right key, for comparison after the
        // '#'.
        int high = cell("hiddenRackRows", last, "y");
        key(POUND);
        assertEquals("'#' edits only a cell open for typing", high, cell("hiddenRackRows", last, "y"));
    }
}
