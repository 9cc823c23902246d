package unnamed;

/** An axis-aligned box of half width w and half height h. */
public class Bounds {
    private final float w, h;

    public Bounds(float w, float h) {
        this.w = w;
        this.h = h;
    }

    /** Whether this box centred at (x, y) overlaps other centred at (ox, oy). */
    public boolean test(float x, float y, Bounds other, float ox, float oy) {
        return Math.abs(x - ox) <= w + other.w && Math.abs(y - oy) <= h + other.h;
    }
}
