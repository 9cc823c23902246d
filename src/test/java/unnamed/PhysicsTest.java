/*
 * Builds a Board directly, with no game loop, and checks that dropped boxes, circles and triangles
 * settle on a static rack, stay stacked, hang under the crane while selected, and leave removed
 * bodies alone, then checks contact groups and the VecFactory pool. steps() calls
 * VecFactory.reset() after every board.step(); poolRunsDry shows obtain returns null once the pool
 * is used up. y grows downward, so a body's lowest point is its largest y.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine as the game drives it: racks are static, totems drop at (0, 105) from y 60. */
public class PhysicsTest {
    /** Config's font needs a device. */
    @BeforeClass
    public static void device() throws Exception {
        GameHarness.init();
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own board.
     */
    private final Board board = new Board(new Vec2(0, 10), 4, new Grid(20, 5));

    /** A static 100 x 20 rack whose top is at y 240. */
    private NetSprite rack() {
        NetSprite r = new NetSprite("rack", new Vector2(100, 20));
        // Centre y 250 minus half the height of 20 puts the top at 240.
        r.setPosition(120, 250);
        r.friction = 1.5F;
        board.add(r);
        return r;
    }

    private PageCell drop(Shape s, float x) {
        PageCell p = new PageCell("totem", s, 30);
        p.setVelocity(new Vec2(0, 105));
        p.setPosition(x, 60);
        board.add(p);
        return p;
    }

    private void steps(int n) {
        for (int i = 0; i < n; i++) {
            board.step();
            VecFactory.reset();
        }
    }

    /** Lands within 80 steps with its lowest point on y 240, then keeps still for 640 steps. */
    private void assertRests(PageCell p, float bottom) {
        // A nonempty group list after 80 steps shows contact; 120 more steps let it settle within
        // 1 of the bottom, then 640 steps may move it less than 0.05 and turn it less than 0.001.
        steps(80);
        assertTrue(board.getGroups().size() > 0);
        steps(120);
        assertEquals(bottom, lowest(p), 1);
        float x = p.position.x, y = p.position.y, a = p.angle;
        steps(640);
        assertEquals(x, p.position.x, 0.05);
        assertEquals(y, p.position.y, 0.05);
        assertEquals(a, p.angle, 0.001);
    }

    private static float lowest(PageCell p) {
        if (p.shape instanceof Spark) {
            // For a circle, the lowest point is the centre's y plus the radius; polygons take the
            // largest y of their outline.
            return p.position.y + ((Spark) p.shape).radius;
        }
        float y = -Float.MAX_VALUE;
        Vec2[] v = p.shape.outline(p.position, p.angle);
        for (int i = 0; i < v.length; i++) {
            y = Math.max(y, v[i].y);
        }
        return y;
    }

    @Test
    public void boxRestsOnRack() {
        rack();
        PageCell box = drop(new Vector2(40, 30), 120);
        // A 40 x 30 box resting at 240 has its centre at y 225.
        assertRests(box, 240);
        assertEquals(0, box.angle, 0.01);
    }

    @Test
    public void circleRestsOnRack() {
        rack();
        assertRests(drop(new Spark(15), 125), 240);
    }

    @Test
    public void triangleRestsOnRack() {
        rack();
        // The game's triangle: legs along the axes, centred on its centroid.
        Vec2[] v = { new Vec2(0, -30), new Vec2(0, 0), new Vec2(40, 0) };
        Vec2 c = new PolygonShape(v).origin;
        for (int i = 0; i < 3; i++) {
            v[i] = new Vec2(v[i].x - c.x, v[i].y - c.y);
        }
        assertRests(drop(new PolygonShape(new PolygonShape(v).rotate(new Vec2(0, 0), 0)), 115), 240);
    }

    @Test
    public void twoBoxesStayStacked() {
        rack();
        PageCell low = drop(new Vector2(40, 30), 120);
        steps(200);
        PageCell high = drop(new Vector2(40, 30), 127);
        // Dropped 7 off centre, the upper box rests at 240 - 30 = 210 without sliding, and the
        // lower one keeps its centre at 225.
        assertRests(high, 210);
        assertEquals(225, low.position.y, 1);
        assertEquals(127, high.position.x, 1);
    }

    @Test
    public void removedBodyIsLeftAlone() {
        NetSprite r = rack();
        PageCell box = drop(new Vector2(40, 30), 120);
        steps(200);
        PageCell gone = drop(new Spark(10), 120);
        steps(10);
        // With the rack gone, only the box stays in the board; the removed ones no longer move and
        // the box sinks past 235.
        board.remove(gone);
        board.remove(r);
        assertEquals(1, board.bodies.size());
        float y = gone.position.y;
        steps(100);
        assertEquals(y, gone.position.y, 0);
        assertEquals(250, r.position.y, 0);
        assertTrue(box.position.y > 235);
        assertEquals(0, board.getGroups().size());
    }

    @Test
    public void selectedBodyHangsUnderTheCrane() {
        rack();
        PageCell held = drop(new Vector2(40, 30), 100);
        held.selected = true;
        // Config.craneX is static, so it is put back to 0 before the release; while selected with
        // craneX 30, the box is held at (150, 60) rather than its drop x of 100.
        Config.craneX = 30;
        steps(100);
        assertEquals(150, held.position.x, 0);
        assertEquals(60, held.position.y, 0);
        Config.craneX = 0;
        held.selected = false;
        assertRests(held, 240);
    }

    @Test
    public void contactsOfRestingBodyAreListed() {
        NetSprite r = rack();
        PageCell box = drop(new Vector2(40, 30), 120);
        steps(200);
        GroupList groups = board.getGroups();
        assertEquals(1, groups.size());
        Group g = groups.get(0);
        // Two contact points at y 240 whose x values sum to 240, such as the box's corners at 100
        // and 140.
        assertEquals(2, g.count);
        float xs = 0;
        for (int i = 0; i < g.count; i++) {
            HudItem c = g.items[i];
            assertEquals(240, c.point.y, 1);
            // Normals point from the rack (added first) to the box: up.
            assertEquals(-1, c.normal.y, 0.01);
            xs += c.point.x;
        }
        assertEquals(240, xs, 1);
        board.clear();
        assertEquals(0, board.getGroups().size());
    }

    @Test
    public void poolRunsDry() {
        VecFactory.reset();
        Vec2 v = VecFactory.obtain(1, 2);
        assertEquals(2, v.y, 0);
        int n = 1;
        // Counts vectors until obtain returns null; obtain(v) then fails too, a released vector is
        // handed out again, and reset makes the pool usable once more.
        while (VecFactory.obtain((Vec2) null) != null) {
            n++;
        }
        assertNull(VecFactory.obtain(v));
        VecFactory.release(null);
        VecFactory.release(v);
        assertSame(v, VecFactory.obtain(0, 0));
        VecFactory.reset();
        assertNotNull(VecFactory.obtain(v));
        assertTrue(n > 8);
    }
}
