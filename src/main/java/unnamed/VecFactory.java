package unnamed;

/** A bounded pool of Vec2. obtain returns null when the pool is empty. */
public class VecFactory {
    private static final Vec2[] all = new Vec2[64];
    private static final Vec2[] free = new Vec2[64];
    private static int top;

    static {
        for (int i = 0; i < all.length; i++) {
            all[i] = new Vec2();
        }
        reset();
    }

    /** A pooled copy of src, or a zero vector when src is null. */
    public static Vec2 obtain(Vec2 src) {
        return src == null ? obtain(0, 0) : obtain(src.x, src.y);
    }

    public static Vec2 obtain(float x, float y) {
        if (top == 0) {
            return null;
        }
        Vec2 v = free[--top];
        v.x = x;
        v.y = y;
        return v;
    }

    public static void release(Vec2 v) {
        if (v != null && top < free.length) {
            free[top++] = v;
        }
    }

    /** Returns every vector to the pool. */
    public static void reset() {
        System.arraycopy(all, 0, free, 0, all.length);
        top = all.length;
    }
}
