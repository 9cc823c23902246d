package unnamed;

/** A circle centred on the body. */
public class Spark extends Shape {
    public float radius;

    public Spark(float r) {
        radius = reach = r;
        inertia = r * r / 2;
    }

    /** Whether this circle at (x, y) overlaps other at (ox, oy). */
    public boolean collide(float x, float y, Spark other, float ox, float oy) {
        float r = radius + other.radius;
        return (x - ox) * (x - ox) + (y - oy) * (y - oy) <= r * r;
    }
}
