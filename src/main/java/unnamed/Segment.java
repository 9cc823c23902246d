package unnamed;

/** The line segment from a to b. */
public class Segment {
    private final Vec2 a, b;

    public Segment(Vec2 a, Vec2 b) {
        this.a = a;
        this.b = b;
    }

    /** Sets out to the point of the segment nearest to p. */
    public void closestPoint(Vec2 p, Vec2 out) {
        float dx = b.x - a.x, dy = b.y - a.y, l = dx * dx + dy * dy;
        float t = l == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / l;
        t = t < 0 ? 0 : t > 1 ? 1 : t;
        out.x = a.x + t * dx;
        out.y = a.y + t * dy;
    }

    public float distanceSq(Vec2 p) {
        Vec2 c = new Vec2();
        closestPoint(p, c);
        float dx = p.x - c.x, dy = p.y - c.y;
        return dx * dx + dy * dy;
    }
}
