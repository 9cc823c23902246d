package unnamed;

import java.util.Vector;

/**
 * A physics world in screen pixels (y down): rigid boxes, circles and convex polygons with
 * friction, solved by sequential impulses with warm starting.
 */
public class Board {
    /** Seconds of one step. */
    static final float DT = 0.02F;
    /**
     * The solver makes at least the given iterations, then goes on (up to MAX) while an impulse
     * still changes by more than TOL: a landing passes through a whole stack at once.
     */
    private static final float TOL = 0.5F;
    private static final int MAX = 500;

    public BodyList bodies = new BodyList();
    private final GroupList groups = new GroupList();
    private Vector spare = new Vector();
    private final Vec2 gravity;
    private final int iterations;
    float offsetX, offsetY;
    /** The spider net (GameCanvas.addNetSprite adds it selected) while it is on this board. */
    private PageCell net;

    public Board(Vec2 gravity, int iterations, Grid grid) {
        this.gravity = gravity;
        this.iterations = iterations;
    }

    public void add(PageCell body) {
        if (body.selected && body instanceof NetSprite) {
            net = body;
        }
        bodies.items.addElement(body);
    }

    public void remove(PageCell body) {
        if (body == net) {
            net = null;
        }
        bodies.items.removeElement(body);
        for (int i = groups.size() - 1; i >= 0; i--) {
            Group g = groups.get(i);
            if (g.a == body || g.b == body) {
                groups.items.removeElementAt(i);
            }
        }
    }

    public void clear() {
        net = null;
        bodies.items.removeAllElements();
        groups.items.removeAllElements();
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** The touching pairs of the last step. */
    public GroupList getGroups() {
        return groups;
    }

    /** One fixed time step. */
    public void step() {
        int n = bodies.size();
        for (int i = 0; i < n; i++) {
            // Gravity and this step's world vertices. A selected body (the totem on the crane)
            // gets no mass and no contacts: it is not moved and touches nothing, not even the
            // totem just dropped from the same place.
            PageCell b = bodies.get(i);
            if (held(b)) {
                hang(b);
            }
            b.prepare(gravity, DT);
        }
        findContacts(n);
        int m = groups.size();
        for (int i = 0; i < m; i++) {
            groups.get(i).preStep(1 / DT);
        }
        float err = 1;
        for (int k = 0; k < iterations || err > TOL && k < MAX; k++) {
            err = 0;
            for (int i = 0; i < m; i++) {
                err = Math.max(err, groups.get(i).solve());
            }
        }
        for (int i = 0; i < n; i++) {
            bodies.get(i).finish(DT);
        }
        // The net holds one totem: under a second one it breaks.
        if (net != null && GameCanvas.netActive && carried() > 1) {
            GameCanvas.netActive = false;
            GameCanvas.removeNetSprite();
        }
    }

    /** How many moving bodies lie on the net, directly or on one another. */
    private int carried() {
        Vector on = new Vector();
        on.addElement(net);
        for (int i = 0; i < on.size(); i++) {
            for (int k = 0; k < groups.size(); k++) {
                Group g = groups.get(k);
                PageCell other = g.a == on.elementAt(i) ? g.b : g.b == on.elementAt(i) ? g.a : null;
                if (other != null && other.im > 0 && !on.contains(other)) {
                    on.addElement(other);
                }
            }
        }
        return on.size() - 1;
    }

    /**
     * Places the totem on the crane: on a 60 px rope under the crane top (craneTopX + craneX, 0), straight
     * down in difficulty 1, swinging with the phase swingPhase (0..27, lowest at 13/14) in 2 and 3.
     */
    private static void hang(PageCell b) {
        float a = GameCanvas.difficulty >= 2 ? -0.6F * (float) Math.cos(Math.PI * Config.swingPhase / 27) : 0;
        b.setPosition(GameCanvas.craneTopX + Config.craneX + 60 * (float) Math.sin(a), 60 * (float) Math.cos(a));
    }

    private static boolean held(PageCell b) {
        return b.selected && !(b instanceof NetSprite);
    }

    /** Every pair whose bounds overlap, of which one can move and none hangs, gets its contacts. */
    private void findContacts(int n) {
        Vector found = spare;
        for (int i = 0; i < n; i++) {
            PageCell a = bodies.get(i);
            for (int j = i + 1; j < n; j++) {
                PageCell b = bodies.get(j);
                if (a.im + b.im > 0 && !held(a) && !held(b) && a.shape.collider().test(a.position.x,
                        a.position.y, b.shape.collider(), b.position.x, b.position.y)) {
                    Group g = null;
                    for (int k = groups.size() - 1; k >= 0 && g == null; k--) {
                        if (groups.get(k).a == a && groups.get(k).b == b) {
                            g = groups.get(k);
                        }
                    }
                    if (g == null) {
                        g = new Group(a, b);
                    }
                    if (g.collide() > 0) {
                        found.addElement(g);
                    }
                }
            }
        }
        spare = groups.items;
        spare.removeAllElements();
        groups.items = found;
    }
}
