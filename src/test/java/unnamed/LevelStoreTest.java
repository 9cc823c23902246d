/*
 * Drives the game through the online level store and the my-levels screen while JVM-wide proxy
 * properties send its HTTP connections to a local StoreServer, and checks game fields, screen
 * pixels, the server's vote counts and the "stageStore" record store. Each test starts a fresh
 * server before the game and stops both afterwards. menuEntry must come first because it calls
 * start(); storeList then walks the two filter screens (screenState 0 and 1) to the list (2), and
 * storePage opens a level's page (4). A stored level is one length byte, then '&'-joined text
 * ending in the level's id, then the level's raw bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.StoreServer;

/** The online level store (gameState 6) and my levels (gameState 11) against the stand-in store server. */
public class LevelStoreTest {
    /**
     * The request goes to the proxy, so it reaches the local server; only the vote call in the
     * first test uses this prefix directly.
     */
    private static final String STORE = "http://game.studio.example/physics/out/interface.action?method=";
    private StoreServer server;
    /**
     * Pixel (5, 5) of the main menu as first drawn; kept static so a later step can tell the menu
     * has been fully painted again.
     */
    private static int menuLook;

    @Before
    public void startServer() throws Exception {
        // The proxy port is read back from the server rather than fixed, so the properties follow
        // whichever port it listens on.
        server = StoreServer.start(0);
        // These are system-wide properties, so they apply to every URL connection in the JVM, the
        // test's own vote request included; aFailedRequestTurnsTheStoreOffline overrides the port
        // afterwards.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        stop();
        server.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, waitUntil(condition, 5000));
    }

    private static byte[] level(int n) throws Exception {
        // The path is relative to the working directory, so these tests expect to run from the
        // project root.
        return Files.readAllBytes(Paths.get("src/main/resources/dat/" + n + ".btb"));
    }

    /** From the title screen to a main menu entry (going up: 7 my levels, 6 store). */
    private static void menuEntry(int ups, int state) {
        start();
        waitFor("the title", () -> screenshot() != null);
        tap(FIRE);
        waitFor("the menu", () -> getInt("gameState") == 1);
        // A few frames pass before sampling so the pixel comes from a painted menu, not the title.
        waitFrames(3);
        menuLook = screenshot().getRGB(5, 5);
        for (int i = 0; i < ups; i++) {
            tap(UP);
        }
        tap(FIRE);
        waitFor("gameState " + state, () -> getInt("gameState") == state);
    }

    /** From the store's first filter screen through both filters to the server's list. */
    private static void storeList(int typeKey, int searchKey) {
        waitFor("the first filter", () -> getInt("GameCanvas.screenState") == 0);
        // A key of 0 leaves that filter at its default.
        if (typeKey != 0) {
            tap(typeKey);
        }
        tap(FIRE);
        waitFor("the second filter", () -> getInt("GameCanvas.screenState") == 1);
        if (searchKey != 0) {
            tap(searchKey);
        }
        tap(FIRE);
        // Both conditions are required, so the names are already there when the caller reads them.
        waitFor("the list", () -> getInt("GameCanvas.screenState") == 2 && get("GameCanvas.levelNames") != null);
    }

    /** Waits until the game thread has set the field to the value. */
    private static void expect(String field, int value) {
        waitFor(field + " " + value, () -> getInt(field) == value);
    }

    /** Opens the selected entry of the store's list and waits for its page with the server's description. */
    private static void storePage() {
        tap(FIRE);
        waitFor("the level's page", () -> getInt("GameCanvas.screenState") == 4 && get("GameCanvas.levelDescription") != null);
    }

    /** The records of RMS "stageStore". */
    private static byte[][] records() {
        try {
            // Opening with create set gives zero records on a first run instead of an exception.
            RecordStore rs = RecordStore.openRecordStore("stageStore", true);
            byte[][] r = new byte[rs.getNumRecords()][];
            for (int i = 0; i < r.length; i++) {
                // Record IDs start at 1, so this reads IDs 1..n and expects no gaps.
                r[i] = rs.getRecord(i + 1);
            }
            rs.closeRecordStore();
            return r;
        } catch (Exception e) {
            // Wrapped unchecked so records() can be called inside the waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static String names() {
        return String.join(",", (String[]) get("GameCanvas.levelNames"));
    }

    /** Whether the last painted screen has text of this colour (or its smoothed edge) inside the rectangle. */
    private static boolean painted(int rgb, int x0, int y0, int x1, int y1) {
        BufferedImage s = screenshot();
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Example with rgb 0xFF0000: red must be at least 192 (c*4 >= 765), green and blue
                // below 32, so (200, 20, 10) counts and (200, 40, 10) does not; the shifts 0, 8
                // and 16 cover blue, green and red.
                int p = s.getRGB(x, y), n = 0;
                for (int sh = 0; sh < 24; sh += 8) {
                    // Each channel at least 3/4 of the colour's, and none lit where the colour has none.
                    int c = p >> sh & 255, w = rgb >> sh & 255;
                    n += c * 4 >= w * 3 && (w > 0 || c < 32) ? 1 : 0;
                }
                if (n == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void storeFiltersPagesShowsAndDownloads() throws Exception {
        for (int i = 4; i <= 13; i++) {
            server.add("L" + i, "A" + i, "D" + i, level(i));
        }
        // Another player's up vote for level 2, the only rated one.
        try (InputStream in = new URL(STORE + "vote&pointNo=2&pointEva=0").openStream()) {
            // The reply is read as a two-byte big-endian number.
            assertEquals(2, in.read() << 8 | in.read());
        }
        menuEntry(2, 6);
        // Type: down to 1 (reversed); search: up wraps to 3 (best rated). So level 2 comes last.
        storeList(DOWN, UP);
        // The ten added levels plus the server's ids 1 to 3 make thirteen.
        assertEquals(13, getInt("GameCanvas.pointTotal"));
        assertEquals("初试身手,紫神秘境,L4,L5,L6,L7,L8,L9,L10,L11,L12,L13,红神来袭", names());
        assertArrayEquals(new int[] {1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 2}, (int[]) get("GameCanvas.pointIds"));
        // Red marks the selected row.
        waitFor("the first row drawn selected", () -> painted(0xFF0000, 0, 40, 120, 62));

        tap(RIGHT);
        // A page holds nine rows: thirteen entries give pages starting at 0 and 9, so a second
        // RIGHT stays at 9.
        expect("GameCanvas.pageStart", 9);
        tap(RIGHT);
        assertEquals("no page past the last", 9, getInt("GameCanvas.pageStart"));
        // Three steps down from row 9 select row 12, the last entry, id 2.
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        storePage();
        assertEquals("红神来袭", get("GameCanvas.levelTitle"));
        assertEquals("小心红色破坏神，它会毁掉右边的斜架。", get("GameCanvas.levelDescription"));
        // The page holds the level's bytes, here the contents of dat/11.
        assertArrayEquals(level(11), (byte[]) get("GameCanvas.saveSuffix"));
        waitFor("the description drawn", () -> painted(0xB0E0E6, 40, 90, 200, 220));

        tap(SOFT_LEFT);
        // Polls the record store until SOFT_LEFT's download has been written.
        waitFor("the download", () -> records().length == 1);
        byte[] r = records()[0], text = "红神来袭&木木&小心红色破坏神，它会毁掉右边的斜架。&2".getBytes();
        // The first byte is read unsigned as the text's length.
        assertEquals(text.length, r[0] & 0xFF);
        assertEquals(new String(text), new String(r, 1, text.length));
        assertArrayEquals(level(11), java.util.Arrays.copyOfRange(r, 1 + text.length, r.length));

        tap(SOFT_RIGHT);
        // SOFT_RIGHT goes back from the page to the list, and LEFT then returns to the first page.
        expect("GameCanvas.screenState", 2);
        tap(LEFT);
        expect("GameCanvas.pageStart", 0);
    }

    @Test
    public void myLevelsListVoteAndPlay() throws Exception {
        // Download levels 2 and 3 (the default filters list the newest first: 3, 2, 1).
        menuEntry(2, 6);
        storeList(0, 0);
        assertEquals("紫神秘境,红神来袭,初试身手", names());
        // Row 1 is level 2, downloaded first; UP then returns to row 0, level 3.
        tap(DOWN);
        storePage();
        tap(SOFT_LEFT);
        tap(SOFT_RIGHT);
        tap(UP);
        storePage();
        tap(SOFT_LEFT);
        tap(SOFT_RIGHT);
        // The SOFT_RIGHTs step back through the list and the second filter to the first filter,
        // and the next one leaves for the menu.
        tap(SOFT_RIGHT);
        tap(SOFT_RIGHT);
        waitFor("the first filter", () -> getInt("GameCanvas.screenState") == 0);
        tap(SOFT_RIGHT);
        waitFor("the menu", () -> getInt("gameState") == 1);
        // The menu cursor is still on the store, and one step down is my levels.
        tap(DOWN);
        tap(FIRE);
        waitFor("my levels", () -> getInt("gameState") == 11);

        assertEquals(2, getInt("GameCanvas.pointTotal"));
        // My levels keep download order (2, then 3), not the store's newest-first order.
        assertEquals("红神来袭,紫神秘境", names());
        assertEquals("木木,阿青", String.join(",", (String[]) get("GameCanvas.levelAuthors")));
        // Row one red and row two yellow: the first row is selected.
        waitFor("the list drawn", () -> painted(0xFF0000, 0, 40, 240, 62) && painted(0xFFFF00, 0, 70, 240, 92));

        tap(DOWN);
        tap(FIRE);
        expect("myLevelsPage", 1);
        assertEquals("碰到紫色冥想神，两边会出现隐藏的图腾架。", get("GameCanvas.levelDescription"));
        waitFor("the description drawn", () -> painted(0xB0E0E6, 40, 90, 200, 220));
        // On a my-levels page UP and DOWN each send a vote for the shown level's id, 3 here; level
        // 2 must receive none.
        tap(UP);
        waitFor("an up vote for level 3", () -> server.upVotes(3) == 1);
        tap(DOWN);
        waitFor("a down vote for level 3", () -> server.downVotes(3) == 1);
        assertEquals(0, server.upVotes(2) + server.downVotes(2));

        // FIRE plays the saved level (gameState 12), loading its tables into Config.
        tap(FIRE);
        expect("gameState", 12);
        // Level 3 (a copy of /dat/21): one rack, six totems, two hidden racks.
        assertEquals(1, ((short[][]) get("Config.staticData")).length);
        assertEquals(6, ((short[][]) get("Config.moverData")).length);
        waitFrames(10);
        tap(SOFT_RIGHT); // reset restarts the saved level
        waitFrames(5);
        assertEquals(12, getInt("gameState"));
        assertEquals(6, ((short[][]) get("Config.moverData")).length);
        // The end through the pause menu's last entry returns to the level's page in my levels.
        tap(SOFT_LEFT);
        tap(UP);
        tap(SOFT_LEFT);
        expect("gameState", 11);
        tap(SOFT_RIGHT);
        expect("myLevelsPage", 0);
        // Colours now swapped: the second row is still the selected one.
        waitFor("the list drawn again", () -> painted(0xFFFF00, 0, 40, 240, 62) && painted(0xFF0000, 0, 70, 240, 92));
        tap(SOFT_RIGHT);
        // Matching menuLook shows the menu is fully redrawn before the next key.
        waitFor("the menu drawn again", () -> getInt("gameState") == 1 && screenshot().getRGB(5, 5) == menuLook);
        // UP from my levels is the store; its list must not reuse my levels' cursor.
        tap(UP);
        tap(FIRE);
        expect("gameState", 6);
        storeList(0, 0);
        assertEquals("the store's list opens on its first row, not my levels' second", 0, getInt("GameCanvas.listIndex"));
    }

    @Test
    public void aFailedRequestTurnsTheStoreOffline() throws Exception {
        // Binding then closing a socket leaves a port with no listener, so the game's first store
        // request fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        menuEntry(2, 6);
        waitFor("the first filter", () -> getInt("GameCanvas.screenState") == 0);
        tap(FIRE);
        waitFor("the second filter", () -> getInt("GameCanvas.screenState") == 1);
        tap(FIRE);
        waitFor("offline", () -> (Boolean) get("GameCanvas.offlineMode"));
        // Back to the second filter; a second FIRE there shows a message instead of querying.
        tap(SOFT_RIGHT);
        expect("GameCanvas.screenState", 1);
        tap(FIRE);
        waitFor("the store's message", () -> (Boolean) get("showMessage"));
        assertEquals("no query is sent", 1, getInt("GameCanvas.screenState"));
    }

    @Test
    public void myLevelWithHiddenRacksPlaysAfterTheEditor() throws Exception {
        // The editor empties the level tables; a saved level's hidden racks must not need them.
        menuEntry(3, 5);
        waitFor("the editor's first page", () -> getInt("editorPage") == 0);
        tap(SOFT_RIGHT);
        waitFor("the menu", () -> getInt("gameState") == 1);
        // Builds a record in the download layout: length byte 7, "T&A&D&3", then dat/21's bytes.
        byte[] text = "T&A&D&3".getBytes(), data = level(21), r = new byte[1 + text.length + data.length];
        r[0] = (byte) text.length;
        System.arraycopy(text, 0, r, 1, text.length);
        System.arraycopy(data, 0, r, 1 + text.length, data.length);
        RecordStore rs = RecordStore.openRecordStore("stageStore", true);
        rs.addRecord(r, 0, r.length);
        rs.closeRecordStore();
        // Two steps down from the editor (three ups) reach my levels (one up).
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        waitFor("my levels", () -> getInt("gameState") == 11);
        tap(FIRE);
        expect("myLevelsPage", 1);
        tap(FIRE);
        expect("gameState", 12);
        // The saved level's two hidden racks load even though the editor was opened first.
        assertEquals(2, ((short[][]) get("Config.hiddenRackData")).length);
    }
}
