package unnamed;

/** A 2-D vector in screen pixels (y down). */
public class Vec2 {
    public float x, y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2(Vec2 v) {
        this(v.x, v.y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(Vec2 v) {
        x = v.x;
        y = v.y;
    }

    public void add(Vec2 v) {
        x += v.x;
        y += v.y;
    }

    public void negate() {
        x = -x;
        y = -y;
    }

    /** Scales to length 1; a zero vector stays zero. */
    public void normalize() {
        float l = (float) Math.sqrt(x * x + y * y);
        if (l != 0) {
            x /= l;
            y /= l;
        }
    }

    /** The dot product: the projection length on the unit vector d. */
    public float project(Vec2 d) {
        return x * d.x + y * d.y;
    }
}
