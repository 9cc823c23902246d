package unnamed;

/** The shape of a body, relative to the body position. */
public abstract class Shape {
    /** Vertices (counter-clockwise for x right, y up) and outward edge normals; null for a circle. */
    Vec2[] v, n;
    /** The largest distance of the shape from the body position. */
    float reach;
    /** Moment of inertia about the body position per unit mass. */
    float inertia;
    private Bounds box;

    /** An axis-aligned box that holds the shape at any angle. */
    public Bounds collider() {
        if (box == null) {
            box = new Bounds(reach, reach);
        }
        return box;
    }

    /** The vertices in the world for a body at pos turned by angle. */
    public Vec2[] outline(Vec2 pos, float angle) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        Vec2[] w = new Vec2[v.length];
        for (int i = 0; i < w.length; i++) {
            w[i] = new Vec2(pos.x + c * v[i].x - s * v[i].y, pos.y + s * v[i].x + c * v[i].y);
        }
        return w;
    }

    /** Copies the vertices of a convex polygon; returns its centroid. */
    Vec2 setVerts(Vec2[] p) {
        int c = p.length;
        float a = 0;
        for (int i = 0; i < c; i++) {
            a += p[i].x * p[(i + 1) % c].y - p[i].y * p[(i + 1) % c].x;
        }
        v = new Vec2[c];
        n = new Vec2[c];
        for (int i = 0; i < c; i++) {
            v[i] = new Vec2(p[a < 0 ? c - 1 - i : i]);
        }
        float num = 0, den = 0, cx = 0, cy = 0;
        for (int i = 0; i < c; i++) {
            Vec2 p1 = v[i], p2 = v[(i + 1) % c];
            float cr = p1.x * p2.y - p1.y * p2.x, dx = p2.x - p1.x, dy = p2.y - p1.y;
            float l = (float) Math.sqrt(dx * dx + dy * dy);
            n[i] = new Vec2(dy / l, -dx / l);
            num += cr * (p1.project(p1) + p1.project(p2) + p2.project(p2));
            den += cr;
            cx += cr * (p1.x + p2.x);
            cy += cr * (p1.y + p2.y);
            reach = Math.max(reach, (float) Math.sqrt(p1.project(p1)));
        }
        inertia = num / (6 * den);
        return new Vec2(cx / (3 * den), cy / (3 * den));
    }
}
