package unnamed;

/** A convex polygon. */
public abstract class Trail extends Shape {
    /** The centroid of the vertices. */
    public Vec2 origin;

    Trail(Vec2[] verts) {
        origin = setVerts(verts);
    }

    /** New vertices: these turned by rad about the point about. */
    public Vec2[] rotate(Vec2 about, float rad) {
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        Vec2[] w = new Vec2[v.length];
        for (int i = 0; i < w.length; i++) {
            float x = v[i].x - about.x, y = v[i].y - about.y;
            w[i] = new Vec2(about.x + c * x - s * y, about.y + s * x + c * y);
        }
        return w;
    }
}
