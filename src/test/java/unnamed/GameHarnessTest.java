package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static unnamed.GameHarness.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameHarnessTest {
    @Before
    public void needsGame() {
        assumeTrue("main.GameMidlet is not built yet", GameHarness.class.getResource("/main/GameMidlet.class") != null);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void startsShowsTheCanvasAndRestarts() {
        start();
        assertEquals("unnamed.GameCanvas", current().getClass().getName());
        assertEquals(240, current().getWidth());
        assertEquals(320, current().getHeight());
        assertTrue(waitUntil(() -> screenshot() != null, 5000));
        tap(FIRE);
        restart();
        assertEquals("unnamed.GameCanvas", current().getClass().getName());
    }
}
