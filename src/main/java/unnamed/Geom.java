package unnamed;

public class Geom {
    /** A new vector a - b. */
    public static Vec2 subtract(Vec2 a, Vec2 b) {
        return new Vec2(a.x - b.x, a.y - b.y);
    }
}
