package unnamed;

/** A box of width w and height h centred on the body. */
public class Vector2 extends Shape {
    public Vector2(float w, float h) {
        w /= 2;
        h /= 2;
        setVerts(new Vec2[] { new Vec2(-w, -h), new Vec2(w, -h), new Vec2(w, h), new Vec2(-w, h) });
    }
}
